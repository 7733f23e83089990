// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

/**
 * Lacks the real class's codec and network serialization.
 */
public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack stack;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) {
        this.type = type;
        this.stack = stack;
    }

    @Override public ParticleType<?> m_6012_() { return type; }
    @Override public String toString() { return type + " " + stack; }
}
