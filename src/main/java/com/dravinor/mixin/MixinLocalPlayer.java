package com.dravinor.mixin;

import com.dravinor.JockeyManager;
import com.dravinor.DraviNor;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client side: after the local player ticks, runs the ride tick of every
 * passenger that is still mounted on it, and logs jockey debug info when
 * dig debugging is enabled.
 */
@Mixin(LocalPlayer.class)
public abstract class MixinLocalPlayer {

    @Inject(method = "tick", at = @At("TAIL"))
    private void jockey$dispatchPassengerTick(CallbackInfo ci) {
        LocalPlayer self = (LocalPlayer) (Object) this;
        // Runs before the early return, so the log also appears while the player carries no
        // passengers.
        if (self.f_19797_ % 40 == 0 && DraviNor.DEBUG_DIGGING.get()) {
            JockeyManager.jockeyDebugLP(self.m_20160_(),
                self.m_20197_().size(), self.f_19797_);
        }
        if (self.m_213877_() || !self.m_20160_()) return;
        for (Entity passenger : self.m_20197_()) {
            if (passenger.m_213877_()) continue;
            // Skips entries whose vehicle is no longer this player.
            if (passenger.m_20202_() != self) continue;
            passenger.m_6083_();
            if (DraviNor.DEBUG_DIGGING.get() && passenger.f_19797_ % 100 == 0) {
                JockeyManager.jockeyDebug("CLIENT-DISPATCH", passenger);
            }
        }
    }
}
