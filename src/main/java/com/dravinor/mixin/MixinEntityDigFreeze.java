package com.dravinor.mixin;

import com.dravinor.DiggingManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevents {@link Entity#move} from running at all while the mob is in the
 * middle of a climb-dig, so physics motion does not shift it.
 */
@Mixin(Entity.class)
public abstract class MixinEntityDigFreeze {

    @Inject(method = "move", at = @At("HEAD"), cancellable = true)
    private void dig$freezeWhileClimbDigging(MoverType type, Vec3 pos,
                                             CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        // Cancelling at HEAD skips all of move, whatever the MoverType, but only for Mob instances
        // that are climb-digging.
        if (self instanceof Mob mob && DiggingManager.isClimbDigging(mob)) {
            ci.cancel();
        }
    }
}
