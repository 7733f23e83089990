// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.client.renderer;

/** A shader program; the stand-in keeps only its name. */
public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) { this.name = name; }

    public String getName() { return name; }

    @Override public String toString() { return name; }
}
