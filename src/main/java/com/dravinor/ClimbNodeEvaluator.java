package com.dravinor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/**
 * A {@link WalkNodeEvaluator} that additionally proposes a one-block vertical climb edge
 * toward the target's height when the mob can climb and its target is more than one block
 * above or below. Climb edges are marked DAMAGE_OTHER with an extra malus so they are used
 * only when needed, and their number per search is capped.
 */
public class ClimbNodeEvaluator extends WalkNodeEvaluator {

    /** Extra penalty on top of DAMAGE_OTHER's malus so a climb edge is picked only when needed. */
    private static final float CLIMB_EXTRA_MALUS = 8.0f;
    /** Hard cap on climb edges added per search. */
    private static final int MAX_CLIMB_EDGES_PER_SEARCH = 64;

    private boolean climbAllowed;
    private int climbDir;     // +1 / -1 / 0
    private int targetY;
    private int edgesAdded;

    /**
     * Fields are reset before any early return, so no search inherits climb edges from the
     * previous one.
     */
    @Override
    public void m_6028_(PathNavigationRegion level, Mob mob) {
        super.m_6028_(level, mob);
        climbAllowed = false;
        climbDir = 0;
        targetY = 0;
        edgesAdded = 0;
        if (!DraviNor.CFG_CLIMB_PATHFINDING || mob == null) return;
        if (!DraviNor.canClimb(mob) || !DraviNor.hasNoActivePath(mob)) return;
        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_()) return;
        int dy = target.m_20183_().m_123342_() - mob.m_20183_().m_123342_();
        // Example: dy 2 allows climbing with climbDir +1, while dy 1 or -1 adds none.
        if (Math.abs(dy) <= 1) return;   // goal within one block vertically: no climb edges
        targetY = target.m_20183_().m_123342_();
        climbDir = Integer.signum(dy);
        climbAllowed = true;
    }

    @Override
    public int m_6065_(Node[] nodes, Node node) {
        int count = super.m_6065_(nodes, node);
        // nodes.length <= count means the array has no free slot for an extra edge.
        if (!climbAllowed || climbDir == 0 || edgesAdded >= MAX_CLIMB_EDGES_PER_SEARCH
                || nodes.length <= count) return count;
        int nextY = node.f_77272_ + climbDir;
        // Reaching the target's y is allowed, but stepping past it is not.
        if (climbDir > 0 ? nextY > targetY : nextY < targetY) return count;   // beyond the goal
        if (!canClimbHere(node, nextY)) return count;

        Node next = this.m_5676_(node.f_77271_, nextY, node.f_77273_);
        // Skips a cell the walk neighbors already hold, so no node is listed twice.
        if (next == null || hasNode(nodes, count, next)) return count;
        // Passable but unpreferred.
        next.f_77282_ = BlockPathTypes.DAMAGE_OTHER;
        // The cost is the DAMAGE_OTHER malus plus 8, so an ordinary walk edge wins whenever one
        // exists.
        next.f_77281_ = BlockPathTypes.DAMAGE_OTHER.m_77124_() + CLIMB_EXTRA_MALUS;
        nodes[count] = next;
        edgesAdded++;
        return count + 1;
    }

    private boolean canClimbHere(Node from, int y) {
        // At least one cell is checked even when f_77316_ is zero or negative.
        int height = Math.max(1, this.f_77316_);
        for (int k = 0; k < height; k++) {
            if (!isOpen(from.f_77271_, y + k, from.f_77273_)) return false;
        }
        // require a wall beside the source or the destination cell
        return wallAdjacent(from.f_77271_, from.f_77272_, from.f_77273_)
                || wallAdjacent(from.f_77271_, y, from.f_77273_);
    }

    private boolean isOpen(int x, int y, int z) {
        BlockPos p = new BlockPos(x, y, z);
        BlockState s = this.f_77312_.m_8055_(p);
        // Tagged fluid closes a cell even when it has no collision shape.
        if (s.m_60819_().m_205070_(FluidTags.f_13132_)) return false;
        return s.m_60812_(this.f_77312_, p).m_83281_();
    }

    private boolean wallAdjacent(int x, int y, int z) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos p = new BlockPos(x + d.m_122429_(), y, z + d.m_122431_());
            BlockState s = this.f_77312_.m_8055_(p);
            if (!s.m_60812_(this.f_77312_, p).m_83281_()) return true;
        }
        return false;
    }

    private static boolean hasNode(Node[] nodes, int count, Node target) {
        for (int i = 0; i < count; i++) {
            Node o = nodes[i];
            if (o != null && o.f_77271_ == target.f_77271_ && o.f_77272_ == target.f_77272_
                    && o.f_77273_ == target.f_77273_) return true;
        }
        return false;
    }
}
