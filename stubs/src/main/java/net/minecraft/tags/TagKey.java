// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(String registry, ResourceLocation location) {
}
