// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.client.renderer;

/** The game's renderer; here only the shaders it hands out. */
public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");

    /** getPositionColorShader */
    public static ShaderInstance m_172811_() { return POSITION_COLOR; }
}
