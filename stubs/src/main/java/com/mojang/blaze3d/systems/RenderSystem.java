// Stand-in for Minecraft 1.19.2 (Blaze3D), a plain stand-in written for this project.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

/** Render state. Nothing is drawn; the state is kept so the stand-in client can print it. */
public final class RenderSystem {
    private static ShaderInstance shader;
    private static boolean blend;
    private static boolean depthTest = true;
    private static boolean cull = true;
    private static float lineWidth = 1.0F;

    private RenderSystem() {}

    /** setShader */
    public static void m_157427_(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    /** enableBlend */
    public static void m_69478_() { blend = true; }
    /** disableBlend */
    public static void m_69461_() { blend = false; }
    /** defaultBlendFunc */
    public static void m_69453_() { }
    /** disableDepthTest */
    public static void m_69465_() { depthTest = false; }
    /** enableDepthTest */
    public static void m_69482_() { depthTest = true; }
    /** disableCull */
    public static void m_69464_() { cull = false; }
    /** enableCull */
    public static void m_69481_() { cull = true; }
    /** lineWidth */
    public static void m_69832_(float width) { lineWidth = width; }

    /** Stand-in internal: the state a draw gets, as printed with it. */
    public static String drawState() {
        return String.format(java.util.Locale.ROOT, "width %.1f depth %s blend %s shader %s", lineWidth,
                depthTest ? "on" : "off", blend ? "on" : "off", shader == null ? "none" : shader.getName());
    }

    /** Stand-in internal: what is left changed from the frame's starting state, or null. */
    public static String changedState() {
        StringBuilder sb = new StringBuilder();
        if (blend) sb.append(" blend on");
        if (!depthTest) sb.append(" depth off");
        if (!cull) sb.append(" cull off");
        return sb.length() == 0 ? null : sb.toString().trim();
    }

    /** Stand-in internal: the state at the start of a frame. */
    public static void resetForFrame() {
        shader = null;
        blend = false;
        depthTest = true;
        cull = true;
        lineWidth = 1.0F;
    }
}
