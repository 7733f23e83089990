// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The stand-in's blocks, with vanilla's hardness and tool needs. */
public class Blocks {
    public static final Block AIR = new Block("air", 0, false, VoxelShape.EMPTY, SoundType.STONE, Fluid.EMPTY);
    public static final Block BEDROCK = new Block("bedrock", -1, false, SoundType.STONE);
    public static final Block STONE = new Block("stone", 1.5f, true, SoundType.STONE);
    public static final Block COBBLESTONE = new Block("cobblestone", 2, true, SoundType.STONE);
    public static final Block DIRT = new Block("dirt", 0.5f, false, SoundType.GRAVEL);
    public static final Block GRASS_BLOCK = new Block("grass_block", 0.6f, false, SoundType.GRASS);
    public static final Block SAND = new Block("sand", 0.5f, false, SoundType.SAND);
    public static final Block GRAVEL = new Block("gravel", 0.6f, false, SoundType.GRAVEL);
    public static final Block OAK_PLANKS = new Block("oak_planks", 2, false, SoundType.WOOD);
    public static final Block GLASS = new Block("glass", 0.3f, false, SoundType.GLASS);
    /**
     * Vanilla's chests have an inset shape, not the full cube both get here.
     */
    public static final Block CHEST = new Block("chest", 2.5f, false, SoundType.WOOD);
    public static final Block TRAPPED_CHEST = new Block("trapped_chest", 2.5f, false, SoundType.WOOD);
    public static final Block BARREL = new Block("barrel", 2.5f, false, SoundType.WOOD);
    public static final Block BEACON = new Block("beacon", 3, false, SoundType.GLASS);
    public static final Block SPAWNER = new Block("spawner", 5, true, SoundType.METAL);
    public static final Block IRON_BLOCK = new Block("iron_block", 5, true, SoundType.METAL);
    public static final Block OBSIDIAN = new Block("obsidian", 50, true, SoundType.STONE);
    public static final Block f_49990_ = new Block("water", 100, false, VoxelShape.EMPTY, SoundType.STONE, Fluid.WATER);
    public static final Block f_49991_ = new Block("lava", 100, false, VoxelShape.EMPTY, SoundType.STONE, Fluid.LAVA);
    /**
     * Vanilla gives fire, soul fire and cactus the wool sound, not wood.
     */
    public static final Block f_50083_ = new Block("fire", 0, false, VoxelShape.EMPTY, SoundType.WOOD, Fluid.EMPTY);
    public static final Block f_50084_ = new Block("soul_fire", 0, false, VoxelShape.EMPTY, SoundType.WOOD, Fluid.EMPTY);
    public static final Block f_50128_ = new Block("cactus", 0.4f, false,
            new VoxelShape(new AABB(0.0625, 0, 0.0625, 0.9375, 0.9375, 0.9375)), SoundType.WOOD, Fluid.EMPTY);
    /**
     * Vanilla's bush has its own sound, not grass.
     */
    public static final Block f_50685_ = new Block("sweet_berry_bush", 0, false, VoxelShape.EMPTY, SoundType.GRASS, Fluid.EMPTY);
    public static final Block f_50450_ = new Block("magma_block", 0.5f, true, SoundType.STONE);
    /**
     * Always passable here, while vanilla's powder snow is solid for some entities, such as
     * falling blocks.
     */
    public static final Block f_152499_ = new Block("powder_snow", 0.25f, false, VoxelShape.EMPTY, SoundType.POWDER_SNOW, Fluid.EMPTY);

    public static final Block[] ALL = {AIR, BEDROCK, STONE, COBBLESTONE, DIRT, GRASS_BLOCK, SAND, GRAVEL, OAK_PLANKS, GLASS,
            CHEST, TRAPPED_CHEST, BARREL, BEACON, SPAWNER, IRON_BLOCK, OBSIDIAN, f_49990_, f_49991_, f_50083_, f_50084_,
            f_50128_, f_50685_, f_50450_, f_152499_};
}
