// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.client.model.geom;

/** One posable part of a model; the stand-in keeps only its rotation angles (radians). */
public final class ModelPart {
    /** xRot */
    public float f_104203_;
    /** yRot */
    public float f_104204_;
    /** zRot */
    public float f_104205_;

    /** Stand-in internal: back to the rest pose. */
    public void reset() {
        f_104203_ = 0;
        f_104204_ = 0;
        f_104205_ = 0;
    }
}
