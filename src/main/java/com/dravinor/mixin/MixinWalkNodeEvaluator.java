/*
 * Makes solid blocks passable at a cost for digging mobs during path search by rewriting the path
 * type that WalkNodeEvaluator.getBlockPathType returns. Only a BLOCKED result is touched, and only
 * when dig pathfinding is enabled, the mob is a digger and DiggingManager accepts the block for
 * paths. The block's hardness then picks the cheaper or the dearer replacement.
 */
package com.dravinor.mixin;

import com.dravinor.DiggingManager;
import com.dravinor.DraviNor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 原版返回 {@code BlockPathTypes.BLOCKED} 时，如果开启了挖掘寻路、怪物是挖掘者且方块可挖，
 * 按硬度改报告为 BREACH（≤2）或 DANGER_OTHER（≤10）。
 */
@Mixin(WalkNodeEvaluator.class)
public abstract class MixinWalkNodeEvaluator {

    @Inject(method = "getBlockPathType", at = @At("RETURN"), cancellable = true)
    private void dig$diggableAsCostlyOpen(BlockGetter level, int x, int y, int z,
                                            Mob mob, int sizeX, int sizeY, int sizeZ,
                                            boolean canOpenDoors, boolean canEnterDoors,
                                            CallbackInfoReturnable<BlockPathTypes> cir) {
        // Any other type is returned exactly as vanilla computed it, so open, door or hazard nodes
        // are never altered here.
        if (cir.getReturnValue() != BlockPathTypes.BLOCKED) return;
        if (!DraviNor.DIG_PATHFINDING.get() || !DraviNor.isDigger(mob)) return;
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = level.m_8055_(pos);
        // Blocks that DiggingManager rejects for paths stay BLOCKED, whatever their hardness.
        if (!DiggingManager.isDiggableForPath(state, level, pos)) return;
        float hardness = state.m_60800_(level, pos);
        // Any hardness at or below 2, negatives included, becomes BREACH (malus 4); values in (2, 10]
        // become DANGER_OTHER (malus 8); above 10 the result stays BLOCKED.
        if (hardness <= 2.0f) cir.setReturnValue(BlockPathTypes.BREACH);
        else if (hardness <= 10.0f) cir.setReturnValue(BlockPathTypes.DANGER_OTHER);
    }
}
