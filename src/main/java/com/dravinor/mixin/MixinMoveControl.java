/*
 * Holds a digging mob in place: at the head of every MoveControl tick, if DiggingManager reports
 * the shadowed mob as actively digging, the wanted move target is reset to the mob's own
 * coordinates with speed 0, leaving the rest of the tick nowhere to go.
 */
package com.dravinor.mixin;

import com.dravinor.DiggingManager;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 挖掘专注：挖掘期间原地停留，不再向目标移动。
 *
 * 在怪物移动控制器 {@link MoveControl#tick()} 入口，若本怪物正在挖掘，则
 * 调用 {@link MoveControl#m_6849_} 将目标位置设为自身当前位置、速度 0。
 */
@Mixin(MoveControl.class)
public abstract class MixinMoveControl {
    @Shadow @Final protected Mob f_24974_;

    @Inject(method = "tick", at = @At("HEAD"))
    private void dig$holdWhileDigging(CallbackInfo ci) {
        if (!DiggingManager.isActivelyDigging(f_24974_)) return;
        ((MoveControl) (Object) this).m_6849_(
                f_24974_.m_20185_(), f_24974_.m_20186_(), f_24974_.m_20189_(), 0.0);
    }
}
