/*
 * Swaps the navigation created for a mob. Diggers get DiggingNavigation, and climbers that are not
 * diggers get WallClimberNavigation. Other mobs keep the vanilla result. Because the digger check
 * comes first, a mob that is both uses DiggingNavigation. The fall-distance hook then raises the
 * allowed path drop for any mob whose current navigation is DiggingNavigation.
 */
package com.dravinor.mixin;

import com.dravinor.DiggingNavigation;
import com.dravinor.DraviNor;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class MixinMob {

    @Inject(method = "createNavigation", at = @At("RETURN"), cancellable = true)
    private void climb$createNavigation(Level level, CallbackInfoReturnable<PathNavigation> cir) {
        Mob self = (Mob) (Object) this;
        if (DraviNor.isDigger(self)) {
            cir.setReturnValue(new DiggingNavigation(self, level));
        } else if (DraviNor.isClimber(self)) {
            cir.setReturnValue(new WallClimberNavigation(self, level));
        }
    }

    private static final int DIG_FALL_DEPTH = 12;

    /** Extend the pathfinding fall range to at least {@link #DIG_FALL_DEPTH}
     *  for mobs using DiggingNavigation; other mobs keep the vanilla value. */
    @Inject(method = "getMaxFallDistance", at = @At("RETURN"), cancellable = true)
    private void dig$deepFallPathfinding(CallbackInfoReturnable<Integer> cir) {
        Mob self = (Mob) (Object) this;
        // Checks the navigation instance rather than isDigger, so only mobs actually using
        // DiggingNavigation are affected.
        if (!(self.m_21573_() instanceof DiggingNavigation)) return;
        // Never lowers the value: a returned 3 becomes 12, while a returned 20 stays 20.
        cir.setReturnValue(Math.max(cir.getReturnValueI(), DIG_FALL_DEPTH));
    }
}
