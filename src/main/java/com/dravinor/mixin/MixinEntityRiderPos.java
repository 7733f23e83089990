/*
 * Replaces the vanilla rider positioning when a player carries a mob that JockeyManager lists. The
 * mob is moved to JockeyManager's back-seat position, and that position is also written to
 * f_19854_, f_19855_ and f_19856_. Vanilla positioning is then cancelled. Other vehicles and
 * passengers fall through unchanged.
 */
package com.dravinor.mixin;

import com.dravinor.JockeyManager;
import com.dravinor.DraviNor;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class MixinEntityRiderPos {

    @Inject(method = "positionRider(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private void jockey$backSeat(Entity passenger, CallbackInfo ci) {
        if (!((Object) this instanceof Player player)) return;
        if (!(passenger instanceof Mob mob)) return;
        if (!JockeyManager.isListed(mob)) return;

        double[] p = JockeyManager.backSeatPos(player);
        passenger.m_6034_(p[0], p[1], p[2]);
        passenger.f_19854_ = p[0];
        passenger.f_19855_ = p[1];
        passenger.f_19856_ = p[2];

        // Debug output runs only when f_19797_ is a multiple of 100, which limits logging.
        if (DraviNor.DEBUG_DIGGING.get() && passenger.f_19797_ % 100 == 0) {
            JockeyManager.jockeyDebug("RIDERPOS", passenger);
        }
        ci.cancel();
    }
}
