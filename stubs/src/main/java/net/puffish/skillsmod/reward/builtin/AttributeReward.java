// Stand-in for Puffish Skills' built-in attribute reward: one attribute modifier, its amount times the unlocked count.
package net.puffish.skillsmod.reward.builtin;

import java.util.Locale;

import com.google.gson.JsonObject;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;

public class AttributeReward implements Reward {
    private final ResourceLocation id;
    private Holder<Attribute> attribute;
    private float value;
    private AttributeModifier.Operation operation;

    public AttributeReward(ResourceLocation id, Holder<Attribute> attribute, float value, AttributeModifier.Operation operation) {
        this.id = id;
        this.attribute = attribute;
        this.value = value;
        this.operation = operation;
    }

    /** Data: {"attribute": "<attribute id>", "value": <amount>, "operation": "add_value" | "add_multiplied_base" | "add_multiplied_total"}. */
    public static AttributeReward parse(JsonObject data, ResourceLocation id) {
        return new AttributeReward(id, attribute(data), data.get("value").getAsFloat(), operation(data));
    }

    public static Holder<Attribute> attribute(JsonObject data) {
        var name = ResourceLocation.parse(data.get("attribute").getAsString());
        return BuiltInRegistries.ATTRIBUTE.getHolder(name).<Holder<Attribute>>map(holder -> holder)
                .orElseThrow(() -> new IllegalArgumentException("Unknown attribute " + name));
    }

    public static AttributeModifier.Operation operation(JsonObject data) {
        return AttributeModifier.Operation.valueOf(data.get("operation").getAsString().toUpperCase(Locale.ROOT));
    }

    @Override
    public void update(ServerPlayer player, int count) {
        var instance = player.getAttribute(attribute);
        if (instance == null) return;
        instance.removeModifier(id);
        if (count > 0) instance.addTransientModifier(new AttributeModifier(id, value * count, operation));
    }

    /** Takes the modifier off every online player. */
    @Override
    public void dispose(RewardDisposeContext context) {
        for (var player : context.getServer().getPlayerList().getPlayers()) update(player, 0);
    }
}
