// Stand-in for Better Combat's oriented bounding box used to find the targets of a swing.
package net.bettercombat.client.collision;

import net.minecraft.world.phys.Vec3;

public class OrientedBoundingBox {
    public Vec3 center;
    /** Half sizes along axisX, axisY and axisZ. */
    public Vec3 extent;
    /** Unit axes: axisX to the side, axisY up, axisZ forward. */
    public Vec3 axisX, axisY, axisZ;
    /** The eight corners, from the last updateVertex(); corner i takes + along axis X/Y/Z when bit 0/1/2 is set. */
    public final Vec3[] vertices = new Vec3[8];

    public OrientedBoundingBox(Vec3 center, Vec3 extent, Vec3 axisX, Vec3 axisY, Vec3 axisZ) {
        this.center = center;
        this.extent = extent;
        this.axisX = axisX;
        this.axisY = axisY;
        this.axisZ = axisZ;
    }

    /** Recomputes the corners from the centre, extent and axes. */
    public OrientedBoundingBox updateVertex() {
        for (int i = 0; i < 8; i++) {
            vertices[i] = center.add(axisX.scale((i & 1) != 0 ? extent.x : -extent.x))
                    .add(axisY.scale((i & 2) != 0 ? extent.y : -extent.y))
                    .add(axisZ.scale((i & 4) != 0 ? extent.z : -extent.z));
        }
        return this;
    }

    /** Whether the point lies inside the box spanned by the corners of the last updateVertex(). */
    public boolean contains(Vec3 point) {
        Vec3 origin = vertices[0], offset = point.subtract(origin);
        for (int edge : new int[] {1, 2, 4}) {
            Vec3 side = vertices[edge].subtract(origin);
            double t = offset.dot(side);
            if (t < 0 || t > side.lengthSqr()) return false;
        }
        return true;
    }
}
