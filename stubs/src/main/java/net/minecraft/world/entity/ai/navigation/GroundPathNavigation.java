// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    @Override
    protected PathFinder m_5532_(int maxVisitedNodes) {
        this.f_26508_ = new WalkNodeEvaluator();
        this.f_26508_.m_77351_(true);
        return new PathFinder(this.f_26508_, maxVisitedNodes);
    }

    /** A target in the air is moved down to the ground below it, one inside a block up to the air above. */
    @Override
    public Path m_7864_(BlockPos target, int accuracy) {
        BlockPos p = target;
        if (f_26495_.m_8055_(p).m_60795_()) {
            while (p.m_123342_() > f_26495_.m_141937_() && f_26495_.m_8055_(p.m_7495_()).m_60795_()) p = p.m_7495_();
        } else {
            while (p.m_123342_() < f_26495_.m_151558_() && !f_26495_.m_8055_(p).m_60795_()) p = p.m_7494_();
        }
        return super.m_7864_(p, accuracy);
    }
}
