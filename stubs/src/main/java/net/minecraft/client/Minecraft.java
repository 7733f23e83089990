// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;

/** The client singleton: its level, its player, its font and buffers. */
public class Minecraft {
    private static Minecraft instance;

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** font */
    public final Font f_91062_ = new Font();
    private final RenderBuffers renderBuffers = new RenderBuffers();

    /** Made once by the stand-in's integrated client. */
    public Minecraft() {
        if (instance != null) throw new IllegalStateException("The client is already running");
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() { return instance; }

    /** renderBuffers */
    public RenderBuffers m_91269_() { return renderBuffers; }
}
