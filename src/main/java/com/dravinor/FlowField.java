/*
 * Builds a grid of travel costs to a center cell inside a box around it, using Dijkstra's search
 * over ten neighbour moves, and then answers queries from that fixed array. Each step cost is the
 * cost of entering the next cell: digging it out, wading a fluid, clearing the block above, and a
 * move cost that depends on vertical direction. Because costs are measured from the center
 * outward, nextStep walks downhill toward the center. The box, the costs and builtTick are all
 * fixed at construction.
 */
package com.dravinor;

import java.util.Arrays;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class FlowField {

    /**
     * Fill value for cells the search never reached, also returned for positions outside the box.
     */
    public static final int UNREACHABLE = 65535;

    private static final int COST_FLAT = 10;
    private static final int COST_FALL = 20;

    private static final int COST_CLIMB = 40;

    /**
     * Digging adds this base plus hardness × 10, capped at 40, so a dig step costs between 60 and
     * 100.
     */
    private static final int COST_DIG_BASE = 60;

    private final int sizeX, sizeY, sizeZ;
    private final int minX, minY, minZ;
    private final int[] cost;
    private final BlockPos center;
    private final long builtTick;

    /**
     * Eight horizontal moves, including diagonals, then straight up and straight down; diagonal
     * vertical moves are not included.
     */
    private static final int[][] NEIGHBORS = buildNeighbors();

    private static int[][] buildNeighbors() {
        int[][] out = new int[10][];
        int i = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                out[i++] = new int[]{dx, 0, dz};
            }
        }
        out[i++] = new int[]{0, 1, 0};
        out[i]   = new int[]{0, -1, 0};
        return out;
    }

    /**
     * The horizontal extent is not clamped, but the vertical extent is clamped to m_141937_ and
     * m_151558_ − 1. The center goes through m_7949_ before being stored.
     */
    private FlowField(Level level, BlockPos center, int radiusXZ, int radiusY, long tick) {
        this.center = center.m_7949_();
        this.builtTick = tick;
        this.minX = center.m_123341_() - radiusXZ;
        this.minY = Math.max(level.m_141937_(), center.m_123342_() - radiusY);
        this.minZ = center.m_123343_() - radiusXZ;
        this.sizeX = radiusXZ * 2 + 1;
        // With a center at y 70, radius 10 and the world bounds well outside that range, minY is
        // 60 and sizeY is 21.
        this.sizeY = Math.min(level.m_151558_() - 1, center.m_123342_() + radiusY) - this.minY + 1;
        this.sizeZ = radiusXZ * 2 + 1;
        this.cost = new int[sizeX * sizeY * sizeZ];
        Arrays.fill(cost, UNREACHABLE);
        compute(level);
    }

    public static FlowField build(Level level, BlockPos center, int radiusXZ, int radiusY, long tick) {
        return new FlowField(level, center, radiusXZ, radiusY, tick);
    }

    private int idx(int x, int y, int z) {
        // x varies fastest, then z, then y. With sizeX = sizeZ = 33, the cell one above the min
        // corner has index 33 × 33 = 1089.
        return ((y - minY) * sizeZ + (z - minZ)) * sizeX + (x - minX);
    }

    private boolean inside(int x, int y, int z) {
        return x >= minX && x < minX + sizeX
            && y >= minY && y < minY + sizeY
            && z >= minZ && z < minZ + sizeZ;
    }

    private int costAt(int x, int y, int z) {
        return inside(x, y, z) ? cost[idx(x, y, z)] : UNREACHABLE;
    }

    private void compute(Level level) {

        PriorityQueue<long[]> pq = new PriorityQueue<>((a, b) -> Long.compare(a[0], b[0]));
        int ci = idx(center.m_123341_(), center.m_123342_(), center.m_123343_());
        cost[ci] = 0;
        pq.add(new long[]{0, pack(center.m_123341_(), center.m_123342_(), center.m_123343_())});
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos nb = new BlockPos.MutableBlockPos();

        while (!pq.isEmpty()) {
            long[] top = pq.poll();
            int c = (int) top[0];
            int px = unpackX(top[1]), py = unpackY(top[1]), pz = unpackZ(top[1]);
            // Entries are never removed from the queue when a cost improves, so an entry costing
            // more than the stored value is an outdated duplicate and is skipped.
            if (c > costAt(px, py, pz)) continue;
            cur.m_122178_(px, py, pz);
            for (int[] d : NEIGHBORS) {
                int nx = px + d[0], ny = py + d[1], nz = pz + d[2];
                if (!inside(nx, ny, nz)) continue;
                nb.m_122178_(nx, ny, nz);
                int step = stepCost(level, cur, nb, d[1]);
                // A negative step means the neighbour is impassable, either undiggable or a fluid
                // tagged f_13132_.
                if (step < 0) continue;
                int nc = c + step;
                int ni = idx(nx, ny, nz);
                if (nc < cost[ni]) {
                    cost[ni] = nc;
                    pq.add(new long[]{nc, pack(nx, ny, nz)});
                }
            }
        }
    }

    /**
     * Solid targets return only their dig cost, with no move cost, and fluids return 40. For an
     * open cell, the dig cost of a solid block above is added to the move cost. For example, a
     * level move under a block of hardness 1.5 costs 60 + 15 + 10 = 85.
     */
    private int stepCost(Level level, BlockPos from, BlockPos to, int dy) {
        BlockState s = level.m_8055_(to);
        boolean solid = !s.m_60812_(level, to).m_83281_();
        if (solid) {
            if (!DiggingManager.isDiggableForPath(s, level, to)) return -1;
            // Hardness 10 would give 100, but the cap holds it at 40, for a dig cost of 100.
            return COST_DIG_BASE + (int) Math.min(40f, s.m_60800_(level, to) * 10f);
        }
        if (!s.m_60819_().m_76178_()) {
            if (s.m_60819_().m_205070_(FluidTags.f_13132_)) return -1;
            return COST_CLIMB;
        }
        int cost = 0;
        BlockPos above = to.m_7494_();
        BlockState up = level.m_8055_(above);
        if (!up.m_60812_(level, above).m_83281_()) {
            if (!DiggingManager.isDiggableForPath(up, level, above)) return -1;
            cost += COST_DIG_BASE + (int) Math.min(40f, up.m_60800_(level, above) * 10f);
        }
        // The field grows outward from center but is walked inward, so a step down here is a mob's
        // climb: 40 beside a blocking cell and 80 without one. A step up here is a mob's descent
        // and costs 20, and a level move costs 10.
        if (dy < 0) cost += hasAdjacentSolid(level, to) ? COST_CLIMB : (COST_CLIMB * 2); else if (dy > 0) cost += COST_FALL; else cost += COST_FLAT;
        return cost;
    }

    /**
     * Checks the eight horizontal neighbours at the same y; this decides whether a climb in
     * stepCost is charged 40 or 80.
     */
    private static boolean hasAdjacentSolid(Level level, BlockPos pos) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            if (dx == 0 && dz == 0) continue;
            m.m_122178_(pos.m_123341_() + dx, pos.m_123342_(), pos.m_123343_() + dz);
            if (!level.m_8055_(m).m_60812_(level, m).m_83281_()) return true;
        }
        return false;
    }


    public boolean reachable(BlockPos p) {
        return inside(p.m_123341_(), p.m_123342_(), p.m_123343_())
                && costAt(p.m_123341_(), p.m_123342_(), p.m_123343_()) != UNREACHABLE;
    }

    public int cost(BlockPos p) {
        return costAt(p.m_123341_(), p.m_123342_(), p.m_123343_());
    }

    /**
     * Because the comparison is strict, ties keep the earlier entry in NEIGHBORS order. It returns
     * null at the center, at an unreached cell, outside the box, or when no neighbour is cheaper.
     */
    public BlockPos nextStep(BlockPos from) {
        int cx = from.m_123341_(), cy = from.m_123342_(), cz = from.m_123343_();
        if (!inside(cx, cy, cz)) return null;
        int here = costAt(cx, cy, cz);
        if (here == UNREACHABLE || here == 0) return null;
        int best = here, bx = 0, by = 0, bz = 0;
        for (int[] d : NEIGHBORS) {
            int nc = costAt(cx + d[0], cy + d[1], cz + d[2]);
            if (nc < best) { best = nc; bx = d[0]; by = d[1]; bz = d[2]; }
        }
        if (best >= here) return null;
        return new BlockPos(cx + bx, cy + by, cz + bz);
    }

    public BlockPos center() { return center; }

    public long builtTick() { return builtTick; }

    // 21 bits per axis, sign-extended on unpack.
    private static long pack(int x, int y, int z) {
        // Each axis keeps its low 21 bits, covering −1048576 to 1048575. On unpack, a field value
        // of 2097151 becomes −1.
        return ((long) (x & 0x1FFFFF) << 42) | ((long) (y & 0x1FFFFF) << 21) | (z & 0x1FFFFF);
    }
    private static int unpackX(long v) { int r = (int) ((v >> 42) & 0x1FFFFFL); return r >= 1048576 ? r - 2097152 : r; }
    private static int unpackY(long v) { int r = (int) ((v >> 21) & 0x1FFFFFL); return r >= 1048576 ? r - 2097152 : r; }
    private static int unpackZ(long v) { int r = (int) (v & 0x1FFFFFL); return r >= 1048576 ? r - 2097152 : r; }
}
