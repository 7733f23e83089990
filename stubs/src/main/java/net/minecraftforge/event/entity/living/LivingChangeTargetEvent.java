// Stand-in for Forge 43 (net.minecraftforge), a plain stand-in written for this project.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

/**
 * Posted when a mob is about to change its attack target. Cancelling keeps the old target; a
 * handler may also replace the new target.
 */
public class LivingChangeTargetEvent extends LivingEvent {
    private final LivingEntity originalTarget;
    private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity newTarget) {
        super(entity);
        this.originalTarget = newTarget;
        this.newTarget = newTarget;
    }

    public LivingEntity getNewTarget() { return newTarget; }

    public LivingEntity getOriginalTarget() { return originalTarget; }

    @Override
    public boolean isCancelable() { return true; }
}
