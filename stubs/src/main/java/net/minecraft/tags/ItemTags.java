// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemTags {
    /** Forge's ItemTags.create: an item tag key by name. */
    public static TagKey<Item> create(ResourceLocation name) { return new TagKey<>("item", name); }
}
