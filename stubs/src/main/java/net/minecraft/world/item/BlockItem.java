// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.item;

import java.util.Set;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        super(block.id().toString(), false, 0, Set.of());
        this.block = block;
        byBlock(block, this);
    }

    public Block m_40614_() { return block; }
}
