/*
 * Registers, during client setup, a Spell Engine tooltip description mutator for every skill
 * listed in Samurai.SKILLS. Each mutator runs when a spell's tooltip is built, fills in
 * {samurai_*} placeholders in that skill's description, and returns the new text. The numbers come
 * from the shared CombatData.values, the viewing player's tree talents, their spell modifiers, and
 * two spells looked up in the level's spell registry.
 */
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

/**
 * Registered on the mod event bus and only on the physical client, because tooltips exist only
 * there.
 */
@EventBusSubscriber(modid = "samurai_rpg", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CombatTooltips {
    /**
     * Narrows to float and delegates to Spell Engine's formatter, so any precision beyond float is
     * dropped before display.
     */
    static String formatNumber(double value) {
        return SpellTooltip.formattedNumber((float) value);
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // enqueueWork defers the registration loop to the main thread instead of running it on the
        // parallel setup thread.
        event.enqueueWork(() -> {
            for (String skill : Samurai.SKILLS) {
                // The lambda captures the skill name, so each registered mutator knows which
                // skill it is formatting.
                SpellTooltip.addDescriptionMutator(Samurai.id(skill), args -> {
                    // Read at tooltip time rather than captured at setup, so any later change to
                    // CombatData.values shows up in the next tooltip.
                    CombatData.Values values = CombatData.values;
                    Spell spell = args.spellEntry().value();
                    String desc = args.description();
                    // Without Critical installed, bushido uses an alternate description
                    if (skill.equals("bushido") && !CriticalCompat.available())
                        desc = Component.translatable("spell.samurai_rpg.bushido.description.no_critical").getString();
                    // Duration = last status effect impact's duration + effect_duration_add modifiers
                    double base = 0;
                    // With no impacts, or no impact carrying a status effect, base stays 0 and
                    // only the modifiers count; e.g. impacts lasting 5 and 8 plus a +2 modifier
                    // give 10.
                    if (spell.impacts != null)
                        for (Spell.Impact impact : spell.impacts)
                            if (impact.action.status_effect != null)
                                base = impact.action.status_effect.duration;
                    base += SpellModifiers.of(args.player(), args.spellEntry()).stream()
                            .mapToDouble(m -> m.effect_duration_add).sum();
                    // The reckless talent scales bushido's duration
                    if (skill.equals("bushido") && TreeCombat.has(args.player(), "bushido_reckless"))
                        base *= TreeData.value("reckless_duration");
                    // This multiplier scales the damage, speed, move, chance and crit placeholders
                    // below.
                    double power = TreeCombat.bushidoPower(args.player());
                    // Only issen adds its range_add modifiers to the dash distance
                    double rangeAdd = SpellModifiers.of(args.player(), args.spellEntry()).stream()
                            .mapToDouble(m -> m.range_add).sum();
                    // replace leaves the text unchanged when a placeholder is absent, so one chain
                    // serves every skill; e.g. cast 1.0 with haste 1.25 shows 0.8, and
                    // attackDamage 0.2 with power 1.5 shows 30, while chance and crit are not
                    // multiplied by 100.
                    String out = desc
                            .replace("{samurai_duration}", formatNumber(base))
                            .replace("{samurai_cast}", formatNumber(spell.active.cast.duration / TreeCombat.haste(args.player())))
                            .replace("{samurai_dash}", formatNumber(values.dashDistance() + (skill.equals("issen") ? rangeAdd : 0D)))
                            .replace("{samurai_thrust}", formatNumber(values.thrustReach()))
                            .replace("{samurai_moon_reach}", formatNumber(values.moonReach() * TreeCombat.moon(args.player())))
                            .replace("{samurai_angle}", formatNumber(values.moonAngle()))
                            .replace("{samurai_noto}", formatNumber(TreeCombat.noto(args.player())))
                            .replace("{samurai_damage}", formatNumber(values.attackDamage() * power * 100))
                            .replace("{samurai_speed}", formatNumber(values.attackSpeed() * power * 100))
                            .replace("{samurai_move}", formatNumber(values.movementSpeed() * power * 100))
                            .replace("{samurai_chance}", formatNumber(values.critChance() * power))
                            .replace("{samurai_crit}", formatNumber(values.critDamage() * power));
                    // Looked up on every tooltip build, even when the description has no heal or
                    // counter placeholder; orElseThrow throws if the spell is not registered.
                    Spell healSpell = SpellRegistry.from(args.player().level())
                            .getHolder(Samurai.id("shinto_heal")).orElseThrow().value();
                    Spell counterSpell = SpellRegistry.from(args.player().level())
                            .getHolder(Samurai.id("parry_counter")).orElseThrow().value();
                    // Only the first impact of each spell is read; the heal coefficient is shown
                    // as a percentage and the counter coefficient as a raw value.
                    return out
                            .replace("{samurai_heal}", formatNumber(healSpell.impacts.getFirst().action.heal.spell_power_coefficient * 100F))
                            .replace("{samurai_counter}", formatNumber(counterSpell.impacts.getFirst().action.damage.spell_power_coefficient));
                });
            }
        });
    }
}
