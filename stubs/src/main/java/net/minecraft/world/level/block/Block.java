// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private static final List<BlockState> BY_ID = new ArrayList<>();

    final ResourceLocation id;
    final float hardness;
    final boolean requiresTool;
    final VoxelShape shape;
    final SoundType soundType;
    final Fluid fluid;
    private final BlockState defaultState;

    public Block(String name, float hardness, boolean requiresTool, VoxelShape shape, SoundType sound, Fluid fluid) {
        this.id = new ResourceLocation(name);
        this.hardness = hardness;
        this.requiresTool = requiresTool;
        this.shape = shape;
        this.soundType = sound;
        this.fluid = fluid;
        this.defaultState = new BlockState(this);
        BY_ID.add(defaultState);
    }

    Block(String name, float hardness, boolean requiresTool, SoundType sound) {
        this(name, hardness, requiresTool, VoxelShape.BLOCK, sound, Fluid.EMPTY);
    }

    public ResourceLocation id() { return id; }
    public float hardness() { return hardness; }
    public boolean requiresTool() { return requiresTool; }
    public VoxelShape shape() { return shape; }
    public SoundType soundType() { return soundType; }
    public Fluid fluid() { return fluid; }

    public BlockState m_49966_() { return defaultState; }
    /**
     * Only each block's default state is listed, so any other state gives -1. Vanilla numbers
     * every state.
     */
    public static int m_49956_(BlockState state) { return BY_ID.indexOf(state); }
    /**
     * An id out of range throws here, where vanilla gives the air state.
     */
    public static BlockState m_49803_(int id) { return BY_ID.get(id); }
    /** isShapeFullBlock: the shape fills the whole cell. */
    public static boolean m_49916_(VoxelShape shape) {
        if (shape.m_83281_()) return false;
        AABB b = shape.m_83215_();
        return b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0 && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1;
    }
    public String m_7705_() { return "block." + id.m_135827_() + "." + id.m_135815_(); }

    @Override public String toString() { return "Block{" + id + "}"; }
}
