// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> m_6012_();
}
