// Stand-in for Minecraft's damage source: a type, its tags, and the responsible entities.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Set<TagKey<DamageType>> tags;
    private final Entity causing;

    /**
     * The direct entity is dropped, so there is no getDirectEntity as in the game.
     */
    public DamageSource(ResourceKey<DamageType> type, Set<TagKey<DamageType>> tags, Entity direct, Entity causing) {
        this.type = type; this.tags = tags; this.causing = causing;
    }
    public boolean is(ResourceKey<DamageType> key) { return type.equals(key); }
    public boolean is(TagKey<DamageType> tag) { return tags.contains(tag); }
    public Entity getEntity() { return causing; }
}
