// Host part of the Spell Engine stand-in: where the host starts it, as the game loads Spell Engine.
package net.spell_engine;

import net.minecraft.core.Registry;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.spell_engine.api.item.set.EquipmentSet;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.SpellLoader;
import net.spell_engine.item.SpellEngineItems;

public final class SpellEngineHost {
    /** Before any mod is constructed: the spell book and scroll items. */
    public static void bootstrap() { SpellEngineItems.register(); }

    /** When the server exists, before its first data load: the spell registry in its registries, filled by the
     *  spell loader on every reload; likewise the equipment sets. */
    public static void register(MinecraftServer server) {
        var registry = server.registryAccess().add(new Registry<Spell>(SpellRegistry.KEY));
        var sets = server.registryAccess().add(new Registry<EquipmentSet>(EquipmentSet.KEY));
        NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent event) -> {
            if (event.getRegistryAccess() == server.registryAccess()) {
                event.addListener(new SpellLoader(registry));
                event.addListener(new EquipmentSet.Loader(sets));
            }
        });
        // Worn set bonuses: each bonus's attribute modifiers are on the player while enough pieces are worn.
        NeoForge.EVENT_BUS.addListener((PlayerTickEvent.Pre event) -> {
            for (var set : sets.holders()) for (var bonus : set.value().bonuses()) {
                if (bonus.attributes() == null) continue;
                boolean active = EquipmentSet.piecesWorn(event.getEntity(), set.key().location()) >= bonus.requiredPieceCount();
                for (var entry : bonus.attributes().modifiers()) {
                    var instance = event.getEntity().getAttribute(entry.attribute());
                    if (instance == null) continue;
                    if (!active) instance.removeModifier(entry.modifier().id());
                    else if (!instance.hasModifier(entry.modifier().id())) instance.addTransientModifier(entry.modifier());
                }
            }
        });
    }
}
