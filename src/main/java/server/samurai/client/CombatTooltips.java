package server.samurai.client;

import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.client.gui.SpellTooltip;
import net.spell_engine.internals.SpellModifiers;

import server.samurai.CombatData;
import server.samurai.CriticalCompat;
import server.samurai.Samurai;
import server.samurai.TreeCombat;
import server.samurai.TreeData;

@EventBusSubscriber(modid = "samurai_rpg", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CombatTooltips {
    /**
     * Rounds to float before formatting, so very precise doubles lose digits in the tooltip.
     */
    static String formatNumber(double v) {
        return SpellTooltip.formattedNumber((float) v);
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent e) {
        // Registered on the main thread via enqueueWork because client setup events may run in
        // parallel.
        e.enqueueWork(() -> {
            for (String s : Samurai.SKILLS) {
                // The lambda captures the skill name s, so each registered mutator knows which
                // skill it is formatting.
                SpellTooltip.addDescriptionMutator(Samurai.id(s), a -> {
                    CombatData.Values v = CombatData.values;
                    Spell spell = a.spellEntry().value();
                    String desc = a.description();
                    // Without Critical installed, bushido uses an alternate description
                    if (s.equals("bushido") && !CriticalCompat.available())
                        desc = Component.translatable("spell.samurai_rpg.bushido.description.no_critical").getString();
                    // Duration = last status effect impact's duration + effect_duration_add modifiers
                    double base = 0;
                    // With several status-effect impacts, each one overwrites base, so the last
                    // one wins; with none, base stays 0 and only the modifiers count.
                    if (spell.impacts != null)
                        for (Spell.Impact impact : spell.impacts)
                            if (impact.action.status_effect != null)
                                base = impact.action.status_effect.duration;
                    // Modifiers are summed on top of the base, so two +2 modifiers on a 10 second
                    // effect show 14.
                    base += SpellModifiers.of(a.player(), a.spellEntry()).stream()
                            .mapToDouble(m -> m.effect_duration_add).sum();
                    // The reckless talent scales bushido's duration
                    if (s.equals("bushido") && TreeCombat.has(a.player(), "bushido_reckless"))
                        base *= TreeData.value("reckless_duration");
                    // Bushido power multiplies the damage, speed and movement bonuses, which are
                    // then shown as percentages, e.g. 0.1 at power 1.5 shows 15.
                    double pwr = TreeCombat.bushidoPower(a.player());
                    // Only issen adds its range_add modifiers to the dash distance
                    double rangeAdd = SpellModifiers.of(a.player(), a.spellEntry()).stream()
                            .mapToDouble(m -> m.range_add).sum();
                    // Each placeholder is replaced only if the description contains it, so one
                    // mutator serves every skill and unused tokens cost nothing.
                    String out = desc
                            .replace("{samurai_duration}", formatNumber(base))
                            .replace("{samurai_cast}", formatNumber(spell.active.cast.duration / TreeCombat.haste(a.player())))
                            .replace("{samurai_dash}", formatNumber(v.dashDistance() + (s.equals("issen") ? rangeAdd : 0D)))
                            .replace("{samurai_thrust}", formatNumber(v.thrustReach()))
                            .replace("{samurai_moon_reach}", formatNumber(v.moonReach() * TreeCombat.moon(a.player())))
                            .replace("{samurai_angle}", formatNumber(v.moonAngle()))
                            .replace("{samurai_noto}", formatNumber(TreeCombat.noto(a.player())))
                            .replace("{samurai_damage}", formatNumber(v.attackDamage() * pwr * 100))
                            .replace("{samurai_speed}", formatNumber(v.attackSpeed() * pwr * 100))
                            .replace("{samurai_move}", formatNumber(v.movementSpeed() * pwr * 100))
                            .replace("{samurai_chance}", formatNumber(v.critChance() * pwr))
                            .replace("{samurai_crit}", formatNumber(v.critDamage() * pwr));
                    // Looked up on every tooltip render, so the tooltip shows the registry's
                    // current heal and counter values; orElseThrow fails the tooltip if either
                    // spell is missing.
                    Spell healSpell = SpellRegistry.from(a.player().level())
                            .getHolder(Samurai.id("shinto_heal")).orElseThrow().value();
                    Spell counterSpell = SpellRegistry.from(a.player().level())
                            .getHolder(Samurai.id("parry_counter")).orElseThrow().value();
                    return out
                            .replace("{samurai_heal}", formatNumber(healSpell.impacts.getFirst().action.heal.spell_power_coefficient * 100F))
                            .replace("{samurai_counter}", formatNumber(counterSpell.impacts.getFirst().action.damage.spell_power_coefficient));
                });
            }
        });
    }
}
