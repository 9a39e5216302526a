// Stand-in for Spell Engine's entity relations: whether a caster may act on or hurt an entity.
package net.spell_engine.internals.target;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class EntityRelations {
    /** A harmful action needs another entity that is alive. */
    public static boolean actionAllowed(SpellTarget.FocusMode focus, SpellTarget.Intent intent, LivingEntity caster, Entity target) {
        // Focus and intent are ignored here, unlike Spell Engine, which weighs them.
        return allowedToHurt(caster, target);
    }

    public static boolean allowedToHurt(Entity attacker, Entity target) {
        return target != attacker && target.isAlive();
    }
}
