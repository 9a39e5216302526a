// Stand-in for Spell Engine's container sources: the spells a player has from the held item and its own containers.
package net.spell_engine.internals.container;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.api.spell.container.SpellContainer;
import net.spell_engine.api.spell.registry.SpellRegistry;

public class SpellContainerSource {
    /** A holder of named server-side containers (every player). */
    public interface Owner {
        Map<String, SpellContainer> serverSideSpellContainers();
    }

    public static List<Holder<Spell>> activeSpellsOf(Player player) { return spellsOf(player, false); }

    public static List<Holder<Spell>> passiveSpellsOf(Player player) { return spellsOf(player, true); }

    /** Marks the player's containers for syncing; the host's client copies them every tick, so nothing waits here. */
    public static void setDirtyServerSide(Player player) {}

    /** The main-hand item's container, then the player's own: each container's ids and its pool tag's members,
     *  resolved against the loaded spells; unknown ids are skipped. */
    private static List<Holder<Spell>> spellsOf(Player player, boolean passive) {
        var containers = new ArrayList<SpellContainer>();
        var held = player.getMainHandItem().get(SpellDataComponents.SPELL_CONTAINER);
        if (held != null) containers.add(held);
        containers.addAll(((Owner) player).serverSideSpellContainers().values());
        var registry = SpellRegistry.from(player.level());
        var ids = new LinkedHashSet<ResourceLocation>();
        for (var container : containers) {
            for (var id : container.spell_ids()) ids.add(ResourceLocation.parse(id));
            if (!container.pool().isEmpty())
                ids.addAll(registry.tagMembers(TagKey.create(SpellRegistry.KEY, ResourceLocation.parse(container.pool()))));
        }
        var spells = new ArrayList<Holder<Spell>>();
        for (var id : ids)
            registry.getHolder(id).filter(holder -> holder.value().isPassive() == passive).ifPresent(spells::add);
        return spells;
    }
}
