// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A projectile with an owner. Each tick it ray-tests blocks and entities along its motion
 * (skipping the owner while still inside it), calls onHit, moves by the motion onHit leaves (an
 * arrow stuck in a block stays), then drag and gravity apply.
 */
public abstract class Projectile extends Entity {
    private Entity owner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public Entity m_37282_() { return owner; }
    public void m_5602_(Entity owner) { this.owner = owner; }

    protected float gravity() { return 0.03F; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!leftOwner) leftOwner = owner == null || !owner.m_20191_().m_82381_(m_20191_().m_82400_(1.0));
        Vec3 motion = m_20184_();
        if (!f_19853_.f_46443_) {
            HitResult hit = hitTest(motion);
            if (hit != null) {
                m_6532_(hit);
                if (m_213877_()) return;
                motion = m_20184_();
            }
        }
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        // Drag is always 0.99 here, with no check for water, where vanilla throwables and arrows
        // slow down harder.
        m_20256_(motion.m_82490_(0.99).m_82520_(0, -gravity(), 0));
    }

    private HitResult hitTest(Vec3 motion) {
        Vec3 from = m_20182_(), to = from.m_82549_(motion);
        BlockHitResult block = f_19853_.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.m_6662_() != HitResult.Type.MISS) to = block.m_82450_();
        Entity best = null;
        double bestD = Double.MAX_VALUE;
        Vec3 bestAt = null;
        AABB sweep = m_20191_().m_82369_(to.m_82546_(from)).m_82400_(1.0);
        for (Entity e : f_19853_.m_6443_(Entity.class, sweep, e -> e != this && m_5603_(e))) {
            var at = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (at.isPresent() && from.m_82557_(at.get()) < bestD) {
                bestD = from.m_82557_(at.get());
                best = e;
                bestAt = at.get();
            }
        }
        if (best != null) return new EntityHitResult(best, bestAt);
        return block.m_6662_() == HitResult.Type.MISS ? null : block;
    }

    protected boolean m_5603_(Entity e) {
        // Projectiles and items are ruled out by type. Vanilla instead asks isPickable and skips
        // spectators, so its projectiles can hit pickable ones such as fireballs.
        if (!e.m_6084_() || e instanceof Projectile || e instanceof net.minecraft.world.entity.item.ItemEntity) return false;
        return leftOwner || e != owner;
    }

    protected void m_6532_(HitResult result) {
        if (result.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) result);
        else if (result.m_6662_() == HitResult.Type.BLOCK) m_8060_((BlockHitResult) result);
    }

    protected void m_5790_(EntityHitResult result) { }
    /**
     * Empty here, while vanilla's onHitBlock also passes the hit to the struck block state's
     * onProjectileHit.
     */
    protected void m_8060_(BlockHitResult result) { }

}
