// Stand-in for Puffish Skills' packet that shows a category to a player: each skill definition with its description,
// then the connections; the descriptions written are kept so a test or run can read them.
package net.puffish.skillsmod.server.network.packets.out;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.config.skill.SkillDefinitionConfig;

public class ShowCategoryOutPacket implements CustomPacketPayload {
    public static final Type<CustomPacketPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("puffish_skills", "show_category"));

    private final Category category;
    /** The description written for each definition id, in order. */
    public final Map<String, Component> written = new LinkedHashMap<>();

    public ShowCategoryOutPacket(Category category) { this.category = category; }

    @Override
    public Type<CustomPacketPayload> type() { return TYPE; }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(category.getId().toString(), 32767);
        buf.writeVarInt(category.definitions().size());
        for (var definition : category.definitions()) write(buf, definition);
        buf.writeVarInt(category.connections().size());
        for (var connection : category.connections()) {
            buf.writeUtf(connection.skillAId(), 32767);
            buf.writeUtf(connection.skillBId(), 32767);
            buf.writeBoolean(connection.bidirectional());
        }
    }

    public void write(RegistryFriendlyByteBuf buf, SkillDefinitionConfig definition) {
        var description = definition.description();
        written.put(definition.id(), description);
        buf.writeUtf(definition.id(), 32767);
        buf.writeUtf(description.getString(), 262144);
    }
}
