// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
    }

    public boolean m_77392_() { return nextNodeIndex >= nodes.size(); }
    public Node m_77375_(int i) { return nodes.get(i); }
    public int m_77398_() { return nodes.size(); }
    public int m_77399_() { return nextNodeIndex; }
    public void m_77374_() { nextNodeIndex++; }
    public boolean m_77403_() { return reached; }
    public BlockPos m_77406_() { return target; }
    public Vec3 m_77380_(Entity e) {
        Node n = nodes.get(nextNodeIndex);
        double off = (int) (e.m_20205_() + 1.0F) * 0.5;
        return new Vec3(n.f_77271_ + off, n.f_77272_, n.f_77273_ + off);
    }
    /**
     * Includes the reached flag, which the game's Path.toString leaves out.
     */
    @Override public String toString() { return "Path(length=" + nodes.size() + ", reached=" + reached + ")"; }
}
