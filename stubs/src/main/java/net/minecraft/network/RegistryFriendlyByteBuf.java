// Stand-in for Minecraft's packet buffer that carries the registries.
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

/**
 * Takes no Netty ByteBuf, unlike the game's class.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registries;

    public RegistryFriendlyByteBuf(RegistryAccess registries) { this.registries = registries; }
    public RegistryFriendlyByteBuf(byte[] data, RegistryAccess registries) { super(data); this.registries = registries; }

    public RegistryAccess registryAccess() { return registries; }
}
