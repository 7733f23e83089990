// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.item;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = new Item("air", false, 0, Set.of());
    public static final Item f_42329_ = new Item("snowball", false, 0, Set.of());
    public static final Item IRON_SWORD = new Item("iron_sword", false, 5, Set.of());
    public static final Item BREAD = new Item("bread", true, 0, Set.of());
    public static final Item WHEAT_SEEDS = new Item("wheat_seeds", false, 0, Set.of(new ResourceLocation("forge", "seeds")));

    static {
        for (Block b : Blocks.ALL) {
            if (b != Blocks.AIR && b.shape() != net.minecraft.world.phys.shapes.VoxelShape.EMPTY) new BlockItem(b);
        }
    }

    /**
     * The real Items class has no such lookup; items are found there through the item registry.
     */
    public static Item byName(String name) { return Item.BY_NAME.get(new ResourceLocation(name)); }
}
