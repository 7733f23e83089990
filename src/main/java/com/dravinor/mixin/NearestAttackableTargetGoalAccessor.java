/*
 * Exposes NearestAttackableTargetGoal's targetType and targetConditions so the targeting mixins
 * can cast goals to this interface and filter candidates by class and conditions.
 */
package com.dravinor.mixin;

import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(NearestAttackableTargetGoal.class)
public interface NearestAttackableTargetGoalAccessor {
    @Accessor("targetType") Class<?> getTargetType();
    @Accessor("targetConditions") TargetingConditions getTargetConditions();
}
