// Stand-in for Minecraft's damage source factory.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Tags are fixed per method, not read from damage type tag data as in the game.
 */
public class DamageSources {
    public DamageSource playerAttack(Player player) { return new DamageSource(DamageTypes.PLAYER_ATTACK, Set.of(), player, player); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, Set.of(), mob, mob); }
    public DamageSource generic() { return new DamageSource(DamageTypes.GENERIC, Set.of(), null, null); }
    public DamageSource magic(Entity source) { return new DamageSource(DamageTypes.MAGIC, Set.of(DamageTypeTags.BYPASSES_ARMOR), source, source); }
    public DamageSource fellOutOfWorld() {
        return new DamageSource(DamageTypes.FELL_OUT_OF_WORLD, Set.of(DamageTypeTags.BYPASSES_INVULNERABILITY, DamageTypeTags.BYPASSES_ARMOR), null, null);
    }
}
