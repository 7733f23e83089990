/*
 * Draws client-side debug overlays for mobs whose dig state the server sends through
 * DebugDigPacket. The client tick hook advances the packet's client data once per tick, and the
 * render hook reads the stored packets in the AFTER_PARTICLES stage. For each packet it draws
 * coloured line segments: the goal line, the dig-progress line, an optional climbing square and
 * the target-block outline. It then draws a state label above the mob. Segments are drawn
 * immediately, one at a time, while the labels collect in a shared buffer that is flushed once
 * after the loop.
 */
package com.dravinor.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Matrix4f;
import com.dravinor.network.DebugDigPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "embodied_intelligence")
public final class DebugDigRenderer {

    private DebugDigRenderer() {}

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // The event fires in both phases, so filtering to END makes clientTick run once per tick.
        if (event.phase == TickEvent.Phase.END) DebugDigPacket.clientTick();
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // The event fires for several stages, and drawing in only one of them avoids drawing
        // everything more than once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // With nothing received, it returns before any render state is changed.
        if (DebugDigPacket.CLIENT_DATA.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        PoseStack pose = event.getPoseStack();
        double camX = event.getCamera().m_90583_().f_82479_;
        double camY = event.getCamera().m_90583_().f_82480_;
        double camZ = event.getCamera().m_90583_().f_82481_;

        RenderSystem.m_157427_(GameRenderer::m_172811_);
        RenderSystem.m_69478_();
        RenderSystem.m_69453_();
        RenderSystem.m_69465_();
        RenderSystem.m_69464_();
        RenderSystem.m_69832_(3.0F);

        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        Font font = mc.f_91062_;

        // Iterates over a snapshot of the values, so changes to CLIENT_DATA during the loop cannot
        // disturb the iteration.
        for (DebugDigPacket packet : new ArrayList<>(DebugDigPacket.CLIENT_DATA.values())) {
            Entity entity = mc.f_91073_.m_6815_(packet.entityId);
            // Packets whose entity id is not found in f_91073_ are skipped, and no line or label
            // is drawn for them.
            if (entity == null) continue;

            boolean memoryActive = (packet.flags & DebugDigPacket.FLAG_MEMORY) != 0;
            boolean escaping = (packet.flags & DebugDigPacket.FLAG_ESCAPE) != 0;
            boolean climbWallNearby = (packet.flags & DebugDigPacket.FLAG_CLIMBING) != 0;

            // Each entry holds ten values: start xyz, end xyz, then r, g, b, a. Positions are in
            // world coordinates, and the colour floats are widened here and cast back when drawn.
            List<double[]> lines = new ArrayList<>();

            // Goal line from the eyes: red, dimmer when escaping or following memory
            lines.add(new double[]{
                    entity.m_20185_(), entity.m_20188_(), entity.m_20189_(),
                    packet.goalX, packet.goalY, packet.goalZ,
                    escaping ? 0.7f : (memoryActive ? 0.5f : 1.0f),
                    0.05f,
                    0.05f,
                    memoryActive ? 0.4f : 0.9f
            });

            // Progress line (green toward orange as we dig)
            float ratio = packet.digRatio;
            // At ratio 0 the (red, green) colour is (0.2, 1.0)
            // green, at 0.5 it is (0.6, 0.65), and at 1 it is (1.0, 0.3) orange.
            float red = 0.2f + 0.8f * ratio;
            float green = 1.0f - 0.7f * ratio;
            // The endpoint is the centre of the dig block. For example, block (10, 64, -3) gives
            // (10.5, 64.5, -2.5).
            lines.add(new double[]{
                    entity.m_20185_(), entity.m_20188_(), entity.m_20189_(),
                    packet.digX + 0.5, packet.digY + 0.5, packet.digZ + 0.5,
                    red, green, 0.1f, 0.9f
            });

            // Climbing indicator (yellow)
            if (climbWallNearby) {
                // The four segments outline a 0.4-wide square centred on the mob, 0.05 above its
                // base y, all drawn in yellow.
                double wx = entity.m_20185_();
                double wz = entity.m_20189_();
                // Small square at the entity's feet.
                lines.add(new double[]{wx - 0.2, entity.m_20186_() + 0.05, wz - 0.2,
                        wx + 0.2, entity.m_20186_() + 0.05, wz - 0.2, 1.0f, 1.0f, 0.1f, 0.9f});
                lines.add(new double[]{wx + 0.2, entity.m_20186_() + 0.05, wz - 0.2,
                        wx + 0.2, entity.m_20186_() + 0.05, wz + 0.2, 1.0f, 1.0f, 0.1f, 0.9f});
                lines.add(new double[]{wx + 0.2, entity.m_20186_() + 0.05, wz + 0.2,
                        wx - 0.2, entity.m_20186_() + 0.05, wz + 0.2, 1.0f, 1.0f, 0.1f, 0.9f});
                lines.add(new double[]{wx - 0.2, entity.m_20186_() + 0.05, wz + 0.2,
                        wx - 0.2, entity.m_20186_() + 0.05, wz - 0.2, 1.0f, 1.0f, 0.1f, 0.9f});
            }

            // Target block cube
            if (ratio > 0 || packet.stateName.startsWith("DIG")) {
                // The outline is shown once digging has progress, or when the state name starts
                // with "DIG". It draws the four edges of the bottom face at y and the four of the
                // top face at y+1.
                double x = packet.digX, y = packet.digY, z = packet.digZ;
                lines.add(new double[]{x, y, z, x + 1, y, z, 1f, 1f, 1f, 0.8f});
                lines.add(new double[]{x + 1, y, z, x + 1, y, z + 1, 1f, 1f, 1f, 0.8f});
                lines.add(new double[]{x + 1, y, z + 1, x, y, z + 1, 1f, 1f, 1f, 0.8f});
                lines.add(new double[]{x, y, z + 1, x, y, z, 1f, 1f, 1f, 0.8f});
                lines.add(new double[]{x, y + 1, z, x + 1, y + 1, z, 1f, 1f, 1f, 0.8f});
                lines.add(new double[]{x + 1, y + 1, z, x + 1, y + 1, z + 1, 1f, 1f, 1f, 0.8f});
                lines.add(new double[]{x + 1, y + 1, z + 1, x, y + 1, z + 1, 1f, 1f, 1f, 0.8f});
                lines.add(new double[]{x, y + 1, z + 1, x, y + 1, z, 1f, 1f, 1f, 0.8f});
            }

            for (double[] line : lines) {
                // Subtracting the camera position makes every endpoint camera-relative, matching
                // the pose stack this stage provides.
                drawLine(pose, line[0] - camX, line[1] - camY, line[2] - camZ,
                        line[3] - camX, line[4] - camY, line[5] - camZ,
                        (float) line[6], (float) line[7], (float) line[8], (float) line[9]);
            }

            // Text
            pose.m_85836_();
            // The label sits 0.4 above the mob's height value, offset by the same camera
            // subtraction as the lines.
            pose.m_85837_(entity.m_20185_() - camX, entity.m_20206_() + 0.4 + (entity.m_20186_() - camY), entity.m_20189_() - camZ);
            pose.m_85845_(event.getCamera().m_90591_());
            // Scales font units to 1/40 of a block, with X and Y negated.
            pose.m_85841_(-0.025F, -0.025F, 0.025F);
            // A ratio of 0.456 with state "DIG_DOWN" gives "DIG_DOWN 46%". At ratio 0 only the
            // state name is shown.
            String text = packet.stateName
                    + (ratio > 0 ? " " + Math.round(ratio * 100) + "%" : "");
            // Drawing at -w/2 centres the text horizontally on the mob.
            float w = font.m_92895_(text);
            font.m_92811_(text, -w / 2.0F, 0, 0xFFFFFFFF, false,
                    pose.m_85850_().m_85861_(), buffers, false, 0, 0xF000F0);
            // Pops the matrix pushed before the translate, so the next packet's lines use the
            // unmodified camera pose.
            pose.m_85849_();
        }

        // The label draws went into this buffer source, and flushing once here renders all labels
        // together after the loop.
        buffers.m_109911_();

        RenderSystem.m_69482_();
        RenderSystem.m_69481_();
        RenderSystem.m_69461_();
    }

    /**
     * Starts, fills and ends its own DEBUG_LINES batch for each segment, so each call is a
     * separate two-vertex draw using the render state set in render.
     */
    private static void drawLine(PoseStack pose, double x1, double y1, double z1,
                                 double x2, double y2, double z2, float r, float g, float b, float a) {
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);
        // Reads the pose's current top matrix, so this must be called while no label transform is
        // pushed.
        Matrix4f mat = pose.m_85850_().m_85861_();
        buf.m_85982_(mat, (float) x1, (float) y1, (float) z1).m_85950_(r, g, b, a).m_5752_();
        buf.m_85982_(mat, (float) x2, (float) y2, (float) z2).m_85950_(r, g, b, a).m_5752_();
        Tesselator.m_85913_().m_85914_();
    }
}
