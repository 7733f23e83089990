package com.dravinor.mixin;

import com.dravinor.PickupSoundUtil;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Plays a pop sound when a mob picks up an item.
 * Injects into {@link Mob#pickUpItem} TAIL so it runs after the pickup logic.
 */
@Mixin(Mob.class)
public abstract class MixinMobPickupSound {

    @Inject(method = "pickUpItem", at = @At("TAIL"))
    private void pick$popSound(ItemEntity itemEntity, CallbackInfo ci) {
        Mob self = (Mob) (Object) this;
        // TAIL hooks only the final return, so early returns inside pickUpItem play no sound.
        PickupSoundUtil.playPop(self);
    }
}
