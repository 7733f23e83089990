// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.level.material;

public class Fluid {
    public static final Fluid EMPTY = new Fluid("empty");
    public static final Fluid WATER = new Fluid("water");
    public static final Fluid LAVA = new Fluid("lava");

    private final String name;

    private Fluid(String name) { this.name = name; }

    public FluidState state() { return new FluidState(this); }
    @Override public String toString() { return name; }
}
