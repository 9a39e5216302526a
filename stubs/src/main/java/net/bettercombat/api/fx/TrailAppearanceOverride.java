// Stand-in for Better Combat's trail appearance overrides, applied to each trail the client draws.
package net.bettercombat.api.fx;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class TrailAppearanceOverride {
    public interface Handler { TrailAppearance apply(Player player, ItemStack stack, TrailAppearance appearance); }

    private static final List<Handler> HANDLERS = new CopyOnWriteArrayList<>();

    public static void register(Handler handler) { HANDLERS.add(handler); }

    /** Passes a trail through every registered override in order; the client draws the result. */
    public static TrailAppearance apply(Player player, ItemStack stack, TrailAppearance appearance) {
        for (var handler : HANDLERS) appearance = handler.apply(player, stack, appearance);
        return appearance;
    }
}
