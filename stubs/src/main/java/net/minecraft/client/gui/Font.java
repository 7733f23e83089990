// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.client.gui;

import com.mojang.math.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import standin.client.FrameLog;

/** The game font: measures text and queues it for drawing; the stand-in records it. */
public class Font {
    /** lineHeight */

    /** width: the stand-in counts 6 pixels a character (5 wide glyphs plus 1 spacing). */
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * 6;
    }

    /** drawInBatch(String, x, y, color, shadow, matrix, buffers, seeThrough, backgroundColor, packedLight) */
    public int m_92811_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                        MultiBufferSource buffers, boolean seeThrough, int backgroundColor, int packedLight) {
        float[] anchor = matrix.translation();
        float[] start = matrix.transform(x, y, 0);
        buffers.queueText(new FrameLog.Text(text, anchor, start, color, shadow, seeThrough, matrix.scaleX()));
        return (int) x + m_92895_(text) + (shadow ? 1 : 0);
    }
}
