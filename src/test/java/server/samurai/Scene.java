package server.samurai;

import java.util.List;

import net.bettercombat.client.BetterCombatClient;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.Host;
import net.spell_engine.internals.casting.SpellCasting;
import net.spell_engine.internals.casting.SpellCasting.Result;

/** What the tests do as a player would: hold an item, place a mob, press the cast key and wait for the release, press the attack key. */
public final class Scene {
    /**
     * Slot 0 is the selected hotbar slot of a fresh player; detectEquipmentUpdates applies the
     * item's modifiers now instead of on the next tick.
     */
    public static void hold(ServerPlayer player, ItemStack stack) {
        player.getInventory().items.set(0, stack);
        player.detectEquipmentUpdates();
    }

    /**
     * Placed at height 0 and recorded in spawned, so the caller can remove it after the test.
     */
    public static Mob mob(ServerPlayer near, List<? super Mob> spawned, double x, double z) {
        var mob = new Mob(near.level());
        mob.setPos(x, 0, z);
        near.level().addFreshEntity(mob);
        spawned.add(mob);
        return mob;
    }

    /** Casts the skill; one with a cast time is ticked until it is released (two seconds at most). */
    public static Result cast(Host host, ServerPlayer player, String skill) {
        var result = SpellCasting.cast(player, Samurai.id(skill));
        // 40 ticks is the two-second cap, after which the last result is returned as it stands.
        for (int i = 0; result == Result.STARTED && i < 40; i++) {
            host.server.tick();
            result = SpellCasting.tick(player);
            // A null from tick counts as still casting, so the loop keeps going.
            if (result == null) result = Result.STARTED;
        }
        return result;
    }

    /** Presses attack on the client once it has the server's state, then lets the server run the attack request. */
    public static BetterCombatClient.Trail swing(Host host) {
        // One tick to sync the server's state to the client before the key press, one for the
        // server to handle the request.
        host.tick();
        BetterCombatClient.startAttack(Minecraft.getInstance());
        host.tick();
        return BetterCombatClient.shown;
    }
}
