// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>("block");
    public static final ParticleType<ItemParticleOption> f_123752_ = new ParticleType<>("item");
    public static final SimpleParticleType f_123796_ = new SimpleParticleType("cloud");
}
