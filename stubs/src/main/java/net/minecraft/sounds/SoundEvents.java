// Stand-in for Minecraft's vanilla sound events (those the mod plays), registered in the sound registry.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only these sounds exist, and they are registered when this class first loads; the game registers
 * every vanilla sound at bootstrap.
 */
public final class SoundEvents {
    public static final Holder<SoundEvent> ARMOR_EQUIP_IRON = holder("item.armor.equip_iron");
    public static final Holder<SoundEvent> ARMOR_EQUIP_CHAIN = holder("item.armor.equip_chain");
    public static final SoundEvent ANVIL_HIT = plain("block.anvil.hit");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = plain("entity.player.attack.sweep");
    public static final SoundEvent PLAYER_ATTACK_STRONG = plain("entity.player.attack.strong");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = plain("block.amethyst_block.chime");
    public static final SoundEvent BEACON_POWER_SELECT = plain("block.beacon.power_select");
    public static final SoundEvent FIRECHARGE_USE = plain("item.firecharge.use");

    private static Holder<SoundEvent> holder(String name) {
        var id = ResourceLocation.withDefaultNamespace(name);
        return BuiltInRegistries.SOUND_EVENT.register(id, new SoundEvent(id));
    }
    private static SoundEvent plain(String name) { return holder(name).value(); }
}
