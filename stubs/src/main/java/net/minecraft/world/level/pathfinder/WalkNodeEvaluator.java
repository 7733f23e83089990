// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.level.pathfinder;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Ground movement: walk to the four neighbours, step up one block, fall down to the mob's fall limit. */
public class WalkNodeEvaluator extends NodeEvaluator {
    private final Map<Long, BlockPathTypes> typeCache = new HashMap<>();

    @Override
    public void m_6028_(PathNavigationRegion level, Mob mob) {
        super.m_6028_(level, mob);
        typeCache.clear();
    }

    @Override
    public Node m_7171_() {
        // Drops down from the mob's block while the block below has no collision; the game also
        // handles water, ground contact and a blocked start.
        BlockPos p = f_77313_.m_20183_();
        int y = p.m_123342_();
        while (y > f_77312_.minY() && f_77312_.m_8055_(new BlockPos(p.m_123341_(), y - 1, p.m_123343_()))
                .m_60812_(f_77312_, p).m_83281_()) {
            y--;
        }
        Node n = m_5676_(p.m_123341_(), y, p.m_123343_());
        n.f_77282_ = cachedType(n.f_77271_, n.f_77272_, n.f_77273_);
        n.f_77281_ = Math.max(0, f_77313_.m_21439_(n.f_77282_));
        return n;
    }

    public Node goal(int x, int y, int z) { return m_5676_(x, y, z); }

