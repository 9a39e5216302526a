// Stand-in for Minecraft's baked model, known by the id it was baked from.
package net.minecraft.client.resources.model;

public record BakedModel(ModelResourceLocation id) {}
