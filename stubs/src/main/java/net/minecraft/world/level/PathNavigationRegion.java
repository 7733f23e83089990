// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The part of the level a path search reads. */
public class PathNavigationRegion implements BlockGetter {
    private final Level level;

    public PathNavigationRegion(Level level, BlockPos from, BlockPos to) { this.level = level; }

    @Override public BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); }
    public int minY() { return level.m_141937_(); }
}
