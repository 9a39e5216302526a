// Stand-in for NeoForge's damage container: the source, the amount as it changes, and each reduction.
package net.neoforged.neoforge.common.damagesource;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;

public class DamageContainer {
    /**
     * Only two kinds here; NeoForge's enum also has enchantment and mob effect reductions.
     */
    public enum Reduction { ARMOR, ABSORPTION }

    private final DamageSource source;
    private float damage;
    private final Map<Reduction, Float> reductions = new EnumMap<>(Reduction.class);

    public DamageContainer(DamageSource source, float amount) { this.source = source; this.damage = amount; }

    public DamageSource getSource() { return source; }
    public float getNewDamage() { return damage; }
    public void setNewDamage(float value) { damage = value; }
    public float getReduction(Reduction type) { return reductions.getOrDefault(type, 0F); }
    public void setReduction(Reduction type, float value) { reductions.put(type, value); }
}
