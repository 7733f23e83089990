// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public class FluidTags {
    public static final TagKey<Fluid> f_13131_ = new TagKey<>("fluid", new ResourceLocation("water"));
    public static final TagKey<Fluid> f_13132_ = new TagKey<>("fluid", new ResourceLocation("lava"));
}
