// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Lacks the real class's codec and network serialization.
 */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    @Override public ParticleType<?> m_6012_() { return type; }
    @Override public String toString() { return type + " " + state; }
}
