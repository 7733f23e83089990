// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity {
    private static int nextId = 1;

    public Level f_19853_;
    public double f_19854_, f_19855_, f_19856_;
    public float f_19859_, f_19860_;
    public boolean f_19862_;
    public boolean f_19863_;
    public int f_19797_;
    public final RandomSource f_19796_;
    public boolean f_19812_;
    public float f_19793_ = 0.6F;
    public boolean f_19794_;

    private final EntityType<?> type;
    private int id;
    private UUID uuid;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    private boolean onGround;
    private boolean removed;
    private boolean invulnerable;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;
    protected boolean wasInWater;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.f_19853_ = level;
        // a client-side copy takes the server's id (setId), so it draws none from the counter
        this.id = level != null && level.f_46443_ ? 0 : nextId++;
        // Seeded from the level and the id, so runs repeat, while Minecraft gives each entity an
        // unseeded random.
        this.f_19796_ = new RandomSource(level == null ? id : level.seedFor(id));
        this.uuid = new UUID(f_19796_.m_188505_(), f_19796_.m_188505_());
        m_6034_(0, 0, 0);
    }

    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public String m_20149_() { return uuid.toString(); }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public Component m_7755_() { return Component.m_237113_(type.displayName()); }
    /** Forge: data kept with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20227_(double scale) { return y + m_20206_() * scale; }
    public double m_20188_() { return y + m_20192_(); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public Vec3 m_20318_(float pt) {
        return new Vec3(f_19854_ + (x - f_19854_) * pt, f_19855_ + (y - f_19855_) * pt, f_19856_ + (z - f_19856_) * pt);
    }
    public BlockPos m_20183_() { return new BlockPos(x, y, z); }
    public AABB m_20191_() { return bb; }
    public float m_20205_() { return type.width(this); }
    public float m_20206_() { return type.height(this); }
    public float m_20192_() { return m_20206_() * 0.85F; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    /**
     * Takes any value, while Minecraft ignores a rotation that is not finite.
     */
    public void m_146922_(float r) { yRot = r; }
    public void m_146926_(float r) { xRot = r; }
    public void m_5616_(float r) { }
    public void m_5618_(float r) { }
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
    /**
     * Ignores pt and uses the current rotation, while Minecraft blends from the previous rotation
     * unless pt is 1.
     */
    public Vec3 m_20252_(float pt) {
        double yr = Math.toRadians(yRot), xr = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yr) * Math.cos(xr), -Math.sin(xr), Math.cos(yr) * Math.cos(xr));
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        double w = m_20205_() / 2.0;
        this.bb = new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }
    /** Refits the box after a size change (baby flag). */
    public void m_6210_() { m_6034_(x, y, z); }
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        yRot = yaw; xRot = pitch;
        f_19859_ = yaw; f_19860_ = pitch;
    }
    public void setOldPosAndRot() {
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
    }

    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public double m_20275_(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean g) { onGround = g; }
    public boolean m_20069_() { return wasInWater; }
    public boolean m_20147_() { return invulnerable; }
    public boolean m_5833_() { return false; }
    public boolean m_6084_() { return !removed; }
    public boolean m_213877_() { return removed; }
    public void m_146870_() { m_142687_(); }
    /**
     * Takes no removal reason and always dismounts, while Minecraft dismounts the entity itself
     * only for a reason that destroys it.
     */
    public void m_142687_() {
        removed = true;
        m_20153_();
        for (Entity p : new ArrayList<>(passengers)) p.m_8127_();
    }
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public void m_7822_(byte id) { }

    // ---- riding ----
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public List<Entity> m_20197_() { return passengers; }
    public Entity m_20202_() { return vehicle; }
    /**
     * Rejects v only when v rides this entity directly, while Minecraft walks v's whole vehicle
     * chain and also asks canRide and canAddPassenger.
     */
    public boolean m_20329_(Entity v) {
        if (v == this || v == vehicle || v.vehicle == this) return false;
        if (vehicle != null) m_8127_();
        vehicle = v;
        v.passengers.add(this);
        return true;
    }
    public void m_8127_() { m_20153_(); }
    public void m_20153_() {
        if (vehicle != null) {
            Entity v = vehicle;
            vehicle = null;
            v.passengers.remove(this);
        }
    }
    public double m_6048_() { return m_20206_() * 0.75; }
    public double m_6049_() { return 0.0; }
    public void m_6083_() {
        m_20256_(Vec3.f_82478_);
        m_8119_();
        if (m_20159_()) m_20202_().m_7332_(this);
    }
    public void m_7332_(Entity passenger) {
        if (!m_20363_(passenger)) return;
        passenger.m_6034_(x, y + m_6048_() + passenger.m_6049_(), z);
    }
    public boolean m_20363_(Entity passenger) { return passengers.contains(passenger); }

    // ---- ticking and movement ----
    public void m_8119_() { m_6075_(); }
    /**
     * Only sets the water flag, from the fluid at the block position, while Minecraft's base tick
     * also handles fire, lava and portals and tests for water over the bounding box.
     */
    public void m_6075_() {
        wasInWater = f_19853_ != null && !f_19853_.m_6425_(m_20183_()).m_76178_()
                && f_19853_.m_8055_(m_20183_()).m_60819_().m_205070_(net.minecraft.tags.FluidTags.f_13131_);
    }

    /**
     * Ignores the mover type, which Minecraft uses to limit piston pushes.
     */
    public void m_6478_(MoverType type, Vec3 motion) {
        if (f_19794_) {
            m_6034_(x + motion.f_82479_, y + motion.f_82480_, z + motion.f_82481_);
            return;
        }
        Vec3 moved = collide(motion);
        m_6034_(x + moved.f_82479_, y + moved.f_82480_, z + moved.f_82481_);
        boolean xHit = !Mth_equal(motion.f_82479_, moved.f_82479_);
        boolean zHit = !Mth_equal(motion.f_82481_, moved.f_82481_);
        f_19862_ = xHit || zHit;
        f_19863_ = motion.f_82480_ != moved.f_82480_;
        onGround = f_19863_ && motion.f_82480_ < 0;
        Vec3 dm = deltaMovement;
        deltaMovement = new Vec3(xHit ? 0 : dm.f_82479_, f_19863_ ? 0 : dm.f_82480_, zHit ? 0 : dm.f_82481_);
    }

    private static boolean Mth_equal(double a, double b) { return Math.abs(a - b) < 1.0E-5; }

    private List<AABB> collisionBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        int x0 = Mth.m_14107_(area.f_82288_) - 1, x1 = Mth.m_14107_(area.f_82291_) + 1;
        int y0 = Mth.m_14107_(area.f_82289_) - 1, y1 = Mth.m_14107_(area.f_82292_) + 1;
        int z0 = Mth.m_14107_(area.f_82290_) - 1, z1 = Mth.m_14107_(area.f_82293_) + 1;
        for (int bx = x0; bx <= x1; bx++)
            for (int by = y0; by <= y1; by++)
                for (int bz = z0; bz <= z1; bz++) {
                    BlockPos p = new BlockPos(bx, by, bz);
                    BlockState s = f_19853_.m_8055_(p);
                    VoxelShape shape = s.m_60812_(f_19853_, p);
                    if (shape.m_83281_()) continue;
                    // Takes the shape's overall bounds as one box, so a stair blocks like a full
                    // cube, unlike Minecraft, which collides with the shape's own boxes.
                    AABB b = shape.m_83215_().m_82386_(bx, by, bz);
                    if (b.m_82381_(area)) out.add(b);
                }
        return out;
    }

    private Vec3 collide(Vec3 motion) {
        AABB box = bb;
        // Gathers block shapes only, while Minecraft also collides with the world border and with
        // entities such as boats.
        List<AABB> boxes = collisionBoxes(box.m_82369_(motion).m_82400_(1.0E-7));
        Vec3 v = sweep(box, motion, boxes);
        boolean hitX = v.f_82479_ != motion.f_82479_, hitZ = v.f_82481_ != motion.f_82481_;
        boolean grounded = onGround || (motion.f_82480_ != v.f_82480_ && motion.f_82480_ < 0);
        if (f_19793_ > 0 && grounded && (hitX || hitZ)) {
            Vec3 up = new Vec3(motion.f_82479_, f_19793_, motion.f_82481_);
            List<AABB> stepBoxes = collisionBoxes(box.m_82369_(up).m_82400_(1.0E-7));
            Vec3 stepped = sweep(box, up, stepBoxes);
            AABB after = box.m_82386_(stepped.f_82479_, stepped.f_82480_, stepped.f_82481_);
            double down = sweepAxis(after, 1, -stepped.f_82480_ + motion.f_82480_, stepBoxes);
            stepped = new Vec3(stepped.f_82479_, stepped.f_82480_ + down, stepped.f_82481_);
            if (stepped.m_165924_() > v.m_165924_() + 1.0E-7) return stepped;
        }
        return v;
    }

    private static Vec3 sweep(AABB box, Vec3 m, List<AABB> boxes) {
        double dy = sweepAxis(box, 1, m.f_82480_, boxes);
        box = box.m_82386_(0, dy, 0);
        boolean xFirst = Math.abs(m.f_82479_) >= Math.abs(m.f_82481_);
        double dx, dz;
        if (xFirst) {
            dx = sweepAxis(box, 0, m.f_82479_, boxes);
            box = box.m_82386_(dx, 0, 0);
            dz = sweepAxis(box, 2, m.f_82481_, boxes);
        } else {
            dz = sweepAxis(box, 2, m.f_82481_, boxes);
            box = box.m_82386_(0, 0, dz);
            dx = sweepAxis(box, 0, m.f_82479_, boxes);
        }
        return new Vec3(dx, dy, dz);
    }

    private static double sweepAxis(AABB box, int axis, double d, List<AABB> boxes) {
        if (d == 0) return 0;
        for (AABB b : boxes) {
            if (axis != 0 && (b.f_82291_ <= box.f_82288_ || b.f_82288_ >= box.f_82291_)) continue;
            if (axis != 1 && (b.f_82292_ <= box.f_82289_ || b.f_82289_ >= box.f_82292_)) continue;
            if (axis != 2 && (b.f_82293_ <= box.f_82290_ || b.f_82290_ >= box.f_82293_)) continue;
            double bMin = axis == 0 ? b.f_82288_ : axis == 1 ? b.f_82289_ : b.f_82290_;
            double bMax = axis == 0 ? b.f_82291_ : axis == 1 ? b.f_82292_ : b.f_82293_;
            double min = axis == 0 ? box.f_82288_ : axis == 1 ? box.f_82289_ : box.f_82290_;
            double max = axis == 0 ? box.f_82291_ : axis == 1 ? box.f_82292_ : box.f_82293_;
            if (d > 0 && bMin >= max - 1.0E-7) d = Math.min(d, bMin - max);
            else if (d < 0 && bMax <= min + 1.0E-7) d = Math.max(d, bMax - min);
        }
        return d;
    }

    public int m_6056_() { return 3; }

    @Override public String toString() {
        return String.format(java.util.Locale.ROOT, "%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]",
                getClass().getSimpleName(), m_7755_().getString(), id, x, y, z);
    }
}
