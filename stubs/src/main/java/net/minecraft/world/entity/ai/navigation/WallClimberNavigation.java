// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

/** Without a path it keeps pressing toward the last asked position, so a climber goes up the wall in the way. */
public class WallClimberNavigation extends GroundPathNavigation {
    private BlockPos pathToPosition;

    public WallClimberNavigation(Mob mob, Level level) { super(mob, level); }

    @Override
    public Path m_7864_(BlockPos target, int accuracy) {
        pathToPosition = target;
        return super.m_7864_(target, accuracy);
    }

    @Override
    public Path m_6570_(Entity e, int accuracy) {
        pathToPosition = e.m_20183_();
        return super.m_6570_(e, accuracy);
    }

    @Override
    public boolean m_26517_(Entity e, double speed) {
        Path p = m_6570_(e, 0);
        if (p != null) return m_26536_(p, speed);
        pathToPosition = e.m_20183_();
        f_26497_ = speed;
        return true;
    }

    @Override
    public void m_7638_() {
        if (!m_26571_()) {
            super.m_7638_();
        } else if (pathToPosition != null) {
            // Vanilla uses the mob's own width, not at least 1, and measures to the block's
            // centre, 0.5 up; a 0.7-wide mob stops within 0.7 there, within 1.0 here.
            double w = Math.max(f_26494_.m_20205_(), 1.0F);
            double dx = pathToPosition.m_123341_() + 0.5 - f_26494_.m_20185_();
            double dz = pathToPosition.m_123343_() + 0.5 - f_26494_.m_20189_();
            double dy = pathToPosition.m_123342_() - f_26494_.m_20186_();
            if (dx * dx + dy * dy + dz * dz < w * w || (f_26494_.m_20186_() > pathToPosition.m_123342_() && dx * dx + dz * dz < w * w)) {
                pathToPosition = null;
            } else {
                f_26494_.m_21566_().m_6849_(pathToPosition.m_123341_(), pathToPosition.m_123342_(), pathToPosition.m_123343_(), f_26497_);
            }
        }
    }
}
