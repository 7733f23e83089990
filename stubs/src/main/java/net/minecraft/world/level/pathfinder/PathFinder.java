// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

/** A* over the evaluator's nodes; the cost of a step is its length plus the node's malus. */
public class PathFinder {
    private final NodeEvaluator nodeEvaluator;
    private final int maxVisitedNodes;
    private final Node[] neighbors = new Node[32];

    public PathFinder(NodeEvaluator evaluator, int maxVisitedNodes) {
        this.nodeEvaluator = evaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    /**
     * Takes one target, where the game's findPath takes a set of target positions and paths toward
     * whichever is reached.
     */
    public Path m_77427_(PathNavigationRegion region, Mob mob, BlockPos target, float maxRange, int accuracy, float multiplier) {
        nodeEvaluator.m_6028_(region, mob);
        try {
            Node start = nodeEvaluator.m_7171_();
            if (start == null) return null;
            return search(start, target, maxRange, accuracy, (int) (maxVisitedNodes * multiplier));
        } finally {
            nodeEvaluator.m_6802_();
        }
    }

    /** As vanilla: the heuristic is weighted by 1.5, and the best node for a partial path is the one nearest the target among all nodes met, expanded or not. */
    private Path search(Node start, BlockPos target, float maxRange, int accuracy, int maxVisited) {
        PriorityQueue<Node> open = new PriorityQueue<>((a, b) -> Float.compare(a.f, b.f));
        start.g = 0;
        start.h = start.distanceTo(target);
        start.f = start.h;
        open.add(start);
        Node best = start;
        int visited = 0;
        while (!open.isEmpty() && visited++ < maxVisited) {
            Node node = open.poll();
            if (node.f_77279_) continue;
            node.f_77279_ = true;
            if (manhattan(node, target) <= accuracy) return build(node, target, true);
            if (node.m_77293_(start) >= maxRange) continue;
            int count = nodeEvaluator.m_6065_(neighbors, node);
            for (int i = 0; i < count; i++) {
                Node n = neighbors[i];
                if (n.f_77279_) continue;
                float g = node.g + node.m_77293_(n) + n.f_77281_;
                // The game also skips a neighbour whose walked distance from the start reaches
                // maxRange; this stub applies maxRange only to the node being expanded.
                if (n.heapIdx >= 0 && g >= n.g) continue;
                n.cameFrom = node;
                n.g = g;
                float h = n.distanceTo(target);
                if (h < best.distanceTo(target)) best = n;
                n.h = h * 1.5F;
                n.f = n.g + n.h;
                n.heapIdx = 1;
                open.remove(n);
                open.add(n);
            }
        }
        if (best == start) return null;
        return build(best, target, false);
    }

    private static int manhattan(Node n, BlockPos p) {
        return Math.abs(n.f_77271_ - p.m_123341_()) + Math.abs(n.f_77272_ - p.m_123342_()) + Math.abs(n.f_77273_ - p.m_123343_());
    }

    private static Path build(Node end, BlockPos target, boolean reached) {
        List<Node> nodes = new ArrayList<>();
        for (Node n = end; n != null; n = n.cameFrom) nodes.add(n);
        Collections.reverse(nodes);
        return new Path(nodes, target, reached);
    }
}
