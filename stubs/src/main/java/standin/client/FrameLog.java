// Stand-in for Minecraft 1.19.2's drawing, a plain stand-in written for this project.
package standin.client;

import java.util.Locale;
import java.util.function.Consumer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;

/**
 * Where the stand-in's drawing goes: each primitive and text is printed as one greppable line,
 * in world coordinates (the camera position added back to the camera-relative vertices).
 */
public final class FrameLog {
    /** A text queued by Font.drawInBatch: anchor (the matrix origin) and start, camera-relative. */
    public record Text(String text, float[] anchor, float[] start, int color, boolean shadow, boolean seeThrough,
                       float scale) {}

    private static Consumer<String> out = System.out::println;
    private static double ox, oy, oz;
    private static int lines, texts;

    private FrameLog() {}

    static void setOut(Consumer<String> sink) { out = sink; }

    /** Starts a frame whose camera sits at (x, y, z). */
    static void begin(double x, double y, double z) {
        ox = x;
        oy = y;
        oz = z;
        lines = 0;
        texts = 0;
    }

    static int lineCount() { return lines; }

    static int textCount() { return texts; }

    public static void print(String line) { out.accept(line); }

    public static void line(BufferBuilder.Vertex a, BufferBuilder.Vertex b) {
        lines++;
        out.accept(String.format(Locale.ROOT, "[frame] line (%.2f,%.2f,%.2f)->(%.2f,%.2f,%.2f) color %.2f,%.2f,%.2f,%.2f %s",
                a.x() + ox, a.y() + oy, a.z() + oz, b.x() + ox, b.y() + oy, b.z() + oz,
                a.r(), a.g(), a.b(), a.a(), RenderSystem.drawState()));
    }

    /** An entity drawn: its interpolated position, the pose-stack offset the render handlers applied, its renderer. */
    public static void entity(net.minecraft.world.entity.Entity e, float partialTick, float[] before, float[] after,
                              String renderer, String extra) {
        net.minecraft.world.phys.Vec3 p = e.m_20318_(partialTick);
        out.accept(String.format(Locale.ROOT, "[frame] entity %d %s pos (%.2f,%.2f,%.2f) offset (%.2f,%.2f,%.2f) renderer %s%s%s",
                e.m_19879_(), net.minecraft.world.entity.EntityType.m_20613_(e.m_6095_()), p.f_82479_, p.f_82480_, p.f_82481_,
                after[0] - before[0], after[1] - before[1], after[2] - before[2], renderer,
                extra == null || extra.isEmpty() ? "" : " " + extra,
                e.m_20202_() == null ? "" : " vehicle " + e.m_20202_().m_19879_()));
    }

    public static void text(Text t) {
        texts++;
        out.accept(String.format(Locale.ROOT, "[frame] text \"%s\" at (%.2f,%.2f,%.2f) color %08x scale %.3f%s",
                t.text(), t.anchor()[0] + ox, t.anchor()[1] + oy, t.anchor()[2] + oz, t.color(), t.scale(),
                t.seeThrough() ? " see-through" : ""));
    }
}
