/*
 * When TARGET_CREATIVE_PLAYERS is on, canBeSeenAsEnemy is cut short at its head and answers with
 * m_20147_ false and m_142065_ true combined; with the option off the vanilla method runs
 * untouched.
 */
package com.dravinor.mixin;

import com.dravinor.DraviNor;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class MixinPlayerTarget {

    @Inject(method = "canBeSeenAsEnemy", at = @At("HEAD"), cancellable = true)
    private void draviNor$targetCreativePlayers(CallbackInfoReturnable<Boolean> cir) {
        if (!DraviNor.TARGET_CREATIVE_PLAYERS.get()) return;
        Player self = (Player) (Object) this;
        cir.setReturnValue(!self.m_20147_() && self.m_142065_());
    }
}
