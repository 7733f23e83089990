// Stand-in for Forge 43 (net.minecraftforge), a plain stand-in written for this project.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/** A block position of a level, recorded before a change. */
public class BlockSnapshot {
    private final ResourceKey<Level> dim;
    private final LevelAccessor level;
    private final BlockPos pos;

    private BlockSnapshot(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) {
        this.dim = dim;
        this.level = level;
        this.pos = pos;
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) {
        return new BlockSnapshot(dim, level, pos);
    }

    public LevelAccessor getLevel() { return level; }

}
