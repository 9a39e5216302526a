/*
 * Defines the server config spec for the Samurai prototype as a set of bounded double settings.
 * Each setting is defined on one ModConfigSpec.Builder inside the static block, with a default and
 * inclusive bounds, and its handle is kept in a public field. SPEC is built only after every
 * define.
 */
package server.samurai;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Server-authored configuration for this prototype only. Spell numbers live in JSON. */
public final class Settings {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.DoubleValue PARRY_ANGLE;
    public static final ModConfigSpec.DoubleValue DASH_DISTANCE;
    public static final ModConfigSpec.DoubleValue THRUST_REACH;
    public static final ModConfigSpec.DoubleValue MOON_REACH;
    public static final ModConfigSpec.DoubleValue MOON_ANGLE;
    public static final ModConfigSpec.DoubleValue NOTO_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue HEAL_FRACTION;
    public static final ModConfigSpec.DoubleValue BUSHIDO_SPEED;
    public static final ModConfigSpec.DoubleValue BUSHIDO_CRIT;

    static {
        var builder = new ModConfigSpec.Builder();
        // The builder's comment is consumed by the next defined entry, so this text is attached to
        // parry_angle_degrees.
        builder.comment("Server-authoritative Samurai prototype. Spell damage/cooldowns/buff duration are also data-driven: data/samurai_rpg/spell/*.json.");
        // Arguments are key, default, minimum and maximum. Here the angle defaults to 120 degrees
        // and must lie between 1 and 180.
        PARRY_ANGLE = builder.defineInRange("parry_angle_degrees", 120.0, 1.0, 180.0);
        DASH_DISTANCE = builder.defineInRange("issen_distance", 5.0, 0.0, 12.0);
        THRUST_REACH = builder.defineInRange("tenko_reach_multiplier", 3.0, 0.1, 6.0);
        MOON_REACH = builder.defineInRange("full_moon_reach_multiplier", 1.5, 0.1, 6.0);
        MOON_ANGLE = builder.defineInRange("full_moon_angle_degrees", 130.0, 1.0, 180.0);
        NOTO_MULTIPLIER = builder.defineInRange("noto_damage_multiplier", 1.5, 1.0, 10.0);
        HEAL_FRACTION = builder.defineInRange("shinto_heal_max_health_fraction", 0.08, 0.0, 1.0);
        BUSHIDO_SPEED = builder.defineInRange("bushido_speed_multiplier_bonus", 0.08, 0.0, 2.0);
        BUSHIDO_CRIT = builder.defineInRange("bushido_critical_percentage_points_fraction", 0.08, 0.0, 1.0);
        // SPEC must be built last, because only entries defined before build() become part of it.
        SPEC = builder.build();
    }
}
