// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> f_26048_;
    protected final int f_26049_;
    protected LivingEntity f_26050_;
    protected TargetingConditions f_26051_;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee) {
        super(mob, mustSee);
        this.f_26048_ = targetType;
        // Vanilla halves this with reducedTickDelay, rounding up, so 10 gives 5.
        this.f_26049_ = randomInterval;
        this.f_26051_ = TargetingConditions.m_148352_().m_26883_(m_7623_());
        if (!mustSee) f_26051_.m_148355_();
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (f_26049_ > 0 && f_26135_.m_217043_().m_188503_(f_26049_) != 0) return false;
        m_26073_();
        return f_26050_ != null;
    }

    /** findTarget: the nearest entity of the target type that the conditions accept. */
    protected void m_26073_() {
        f_26051_.m_26883_(m_7623_());
        double range = m_7623_();
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        Iterable<? extends LivingEntity> candidates = Player.class.isAssignableFrom(f_26048_)
                ? f_26135_.f_19853_.m_6907_()
                : f_26135_.f_19853_.m_6443_(f_26048_, f_26135_.m_20191_().m_82377_(range, 4.0, range), e -> true);
        for (LivingEntity e : candidates) {
            if (!f_26048_.isInstance(e) || !f_26051_.m_26885_(f_26135_, e)) continue;
            // Vanilla measures from the mob's eye height to the candidate's feet; this stub
            // measures from the mob's feet to the candidate's eyes.
            double d = f_26135_.m_20275_(e.m_20185_(), e.m_20188_(), e.m_20189_());
            if (d < bestD) { bestD = d; best = e; }
        }
        f_26050_ = best;
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(f_26050_);
        super.m_8056_();
    }
}
