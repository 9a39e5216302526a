// Stand-in for Spell Engine's spell definition, read with Gson from data/<ns>/spell/*.json.
package net.spell_engine.api.spell;

import java.util.List;

public class Spell {
    public String school;
    /** "active" (cast with the cast key) or "passive" (held for its modifiers, fired by its triggers). */
    public String type = "active";
    public Active active;
    public Passive passive;
    public List<Impact> impacts;
    public Cost cost;
    public List<Modifier> modifiers;

    public boolean isPassive() { return "passive".equals(type); }

    public static class Active { public Cast cast; }
    public static class Cast { public float duration; }

    public static class Passive { public List<Trigger> triggers; }
    public static class Trigger {
        /** "MELEE_IMPACT": the holder's melee attack hits a living target. */
        public String type;
        /** Whom the impacts land on: the target hit, or the holder when "CASTER". */
        public String target;
    }

    public static class Impact { public Action action; }
    public static class Action {
        /** "damage", "heal" or "status_effect". */
        public String type;
        public Damage damage;
        public Heal heal;
        public StatusEffect status_effect;
    }
    public static class Damage { public float spell_power_coefficient; }
    public static class Heal { public float spell_power_coefficient; }
    public static class StatusEffect {
        public String effect_id;
        /** Seconds. */
        public float duration;
        public int amplifier;
    }

    public static class Cost { public Cooldown cooldown; }
    public static class Cooldown { /** Seconds. */ public float duration; }

    /** A passive spell's change to the spells its pattern matches. */
    public static class Modifier {
        public String spell_pattern;
        public float range_add;
        public PowerModifier power_modifier;
        /** Seconds taken off the matched spell's cooldown. */
        public float cooldown_duration_deduct;
        /** Seconds added to the matched spell's status effects. */
        public float effect_duration_add;
    }
    public static class PowerModifier { public float power_multiplier; }
}