    @Override
    public int m_6065_(Node[] nodes, Node node) {
        int count = 0;
        int stepUp = 0;
        BlockPathTypes above = cachedType(node.f_77271_, node.f_77272_ + 1, node.f_77273_);
        if (f_77313_.m_21439_(above) >= 0) stepUp = Mth.m_14143_(Math.max(1.0F, f_77313_.f_19793_));
        // Offers only the four straight neighbours; the game also offers diagonals when both
        // straight cells beside them allow it.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            Node n = findAcceptedNode(node.f_77271_ + d.m_122429_(), node.f_77272_, node.f_77273_ + d.m_122431_(), stepUp);
            if (n != null && !n.f_77279_ && n.f_77281_ >= 0 && count < nodes.length) nodes[count++] = n;
        }
        return count;
    }

    private Node findAcceptedNode(int x, int y, int z, int stepUp) {
        BlockPathTypes type = cachedType(x, y, z);
        float malus = f_77313_.m_21439_(type);
        Node node = null;
        if (malus >= 0) {
            node = m_5676_(x, y, z);
            node.f_77282_ = type;
            node.f_77281_ = Math.max(node.f_77281_, malus);
        }
        if (type == BlockPathTypes.WALKABLE) return node;
        if ((node == null || node.f_77281_ < 0) && stepUp > 0) {
            return findAcceptedNode(x, y + 1, z, stepUp - 1);
        }
        if (type == BlockPathTypes.OPEN) {
            int fallen = 0;
            int yy = y;
            while (type == BlockPathTypes.OPEN) {
                yy--;
                if (yy < f_77312_.minY() || fallen++ >= f_77313_.m_6056_()) return null;
                type = cachedType(x, yy, z);
                malus = f_77313_.m_21439_(type);
                if (type != BlockPathTypes.OPEN && malus >= 0) {
                    node = m_5676_(x, yy, z);
                    node.f_77282_ = type;
                    node.f_77281_ = Math.max(node.f_77281_, malus);
                    break;
                }
                if (malus < 0) return null;
            }
        }
        return node;
    }

    private BlockPathTypes cachedType(int x, int y, int z) {
        long key = new BlockPos(x, y, z).m_121878_();
        return typeCache.computeIfAbsent(key, k -> m_7209_(f_77312_, x, y, z, f_77313_, f_77315_, f_77316_, f_77317_, true, f_77318_));
    }

    /** The type for the mob's whole body standing at x, y, z: of the cells it fills, the first type (in enum order)
     *  the mob refuses, else the one with the highest malus; open when the feet are in the open and that malus is 0. */
    public BlockPathTypes m_7209_(BlockGetter level, int x, int y, int z, Mob mob, int sizeX, int sizeY, int sizeZ,
                                  boolean canOpenDoors, boolean canEnterDoors) {
        // canOpenDoors and canEnterDoors go unused here; the game uses them for door cells and
        // returns fence or unpassable rail first when any cell has one.
        BlockPathTypes origin = m_8086_(level, x, y, z);
        java.util.EnumSet<BlockPathTypes> types = java.util.EnumSet.of(origin);
        for (int i = 0; i < sizeX; i++)
            for (int j = 0; j < sizeY; j++)
                for (int k = 0; k < sizeZ; k++) {
                    if (i == 0 && j == 0 && k == 0) continue;
                    BlockPathTypes t = m_8086_(level, x + i, y + j, z + k);
                    types.add(j > 0 && t == BlockPathTypes.WALKABLE ? BlockPathTypes.OPEN : t);
                }
        BlockPathTypes worst = BlockPathTypes.BLOCKED;
        for (BlockPathTypes t : types) {
            if (mob.m_21439_(t) < 0) return t;
            if (mob.m_21439_(t) >= mob.m_21439_(worst)) worst = t;
        }
        return origin == BlockPathTypes.OPEN && mob.m_21439_(worst) == 0 && sizeX <= 1 ? BlockPathTypes.OPEN : worst;
    }

    /** One cell: open air, walkable (solid floor below), blocked, or a hazard. */
    public BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z) {
        BlockPathTypes t = raw(level, new BlockPos(x, y, z));
        if (t == BlockPathTypes.OPEN) {
            BlockPathTypes below = raw(level, new BlockPos(x, y - 1, z));
            // Over powder snow this gives WALKABLE, where the game gives DANGER_POWDER_SNOW.
            t = below == BlockPathTypes.OPEN || below == BlockPathTypes.WATER || below == BlockPathTypes.LAVA
                    || below == BlockPathTypes.WALKABLE ? BlockPathTypes.OPEN : BlockPathTypes.WALKABLE;
            if (below == BlockPathTypes.DAMAGE_FIRE) t = BlockPathTypes.DAMAGE_FIRE;
            if (below == BlockPathTypes.DAMAGE_OTHER) t = BlockPathTypes.DAMAGE_OTHER;
        }
        if (t == BlockPathTypes.WALKABLE) {
            // The game's neighbour check also gives WATER_BORDER beside water.
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dz == 0) continue;
                        Block b = level.m_8055_(new BlockPos(x + dx, y + dy, z + dz)).m_60734_();
                        if (b == Blocks.f_50128_ || b == Blocks.f_50685_) return BlockPathTypes.DANGER_OTHER;
                        if (b == Blocks.f_50083_ || b == Blocks.f_50084_ || b == Blocks.f_49991_) return BlockPathTypes.DANGER_FIRE;
                    }
        }
        return t;
    }

    private static BlockPathTypes raw(BlockGetter level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        Block b = s.m_60734_();
        if (s.m_60795_()) return BlockPathTypes.OPEN;
        if (b == Blocks.f_50083_ || b == Blocks.f_50084_ || b == Blocks.f_50450_) return BlockPathTypes.DAMAGE_FIRE;
        if (b == Blocks.f_50128_ || b == Blocks.f_50685_) return BlockPathTypes.DAMAGE_OTHER;
        if (b == Blocks.f_152499_) return BlockPathTypes.POWDER_SNOW;
        if (s.m_60819_().m_205070_(FluidTags.f_13132_)) return BlockPathTypes.LAVA;
        if (s.m_60819_().m_205070_(FluidTags.f_13131_)) return BlockPathTypes.WATER;
        // An empty collision shape means open here; the game asks isPathfindable, which by default
        // treats any shape short of a full block as passable.
        return s.m_60812_(level, pos).m_83281_() ? BlockPathTypes.OPEN : BlockPathTypes.BLOCKED;
    }
}
