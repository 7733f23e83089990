// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Hurts what it hits by its speed times 2 (rounded up) and is gone; sticks in a block it hits. */
public abstract class AbstractArrow extends Projectile {
    private boolean inGround;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    @Override protected float gravity() { return 0.05F; }

    @Override
    public void m_8119_() {
        if (inGround) {
            if (f_19797_ > 1200) m_146870_();
            return;
        }
        super.m_8119_();
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        int damage = (int) Math.ceil(Math.max(m_20184_().m_82553_() * 2.0, 0));
        result.m_82443_().m_6469_(DamageSource.m_19346_(this, m_37282_() == null ? this : m_37282_()), damage);
        m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        Vec3 at = result.m_82450_();
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        m_20256_(Vec3.f_82478_);
        inGround = true;
    }
}
