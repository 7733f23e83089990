// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) { this.fluid = fluid; }

    public boolean m_76178_() { return fluid == Fluid.EMPTY; }
    /** is(tag): the water and lava tags hold the fluid of that name. */
    public boolean m_205070_(TagKey<Fluid> tag) {
        return !m_76178_() && tag.location().m_135815_().equals(fluid.toString());
    }
}
