// Stand-in for Minecraft's built-in registries.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

/**
 * Holds seven registries and a byKey lookup, where the game's class holds every built-in registry.
 */
public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> ALL = new HashMap<>();
    public static final Registry<Item> ITEM = add(new Registry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air")));
    public static final Registry<MobEffect> MOB_EFFECT = add(new Registry<>(Registries.MOB_EFFECT));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(new Registry<>(Registries.PARTICLE_TYPE));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new Registry<>(Registries.CREATIVE_MODE_TAB));
    public static final Registry<ArmorMaterial> ARMOR_MATERIAL = add(new Registry<>(Registries.ARMOR_MATERIAL));
    public static final Registry<Attribute> ATTRIBUTE = add(new Registry<>(Registries.ATTRIBUTE));
    public static final Registry<SoundEvent> SOUND_EVENT = add(new Registry<>(Registries.SOUND_EVENT));

    /** Registers the vanilla entries the stand-in carries, as the game's bootstrap does before any mod loads. */
    public static void bootstrap() {
        // Only touches a few classes so their static fields register, where the game's bootstrap
        // registers every vanilla entry.
        net.minecraft.world.item.Items.AIR.asItem();
        net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH.value();
        net.minecraft.sounds.SoundEvents.ANVIL_HIT.location();
        net.minecraft.core.particles.ParticleTypes.FLAME.getType();
    }

    private static <T> Registry<T> add(Registry<T> registry) { ALL.put(registry.key().location(), registry); return registry; }
    public static Registry<?> byKey(ResourceLocation location) { return ALL.get(location); }
}
