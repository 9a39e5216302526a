// Stand-in for Better Combat's weapon attributes: a range bonus and the combo's attacks.
package net.bettercombat.api;

import java.util.List;

import net.bettercombat.api.fx.ParticlePlacement;

public record WeaponAttributes(double rangeBonus, List<Attack> attacks) {
    /** What every melee weapon swings: two katana-like horizontal slashes, so combo steps alternate. */
    public static final WeaponAttributes DEFAULT = new WeaponAttributes(0, List.of(
            new Attack(new String[0], HitBoxShape.HORIZONTAL_PLANE, 1, 1, 1, 120, 0.5,
                    "bettercombat:one_handed_slash_horizontal_right", "bettercombat:katana_slash", null, List.of()),
            new Attack(new String[0], HitBoxShape.HORIZONTAL_PLANE, 1, 1, 1, 120, 0.5,
                    "bettercombat:one_handed_slash_horizontal_left", "bettercombat:katana_slash", null, List.of())));

    public enum HitBoxShape { FORWARD_BOX, VERTICAL_PLANE, HORIZONTAL_PLANE }

    public record Attack(String[] conditions, HitBoxShape hitbox, double damageMultiplier,
            double movementSpeedMultiplier, double rangeMultiplier, double angle, double upswing, String animation,
            String swingSound, String impactSound, List<ParticlePlacement> particles) {}
}
