package com.dravinor.mixin;

import com.dravinor.DiggingManager;
import com.dravinor.JockeyManager;
import com.dravinor.KeepDistance;
import com.dravinor.ProjectileDodge;
import com.dravinor.TargetMemory;
import com.dravinor.DraviNor;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Main per-mob tick hook, server side only:
 *
 *   1. Dead or removed mobs have their dig state cleared.
 *   2. Otherwise the jockey, target memory, keep-distance and projectile
 *      dodge systems tick.
 *   3. Then diggers run the DiggingManager; non-diggers drop leftover dig state.
 *
 * The position pin runs at the end of the tick via {@link #dig$pinOnTickEnd}.
 */
@Mixin(Mob.class)
public abstract class MixinDigging {

    @Inject(method = "tick", at = @At("HEAD"))
    private void dig$digThroughObstacles(CallbackInfo ci) {
        Mob self = (Mob) (Object) this;
        // All dig and AI logic runs server side only. Client copies return here.
        if (self.f_19853_.f_46443_) return;
        // Dead or removed mobs drop their dig state and skip every other system this tick.
        if (!self.m_6084_() || self.m_213877_()) {
            DiggingManager.clear(self);
            return;
        }

        JockeyManager.tick(self);
        TargetMemory.tick(self);
        KeepDistance.tick(self);
        ProjectileDodge.tick(self);

        LivingEntity target = self.m_5448_();
        // The four systems above still tick. Only dig logic is skipped when there is no target, no
        // state and assist is off.
        if (target == null && !DiggingManager.hasState(self)
                && !DraviNor.DIGGING_ASSIST.get()) return;

        // --- Non-digger: clear any leftover dig state and bail ---------------
        if (!DraviNor.isDigger(self)) {
            // Clears any dig state this mob still holds.
            DiggingManager.clearForNonDigger(self);
            return;
        }

        // --- Dig logic ----------------------------
        DiggingManager.tick(self, target);
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void dig$pinOnTickEnd(CallbackInfo ci) {
        // Unlike the HEAD hook, this has no side check and runs on both sides.
        DiggingManager.pinIfDigging((Mob) (Object) this);
    }
}
