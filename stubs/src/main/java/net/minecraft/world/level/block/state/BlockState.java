// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One instance per block (the stand-in's blocks have no properties). */
public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block m_60734_() { return block; }
    /**
     * Only Blocks.AIR counts here, whereas the game also treats cave air and void air as air.
     */
    public boolean m_60795_() { return block == Blocks.AIR; }
    public FluidState m_60819_() { return block.fluid().state(); }
    public float m_60800_(BlockGetter level, BlockPos pos) { return block.hardness(); }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.shape(); }
    public boolean m_60834_() { return block.requiresTool(); }
    /** Forge's getSoundType(level, pos, entity). */
    public SoundType getSoundType(LevelReader level, BlockPos pos, Entity entity) { return block.soundType(); }

    @Override public String toString() { return block.id().toString(); }
}
