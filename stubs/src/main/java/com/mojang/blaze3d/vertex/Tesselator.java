// Stand-in for Minecraft 1.19.2 (Blaze3D), a plain stand-in written for this project.
package com.mojang.blaze3d.vertex;

import java.util.List;

import standin.client.FrameLog;

/** The shared buffer for immediate draws. end() "draws" by recording the built primitives. */
public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    private final BufferBuilder builder = new BufferBuilder();

    /** getInstance */
    public static Tesselator m_85913_() { return INSTANCE; }

    /** getBuilder */
    public BufferBuilder m_85915_() { return builder; }

    /** end: draws what the builder holds. */
    public void m_85914_() {
        VertexFormat.Mode mode = builder.mode();
        List<BufferBuilder.Vertex> v = builder.finish();
        if (mode == VertexFormat.Mode.DEBUG_LINES || mode == VertexFormat.Mode.LINES) {
            for (int i = 0; i + 1 < v.size(); i += 2) FrameLog.line(v.get(i), v.get(i + 1));
            if (v.size() % 2 != 0) FrameLog.print("[frame] warning: " + mode + " draw with an odd vertex count " + v.size());
        } else if (mode == VertexFormat.Mode.DEBUG_LINE_STRIP || mode == VertexFormat.Mode.LINE_STRIP) {
            for (int i = 0; i + 1 < v.size(); i++) FrameLog.line(v.get(i), v.get(i + 1));
        } else {
            FrameLog.print("[frame] draw " + mode + " " + builder.format() + " with " + v.size() + " vertices");
        }
    }
}
