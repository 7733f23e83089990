// Stand-in for Minecraft 1.19.2 (Blaze3D), a plain stand-in written for this project.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import com.mojang.math.Matrix4f;

/**
 * Collects the vertices of one draw between begin and the Tesselator's end. Nothing is drawn:
 * the stand-in client prints what was built.
 */
public class BufferBuilder {
    /** One finished vertex: camera-relative position and colour. */
    public record Vertex(float x, float y, float z, float r, float g, float b, float a) {}

    private boolean building;
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private final List<Vertex> vertices = new ArrayList<>();
    private float[] pos;
    private float[] color = {1f, 1f, 1f, 1f};

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        building = true;
        this.mode = mode;
        this.format = format;
        vertices.clear();
        pos = null;
    }

    /** vertex(Matrix4f, x, y, z): the position carried through the matrix. */
    public BufferBuilder m_85982_(Matrix4f matrix, float x, float y, float z) {
        if (!building) throw new IllegalStateException("Not building!");
        pos = matrix.transform(x, y, z);
        return this;
    }

    /** color(r, g, b, a) */
    public BufferBuilder m_85950_(float r, float g, float b, float a) {
        color = new float[] {r, g, b, a};
        return this;
    }

    /** endVertex */
    public void m_5752_() {
        if (pos == null) throw new IllegalStateException("endVertex without a vertex position");
        vertices.add(new Vertex(pos[0], pos[1], pos[2], color[0], color[1], color[2], color[3]));
        pos = null;
    }

    /** Stand-in internal: ends the draw and hands back what was built. */
    List<Vertex> finish() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return new ArrayList<>(vertices);
    }

    VertexFormat.Mode mode() { return mode; }

    VertexFormat format() { return format; }
}
