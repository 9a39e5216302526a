// Stand-in for Spell Engine's action impairing: effects that stop an entity's actions.
package net.spell_engine.api.effect;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

public final class EntityActionsAllowed {
    public enum Player { ATTACK }

    /** The effects configured to impair each player action; the host or a test fills it. */
    public static final Map<Player, Set<MobEffect>> IMPAIRING = new EnumMap<>(Player.class);

    /** Whether the entity carries an effect that impairs the action. */
    public static boolean isImpaired(LivingEntity entity, Player action) {
        Set<MobEffect> effects = IMPAIRING.getOrDefault(action, Set.of());
        return entity.getActiveEffects().stream().anyMatch(effect -> effects.contains(effect.getEffect().value()));
    }

    static { for (var action : Player.values()) IMPAIRING.put(action, new HashSet<>()); }
}
