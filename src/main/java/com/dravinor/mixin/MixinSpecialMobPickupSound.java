package com.dravinor.mixin;

import com.dravinor.PickupSoundUtil;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.raid.Raider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 给所有"可捡起物品的特定实体"补 pop 音效。
 */
@Mixin({Villager.class, Fox.class, Panda.class, Allay.class, Pillager.class, Piglin.class, Dolphin.class, Raider.class})
public abstract class MixinSpecialMobPickupSound {

    @Unique
    private int pick$countBefore;

    @Inject(method = "pickUpItem", at = @At("HEAD"))
    private void pick$noteCount(ItemEntity itemEntity, CallbackInfo ci) {
        pick$countBefore = itemEntity.m_32055_().m_41613_();
    }

    // TAIL is the last return of pickUpItem, so an early return inside the method plays no sound;
    // only a run that reaches the end and took something (the item entity is gone or holds fewer
    // items) does.
    @Inject(method = "pickUpItem", at = @At("TAIL"))
    private void pick$popSound(ItemEntity itemEntity, CallbackInfo ci) {
        if (!itemEntity.m_213877_() && itemEntity.m_32055_().m_41613_() >= pick$countBefore) return;
        PickupSoundUtil.playPop((Mob) (Object) this);
    }
}
