/*
 * Lets dodge-capable mobs sidestep incoming projectiles. Every other tick, tick scans projectiles
 * within 16 blocks and simulates each path relative to the mob. It keeps the earliest close pass
 * that is neither shielded by blocks nor already judged. It then picks the side away from the
 * flight line, checks footing, and records a cooldown and a per-projectile history entry in the
 * mob's persistent NBT. With a 75% chance it then applies a sideways push, and static counters
 * tally the outcomes across all mobs.
 */
package com.dravinor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 弹射物闪避：闪避型怪预判附近弹射物的轨迹，判定将命中时按概率向侧面躲开。
 */
public final class ProjectileDodge {

    /** 扫描弹射物的范围（格）。 */
    private static final double RANGE = 16.0;
    /** 弹道模拟步数（取最近点）。 */
    private static final int HORIZON = 16;
    /** 模拟最近点距离不超过此值视为"将命中我"。 */
    private static final double HIT_RADIUS = 1.3;
    /** 命中判定通过后的真正闪避概率。 */
    private static final double DODGE_CHANCE = 0.75;

    /** 闪避侧向冲量（格/tick）。 */
    private static final double IMPULSE = 0.6;
    /** 两次闪避判定之间的冷却（游戏刻）。 */
    private static final long COOLDOWN = 12;
    /** 单枚弹射物判定记录的保留时长（游戏刻）。 */
    private static final long ROLL_MEMORY = 40L;
    /** 判定记录最多保留的条数。 */
    private static final int MAX_ROLL_HISTORY = 8;

    /** ---- 统计 ---- */
    private static long STAT_SCANS;
    private static long STAT_THREATS;
    private static long STAT_DODGES;
    private static long STAT_FAILS;

    /**
     * The counters are static and shared by every mob, and they keep growing until resetStats is
     * called.
     */
    public static String statsLine() {
        return "§7弹射物闪避：扫描=" + STAT_SCANS + " 判定命中=" + STAT_THREATS
                + " 躲开=" + STAT_DODGES + " 没反应=" + STAT_FAILS;
    }

    public static void resetStats() {
        STAT_SCANS = 0;
        STAT_THREATS = 0;
        STAT_DODGES = 0;
        STAT_FAILS = 0;
    }

    private ProjectileDodge() {}

