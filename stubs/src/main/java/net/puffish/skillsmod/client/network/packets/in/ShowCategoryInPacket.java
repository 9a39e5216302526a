// Stand-in for Puffish Skills' client side of the show-category packet: the category as the client reads it.
package net.puffish.skillsmod.client.network.packets.in;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.puffish.skillsmod.client.config.skill.ClientSkillConnectionConfig;
import net.puffish.skillsmod.server.network.packets.out.ShowCategoryOutPacket;

/** @param descriptions the description text of each definition id */
public record ShowCategoryInPacket(ResourceLocation category, Map<String, String> descriptions,
                                   List<ClientSkillConnectionConfig> connections) implements CustomPacketPayload {
    public static ShowCategoryInPacket read(RegistryFriendlyByteBuf buf) {
        var category = ResourceLocation.parse(buf.readUtf(32767));
        var descriptions = new LinkedHashMap<String, String>();
        for (int i = buf.readVarInt(); i > 0; i--) descriptions.put(buf.readUtf(32767), buf.readUtf(262144));
        var connections = new ArrayList<ClientSkillConnectionConfig>();
        for (int i = buf.readVarInt(); i > 0; i--)
            connections.add(new ClientSkillConnectionConfig(buf.readUtf(32767), buf.readUtf(32767), buf.readBoolean()));
        return new ShowCategoryInPacket(category, descriptions, connections);
    }

    @Override
    public Type<CustomPacketPayload> type() { return ShowCategoryOutPacket.TYPE; }
}
