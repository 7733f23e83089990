package com.dravinor.mixin;

import com.dravinor.PickupSoundUtil;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Plays a pop sound when a mob picks up an item.
 * Injects into {@link Mob#pickUpItem} TAIL so it runs after the pickup logic, and plays only when
 * that logic took something: the item entity is gone or holds fewer items than at HEAD.
 */
@Mixin(Mob.class)
public abstract class MixinMobPickupSound {

    @Unique
    private int pick$countBefore;

    @Inject(method = "pickUpItem", at = @At("HEAD"))
    private void pick$noteCount(ItemEntity itemEntity, CallbackInfo ci) {
        pick$countBefore = itemEntity.m_32055_().m_41613_();
    }

    @Inject(method = "pickUpItem", at = @At("TAIL"))
    private void pick$popSound(ItemEntity itemEntity, CallbackInfo ci) {
        Mob self = (Mob) (Object) this;
        // TAIL hooks only the final return, so early returns inside pickUpItem play no sound; a
        // run to the end that took nothing plays none either.
        if (!itemEntity.m_213877_() && itemEntity.m_32055_().m_41613_() >= pick$countBefore) return;
        PickupSoundUtil.playPop(self);
    }
}
