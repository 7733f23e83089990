package com.dravinor.mixin;

import com.dravinor.DiggingManager;
import com.dravinor.DraviNor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class MixinLivingEntity {

    /** Treats a wall the mob is pushing against as climbable, for mobs that
     *  may climb and whose dig state allows it. */
    @Inject(method = "onClimbable", at = @At("RETURN"), cancellable = true)
    private void climb$onClimbable(CallbackInfoReturnable<Boolean> cir) {
        // A vanilla true, for example a ladder, is returned unchanged. This hook only adds cases.
        if (cir.getReturnValue()) return;
        LivingEntity self = (LivingEntity) (Object) this;
        // Requires f_19862_, plus climb permission and a dig state that allows climbing.
        if (!self.f_19862_) return;
        if (!DraviNor.canClimb(self)) return;
        if (!DiggingManager.allowClimb(self)) return;
        cir.setReturnValue(true);
    }

    /**
     * Override the hardcoded 0.2 climb speed in
     * {@link LivingEntity#handleRelativeFrictionAndCalculateMovement} for
     * airborne climbers against a wall: the configured speed scaled by
     * health, zero while holding level, or a slower descent.
     */
    @ModifyConstant(method = "handleRelativeFrictionAndCalculateMovement",
                    constant = @Constant(doubleValue = 0.2))
    private double climb$climbUpSpeed(double original) {
        if (original != 0.2) return original;
        LivingEntity self = (LivingEntity) (Object) this;

        // Only airborne climbers against a wall are changed. Every other use of the 0.2 constant
        // stays as it was.
        boolean climbing = !self.m_20096_()
                && self.f_19862_
                && DraviNor.canClimb(self)
                && (DiggingManager.isWallClimbing(self) || self.m_6147_());
        if (!climbing) return original;

        // Holding level wins over descending. For example, a speed of 0.2 with a health scale of
        // 0.5 gives 0.1 up or -0.06 down.
        double climbSpeed = DraviNor.CLIMB_UP_SPEED.get() * DiggingManager.healthSpeedScale(self);
        if (DiggingManager.wantsLevelClimb(self)) return 0.0;
        if (DiggingManager.wantsDescendClimb(self)) return -climbSpeed * 0.6;
        return climbSpeed;
    }

    /**
     * Climb animation for airborne climbers next to a wall: the limb swing is
     * driven by the full movement including the vertical part, so climbing
     * animates like walking.
     */
    @Inject(method = "calculateEntityAnimation", at = @At("HEAD"), cancellable = true)
    private void climb$climbAnimation(LivingEntity entity, boolean includeVertical,
                                      CallbackInfo ci) {
        // Calls that already include vertical movement go to vanilla. Only horizontal-only calls
        // are replaced.
        if (includeVertical) return;
        if (!(entity instanceof Mob mob)) return;
        if (mob.m_20096_()) return;
        if (!DraviNor.canClimb(mob)) return;
        // A wall is any block with a collision shape next to the mob, from
        // its feet up to ceil(height) rows above, in the 4 horizontal directions.
        boolean wallAdjacent = false;
        BlockPos feet = mob.m_20183_();
        // cols is at least 1, and c runs 0..cols inclusive. A height of 1.95 gives cols 2, so 3
        // rows on each of 4 sides, 12 checks.
        int cols = Math.max(1, (int) Math.ceil(mob.m_20206_()));
        outer:
        for (Direction d : Direction.Plane.HORIZONTAL) {
            for (int c = 0; c <= cols; c++) {
                BlockPos p = feet.m_6630_(c).m_121945_(d);
                if (!mob.f_19853_.m_8055_(p)
                        .m_60812_(mob.f_19853_, p).m_83281_()) {
                    wallAdjacent = true;
                    break outer;
                }
            }
        }
        if (!wallAdjacent) return;

        double dx = entity.m_20185_() - entity.f_19854_;
        double dy = entity.m_20186_() - entity.f_19855_;
        double dz = entity.m_20189_() - entity.f_19856_;
        // Movement is scaled by 4 and capped at 1. A move of 0.1 blocks gives 0.4.
        float speed = (float) Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0F;
        if (speed > 1.0F) speed = 1.0F;
        // The previous value must be copied before the update below changes it.
        entity.f_20923_ = entity.f_20924_;
        // Eases 40% of the way toward the new speed each tick.
        entity.f_20924_ += (speed - entity.f_20924_) * 0.4F;
        entity.f_20925_ += entity.f_20924_;
        // Cancelling replaces the vanilla calculation entirely for this call.
        ci.cancel();
    }
}
