// Stand-in for Minecraft's mobs: a plain living target that can strike with its attack damage.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(Level level, float width, float height) { super(level, width, height); }
    public Mob(Level level) { this(level, 0.6F, 1.95F); }

    /**
     * No knockback or enchantment effects, unlike Minecraft.
     */
    public boolean doHurtTarget(Entity target) {
        return target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }
}
