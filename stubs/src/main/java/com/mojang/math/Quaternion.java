// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package com.mojang.math;

/** A rotation as a unit quaternion (x, y, z, w). */
public final class Quaternion {
    private final float x, y, z, w;

    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** Stand-in internal: a rotation of the given degrees about the axis (ax, ay, az), a unit vector. */
    public static Quaternion axisDegrees(float ax, float ay, float az, float degrees) {
        double half = Math.toRadians(degrees) / 2.0;
        float s = (float) Math.sin(half);
        return new Quaternion(ax * s, ay * s, az * s, (float) Math.cos(half));
    }

    /** This rotation followed (in the local frame) by the other: this * other. */
    public Quaternion times(Quaternion o) {
        return new Quaternion(
                w * o.x + x * o.w + y * o.z - z * o.y,
                w * o.y - x * o.z + y * o.w + z * o.x,
                w * o.z + x * o.y - y * o.x + z * o.w,
                w * o.w - x * o.x - y * o.y - z * o.z);
    }

    public float x() { return x; }
    public float y() { return y; }
    public float z() { return z; }
    public float w() { return w; }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "Quaternion[%.4f, %.4f, %.4f, %.4f]", x, y, z, w);
    }
}
