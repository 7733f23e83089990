// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A block's collision shape: empty, or one box in block-local coordinates. */
public class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(null);
    public static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));

    private final AABB box;

    public VoxelShape(AABB box) { this.box = box; }

    public boolean m_83281_() { return box == null; }
    public AABB m_83215_() {
        if (box == null) throw new UnsupportedOperationException("No bounds for empty shape.");
        return box;
    }
}
