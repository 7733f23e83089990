/*
 * Exposes TargetGoal's mob field so the target-search hook can reach the mob that owns a goal.
 */
package com.dravinor.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** 暴露 TargetGoal 持有的 mob 字段 */
@Mixin(TargetGoal.class)
public interface TargetGoalAccessor {
    @Accessor("mob") Mob getMob();
}
