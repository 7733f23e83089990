// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

/**
 * Unlike the game's Node, equals and hashCode are not overridden, so nodes compare by identity.
 */
public class Node {
    public final int f_77271_, f_77272_, f_77273_;
    public float f_77281_;
    public BlockPathTypes f_77282_ = BlockPathTypes.BLOCKED;
    public boolean f_77279_;
    float g, h, f;
    Node cameFrom;
    int heapIdx = -1;

    public Node(int x, int y, int z) {
        this.f_77271_ = x; this.f_77272_ = y; this.f_77273_ = z;
    }

    public float m_77293_(Node o) {
        float dx = o.f_77271_ - f_77271_, dy = o.f_77272_ - f_77272_, dz = o.f_77273_ - f_77273_;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
    public float distanceTo(BlockPos p) {
        float dx = p.m_123341_() - f_77271_, dy = p.m_123342_() - f_77272_, dz = p.m_123343_() - f_77273_;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override public String toString() { return "Node{x=" + f_77271_ + ", y=" + f_77272_ + ", z=" + f_77273_ + "}"; }
}
