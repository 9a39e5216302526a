// Stand-in for Spell Engine's handler registry: custom deliveries that replace a spell's own impacts.
package net.spell_engine.api.spell.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellExecution;

public final class SpellHandlers {
    private static final Map<ResourceLocation, CustomDelivery> DELIVERIES = new HashMap<>();

    public interface CustomDelivery {
        /**
         * @param data extra delivery data; this stand-in has none and passes null
         * @return whether the spell was delivered
         */
        boolean onSpellDelivery(Level world, Holder<Spell> spell, Player caster, List<Entity> targets,
                                SpellExecution.ImpactContext context, Object data);
    }

    public static void registerCustomDelivery(ResourceLocation spellId, CustomDelivery handler) { DELIVERIES.put(spellId, handler); }

    /** The delivery registered for the spell, or null. */
    public static CustomDelivery customDelivery(ResourceLocation spellId) { return DELIVERIES.get(spellId); }
}
