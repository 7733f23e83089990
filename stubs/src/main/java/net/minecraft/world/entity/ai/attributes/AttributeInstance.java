// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity.ai.attributes;

/** An entity's attribute: its base value (no modifiers are applied to entities in the stand-in). */
public class AttributeInstance {
    private final double base;

    public AttributeInstance(double base) { this.base = base; }

    public double m_22135_() { return base; }
}
