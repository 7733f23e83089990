// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package com.mojang.math;

/** A 4x4 float matrix (row-major), enough for the pose stack: translate, rotate, scale, transform points. */
public final class Matrix4f {
    private final float[] m = new float[16];

    public Matrix4f() {
        m[0] = m[5] = m[10] = m[15] = 1f;
    }

    public Matrix4f(Matrix4f other) {
        System.arraycopy(other.m, 0, m, 0, 16);
    }

    private float get(int row, int col) { return m[row * 4 + col]; }

    /** this = this * other. */
    public void multiply(Matrix4f other) {
        float[] r = new float[16];
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++) {
                float s = 0;
                for (int k = 0; k < 4; k++) s += get(i, k) * other.get(k, j);
                r[i * 4 + j] = s;
            }
        System.arraycopy(r, 0, m, 0, 16);
    }

    public void multiply(Quaternion q) {
        float x = q.x(), y = q.y(), z = q.z(), w = q.w();
        Matrix4f r = new Matrix4f();
        r.m[0] = 1 - 2 * (y * y + z * z); r.m[1] = 2 * (x * y - z * w);     r.m[2] = 2 * (x * z + y * w);
        r.m[4] = 2 * (x * y + z * w);     r.m[5] = 1 - 2 * (x * x + z * z); r.m[6] = 2 * (y * z - x * w);
        r.m[8] = 2 * (x * z - y * w);     r.m[9] = 2 * (y * z + x * w);     r.m[10] = 1 - 2 * (x * x + y * y);
        multiply(r);
    }

    public void translate(float x, float y, float z) {
        Matrix4f t = new Matrix4f();
        t.m[3] = x; t.m[7] = y; t.m[11] = z;
        multiply(t);
    }

    public void scale(float x, float y, float z) {
        Matrix4f s = new Matrix4f();
        s.m[0] = x; s.m[5] = y; s.m[10] = z;
        multiply(s);
    }

    /** The point (x, y, z) carried through this matrix. */
    public float[] transform(float x, float y, float z) {
        return new float[] {
                get(0, 0) * x + get(0, 1) * y + get(0, 2) * z + get(0, 3),
                get(1, 0) * x + get(1, 1) * y + get(1, 2) * z + get(1, 3),
                get(2, 0) * x + get(2, 1) * y + get(2, 2) * z + get(2, 3) };
    }

    /** The translation part: where the origin goes. */
    public float[] translation() { return new float[] { get(0, 3), get(1, 3), get(2, 3) }; }

    /** How much the matrix scales lengths along x (the length of its first column). */
    public float scaleX() {
        return (float) Math.sqrt(get(0, 0) * get(0, 0) + get(1, 0) * get(1, 0) + get(2, 0) * get(2, 0));
    }
}