    public static void tick(Mob mob) {
        // 每 2 tick 扫描一次，按实体 id 错开相位
        if (mob.f_19797_ % 2 != (mob.m_19879_() & 1)) return;
        // 非闪避型怪不扫描
        if (!DraviNor.isDodgeMob(mob)) return;
        CompoundTag pd = mob.getPersistentData();
        long now = mob.f_19853_.m_46467_();
        // 闪避判定冷却
        if (now - pd.m_128454_("smDodgeCd") < COOLDOWN) return;
        Vec3 center = mob.m_20182_().m_82520_(0, mob.m_20206_() * 0.5, 0);
        Vec3 mv = mob.m_20184_();
        Vec3 mobVel = new Vec3(mv.f_82479_, 0, mv.f_82481_);
        STAT_SCANS++;

        // 威胁识别：取最早命中的一枚迎面来的弹射物。
        Projectile threat = null;
        double bestT = Double.MAX_VALUE;
        for (Projectile p : mob.f_19853_.m_6443_(Projectile.class,
                mob.m_20191_().m_82400_(RANGE), pr -> pr.m_6084_() && pr.m_37282_() != mob)) {
            Vec3 vel = p.m_20184_();
            // A squared speed under 0.0004 means less than 0.02 blocks per tick.
            if (vel.m_82556_() < 0.0004) continue;                            // 几乎没在飞
            Vec3 rel0 = center.m_82546_(p.m_20182_());// 弹→生物
            // A non-positive dot product of the offset to the mob and the relative velocity means
            // the projectile is not closing in.
            if (rel0.m_82526_(vel.m_82546_(mobVel)) <= 0) continue;           // 正背离/横向擦肩
            double t = simulateClosestHitTime(p, rel0, vel, mobVel);          // -1 = 模拟最近点不会命中我
            if (t <= 0) continue;
            if (alreadyRolled(pd, p.m_19879_(), now)) continue;               // 每枚只判一次
            // 被地形挡住的弹不闪
            if (pathBlocked(mob, p, center)) continue;
            if (t < bestT) { bestT = t; threat = p; }
        }
        if (threat == null) return;
        STAT_THREATS++;

        // 闪避方向：弹丸飞行方向的侧向（mob 在它的左/右侧决定往哪躲）
        Vec3 pv = threat.m_20184_();
        // Rotating the horizontal velocity 90 degrees gives the sideways axis; a nearly vertical
        // projectile yields almost zero and is skipped.
        Vec3 perp = new Vec3(-pv.f_82481_, 0, pv.f_82479_);
        if (perp.m_82556_() < 1.0E-4) return;
        perp = perp.m_82541_();
        Vec3 relToThreat = center.m_82546_(threat.m_20182_());
        // The sign picks the side of the flight line the mob already stands on. If both sides are
        // unsafe, nothing is recorded, so a later scan can retry.
        double sign = relToThreat.m_82526_(perp) >= 0 ? 1 : -1;
        if (!sideSafe(mob, perp.f_82479_ * sign, perp.f_82481_ * sign)) {
            if (!sideSafe(mob, perp.f_82479_ * -sign, perp.f_82481_ * -sign)) return;
            sign = -sign;
        }

        // 记下冷却与判定记录，再按概率决定是否真的躲开
        pd.m_128356_("smDodgeCd", now);
        recordRolled(pd, threat.m_19879_(), now);
        if (mob.m_217043_().m_188500_() >= DODGE_CHANCE) { STAT_FAILS++; return; }  // 没反应
        STAT_DODGES++;
        Vec3 side = perp.m_82490_(IMPULSE * sign);
        Vec3 dv = mob.m_20184_();
        // The new horizontal velocity is the 0.6 side impulse plus 20% of the current horizontal
        // motion, and vertical motion is kept.
        mob.m_20334_(side.f_82479_ + dv.f_82479_ * 0.2, dv.f_82480_, side.f_82481_ + dv.f_82481_ * 0.2);
        mob.f_19812_ = true;
        // 记录闪避时刻
        pd.m_128356_("smDodgeAt", now);

        if (mob.f_19853_ instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123796_, mob.m_20185_(), mob.m_20186_() + 0.15, mob.m_20189_(),
                    8, 0.28, 0.06, 0.28, 0.02);
        }
    }

    /**
     * 模拟弹射物相对 mob 的轨迹（阻力 + 重力，分箭矢/火球/其他三档），
     * 返回距离最近的那一步；最近距离超过 HIT_RADIUS 时返回 -1。
     */
    private static double simulateClosestHitTime(Projectile p, Vec3 rel0, Vec3 vel0, Vec3 mobVel) {
        // Arrows use drag 0.99 and gravity 0.05, hurting projectiles use drag 0.95 with no
        // gravity, and all others use 0.99 and 0.03.
        double drag = 0.99;
        double gravity = 0.03;
        if (p instanceof AbstractArrow) gravity = 0.05;
        else if (p instanceof AbstractHurtingProjectile) { drag = 0.95; gravity = 0.0; }

        Vec3 rel = rel0, vel = vel0;
        double bestDistSq = Double.MAX_VALUE;
        int bestTick = -1;
        for (int i = 1; i <= HORIZON; i++) {
            vel = vel.m_82490_(drag);
            // rel is mob minus projectile. Take a gravity-free projectile 8 blocks away flying
            // straight at a still mob at 1 block per tick: it is 0.38 short after step 10 and 0.19
            // past after step 11, so 11 is returned.
            rel = rel.m_82546_(vel.m_82546_(mobVel));
            vel = new Vec3(vel.f_82479_, vel.f_82480_ - gravity, vel.f_82481_);
            double d2 = rel.m_82556_();
            if (d2 < bestDistSq) { bestDistSq = d2; bestTick = i; }
        }
        return bestDistSq <= HIT_RADIUS * HIT_RADIUS ? bestTick : -1;
    }

    /** 弹射物到 mob 中心之间是否被方块遮挡。 */
    private static boolean pathBlocked(Mob mob, Projectile p, Vec3 center) {
        Vec3 from = p.m_20182_();
        if (from.m_82554_(center) < 3.0) return false;
        // 投掷物只检测离 mob 2.5 格以内的一段
        if (p instanceof ThrowableProjectile) from = center.m_82549_(from.m_82546_(center).m_82541_().m_82490_(2.5));
        // Other projectiles are traced from their own position, and any block collision on the way
        // counts as blocked.
        BlockHitResult hit = mob.f_19853_.m_45547_(new ClipContext(from, center,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        return hit.m_6662_() != HitResult.Type.MISS;
    }

    /** 侧向落脚点是否安全：非危险方块、脚下与头顶无碰撞、下方不是深坑。 */
    private static boolean sideSafe(Mob mob, double dx, double dz) {
        net.minecraft.world.level.Level level = mob.f_19853_;
        int by = net.minecraft.util.Mth.m_14107_(mob.m_20186_());
        // dx and dz are a unit direction times the sign, so the probed block lies 1.2 blocks to
        // that side at foot level.
        BlockPos pos = new BlockPos(net.minecraft.util.Mth.m_14107_(mob.m_20185_() + dx * 1.2), by,
                net.minecraft.util.Mth.m_14107_(mob.m_20189_() + dz * 1.2));
        BlockState feet = level.m_8055_(pos);
        // A fixed set of seven block types at the landing spot is rejected outright.
        if (feet.m_60734_() == Blocks.f_49991_ || feet.m_60734_() == Blocks.f_50083_
                || feet.m_60734_() == Blocks.f_50084_ || feet.m_60734_() == Blocks.f_50128_
                || feet.m_60734_() == Blocks.f_50685_ || feet.m_60734_() == Blocks.f_50450_
                || feet.m_60734_() == Blocks.f_152499_) return false;
        if (!feet.m_60812_(level, pos).m_83281_()) return false;           // 落脚处有碰撞
        BlockPos above = pos.m_7494_();
        if (!level.m_8055_(above).m_60812_(level, above).m_83281_()) return false; // 头顶被占
        // Over an air gap, air at all three levels 2 to 4 below rejects the spot, while anything
        // non-air in that range allows it.
        if (level.m_8055_(pos.m_7495_()).m_60795_()) {
            int drop = 0;
            for (int dy = 2; dy <= 4; dy++) {
                if (level.m_8055_(pos.m_6625_(dy)).m_60795_()) drop++;
            }
            if (drop >= 3) return false;
        }
        return true;
    }

    /** 这枚弹射物是否已判过且记录尚未过期。 */
    private static boolean alreadyRolled(CompoundTag pd, int projectileId, long now) {
        for (long e : pd.m_128467_("smDodgeHist")) {
            // Each entry packs the projectile id into the high 32 bits and its expiry game time
            // into the low 32 bits.
            if ((int) (e >>> 32) == projectileId && (e & 0xFFFFFFFFL) > now) return true;
        }
        return false;
    }

    /** 记下这枚弹的判定，ROLL_MEMORY 刻后过期；写入时顺带丢掉已过期的条目。 */
    private static void recordRolled(CompoundTag pd, int projectileId, long now) {
        long[] old = pd.m_128467_("smDodgeHist");
        // The array holds at most 8 entries and reserves its last slot for the new one, so with 8
        // live entries only the first 7 survive.
        long[] out = new long[Math.min(MAX_ROLL_HISTORY, old.length + 1)];
        int n = 0;
        for (long e : old) {
            if ((e & 0xFFFFFFFFL) > now && n < out.length - 1) out[n++] = e;
        }
        // The new record expires 40 ticks from now, and copyOf trims slots left empty by expired
        // entries.
        out[n++] = ((long) projectileId << 32) | ((now + ROLL_MEMORY) & 0xFFFFFFFFL);
        pd.m_128388_("smDodgeHist", java.util.Arrays.copyOf(out, n));
    }
}
