// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.level.block;

public class CropBlock extends Block {
    public CropBlock(String name, float hardness, SoundType sound) { super(name, hardness, false, sound); }
}
