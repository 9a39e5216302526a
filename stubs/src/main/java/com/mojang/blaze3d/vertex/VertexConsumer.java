// Stand-in for Blaze3D's vertex consumer: the chained calls that describe one vertex.
package com.mojang.blaze3d.vertex;

/**
 * Lacks Blaze3D's normal and overlay setters.
 */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);
    VertexConsumer setUv(float u, float v);
    VertexConsumer setColor(float red, float green, float blue, float alpha);
    VertexConsumer setLight(int packedLight);
}
