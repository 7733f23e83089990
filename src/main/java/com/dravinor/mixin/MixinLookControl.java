/*
 * Redirects every setLookAt call on a mob's LookControl to the centre of the block DiggingManager
 * reports as the active dig look target, while keeping the caller's yaw and pitch limits. The
 * requested point is discarded by cancelling.
 */
package com.dravinor.mixin;

import com.dravinor.DiggingManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.LookControl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LookControl.class)
public abstract class MixinLookControl {

    @Shadow protected Mob f_24937_;

    /**
     * A single static flag is shared by all LookControl instances. It is set only for the duration
     * of the redirected call.
     */
    private static boolean dig$redirecting = false;

    @Inject(method = "setLookAt(DDDFF)V", at = @At("HEAD"), cancellable = true)
    private void dig$lookAtBlockWhileDigging(double x, double y, double z,
                                             float maxYaw, float maxPitch, CallbackInfo ci) {
        if (dig$redirecting) return;
        BlockPos lockTarget = DiggingManager.getActiveDigLookTarget(f_24937_);
        if (lockTarget == null) return;
        // Guards against re-entering this hook through the redirected call.
        dig$redirecting = true;
        try {
            ((LookControl) (Object) this).m_24950_(
                lockTarget.m_123341_() + 0.5, lockTarget.m_123342_() + 0.5, lockTarget.m_123343_() + 0.5,
                maxYaw, maxPitch);
        } finally {
            dig$redirecting = false;
        }
        ci.cancel();
    }
}
