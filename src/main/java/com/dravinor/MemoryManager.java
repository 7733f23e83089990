/*
 * Keeps a mob's remembered target positions in DigState and mirrors them into the mob's persistent
 * NBT. There are four stores: a main memory point, a newest-first backup stack, a
 * first-in-first-out target backlog and an origin point. The push methods copy the current main
 * memory into the stack or the backlog, and clearVisitedAt drops entries near a spot the mob has
 * reached. When the main memory is empty, restoreNextMemory refills it from the stack first, then
 * the backlog, then the origin. Each stack or backlog candidate must pass the dimension, give-up,
 * age and not-yet-arrived checks in validRestorePoint.
 */
package com.dravinor;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** 记忆栈 / 目标备份队列 / NBT 持久化 / 抵达判定。 */
final class MemoryManager {
    private MemoryManager() {}

    // ----------------- 记忆回退栈 -----------------
    static void pushMemBackup(Mob mob, DigState st) {
        int depth = DraviNor.CFG_MEMORY_BACKUP_DEPTH;
        // A depth of zero or less disables the stack, and without a main memory there is nothing
        // to copy.
        if (depth <= 0 || !st.hasMemory) return;
        for (DigState.MemPoint p : st.backups) {
            double dx = p.x - st.lastX, dy = p.y - st.lastY, dz = p.z - st.lastZ;
            // Any existing entry closer than 4 blocks (squared distance under 16) cancels the
            // push, so one spot is not stacked twice.
            if (dx * dx + dy * dy + dz * dz < 16.0) return;
        }
        // Newest entries go to the front and the oldest fall off the back; with depth 3, a fourth
        // push discards the first one pushed.
        st.backups.addFirst(new DigState.MemPoint(st.lastX, st.lastY, st.lastZ, st.lastSeenTicks, st.lastTgtUuid, st.lastDim));
        while (st.backups.size() > depth) st.backups.removeLast();
        persistMemBackups(mob, st);
    }
    static void persistMemBackups(Mob mob, DigState st) {
        CompoundTag pd = mob.getPersistentData();
        ListTag list = new ListTag();
        // The floor of 1 keeps the window positive even when the configured memory time is zero or
        // negative.
        int limit = Math.max(1, DraviNor.CFG_DIGGING_MEMORY_TICKS);
        for (DigState.MemPoint p : st.backups) {
            // Left is the remaining lifetime: with limit 1200, mob tick 1500 and seenTicks 1000 it
            // is 700. Expired points and points stamped ahead of the mob's tick (left above limit)
            // are left out of the saved list but remain in memory.
            int left = limit - (mob.f_19797_ - p.seenTicks);
            if (left <= 0 || left > limit) continue;
            CompoundTag c = new CompoundTag();
            c.m_128347_("X", p.x); c.m_128347_("Y", p.y); c.m_128347_("Z", p.z);
            c.m_128359_("Uuid", p.uuid == null ? "" : p.uuid); c.m_128359_("Dim", p.dim == null ? "" : p.dim);
            c.m_128405_("Left", left);
            list.add(c);
        }
        pd.m_128365_("smMemStack", list);
    }

    // ----------------- 目标备份队列 -----------------
    static void pushTargetBacklog(Mob mob, DigState st) {
        int depth = DraviNor.CFG_MEMORY_TARGET_BACKLOG_DEPTH;
        if (depth <= 0 || !st.hasMemory) return;
        for (DigState.MemPoint p : st.targetQueue) {
            double dx = p.x - st.lastX, dy = p.y - st.lastY, dz = p.z - st.lastZ;
            if (dx * dx + dy * dy + dz * dz < 16.0) return;
        }
        // Unlike the stack, new entries join at the back and overflow removes the oldest from the
        // front.
        st.targetQueue.addLast(new DigState.MemPoint(st.lastX, st.lastY, st.lastZ, st.lastSeenTicks, st.lastTgtUuid, st.lastDim));
        while (st.targetQueue.size() > depth) st.targetQueue.removeFirst();
        persistTargetBacklog(mob, st);
    }
    static void persistTargetBacklog(Mob mob, DigState st) {
        CompoundTag pd = mob.getPersistentData();
        ListTag list = new ListTag();
        int limit = Math.max(1, DraviNor.CFG_DIGGING_MEMORY_TICKS);
        for (DigState.MemPoint p : st.targetQueue) {
            int left = limit - (mob.f_19797_ - p.seenTicks);
            if (left <= 0 || left > limit) continue;
            CompoundTag c = new CompoundTag();
            c.m_128347_("X", p.x); c.m_128347_("Y", p.y); c.m_128347_("Z", p.z);
            c.m_128359_("Uuid", p.uuid == null ? "" : p.uuid); c.m_128359_("Dim", p.dim == null ? "" : p.dim);
            c.m_128405_("Left", left);
            list.add(c);
        }
        pd.m_128365_("smTargetQ", list);
    }
    /** 清掉该点附近（4 格内）的记忆栈与目标队列条目。 */
    static void clearVisitedAt(Mob mob, DigState st, double x, double y, double z) {
        // This radius test is inclusive (<= 16), while the push checks use a strict < 16.
        st.backups.removeIf(p -> { double dx = p.x - x, dy = p.y - y, dz = p.z - z; return dx * dx + dy * dy + dz * dz <= 16.0; });
        st.targetQueue.removeIf(p -> { double dx = p.x - x, dy = p.y - y, dz = p.z - z; return dx * dx + dy * dy + dz * dz <= 16.0; });
        persistMemBackups(mob, st);
        persistTargetBacklog(mob, st);
    }

    // ----------------- 主记忆 / 起点 -> NBT -----------------
    static void persistMainMemory(Mob mob, DigState st, boolean force) {
        // Unforced saves run at most once per 5 mob ticks; the origin restore passes force so its
        // state is written at once.
        if (!force && mob.f_19797_ - st.lastMemPersistTick < 5) return;
        st.lastMemPersistTick = mob.f_19797_;
        CompoundTag pd = mob.getPersistentData();
        pd.m_128379_("smHasMem", true);
        pd.m_128347_("smMemX", st.lastX); pd.m_128347_("smMemY", st.lastY); pd.m_128347_("smMemZ", st.lastZ);
        pd.m_128359_("smMemSrc", st.memSrc == null ? "" : st.memSrc);
        pd.m_128359_("smMemUuid", st.lastTgtUuid == null ? "" : st.lastTgtUuid); pd.m_128359_("smMemDim", st.lastDim == null ? "" : st.lastDim);
        // Origin keys are only rewritten while an origin exists; otherwise older keys stay and
        // this flag marks them unused.
        pd.m_128379_("smOrigHas", st.originHas);
        if (st.originHas) {
            pd.m_128347_("smOrigX", st.originX); pd.m_128347_("smOrigY", st.originY); pd.m_128347_("smOrigZ", st.originZ);
            pd.m_128359_("smOrigUuid", st.originUuid == null ? "" : st.originUuid);
            pd.m_128359_("smOrigDim", st.originDim == null ? "" : st.originDim);
            int lim = Math.max(1, DraviNor.CFG_DIGGING_MEMORY_TICKS);
            // Saved as remaining ticks clamped at 0, so an expired origin stores 0.
            pd.m_128405_("smOrigLeft", Math.max(0, lim - (mob.f_19797_ - st.originSeenTicks)));
        }
    }
    /**
     * Only the flag is reset; the coordinate and id keys remain in the tag.
     */
    static void clearPersistedMainMemory(Mob mob) { mob.getPersistentData().m_128379_("smHasMem", false); }

    // ----------------- 视线 / 抵达 -----------------
    static boolean hasSightTo(Mob mob, double x, double y, double z) {
        Vec3 eye = mob.m_146892_();
        Vec3 to = new Vec3(x, y, z);
        // The ray runs from eye height and tests block collision shapes, ignoring fluids.
        BlockHitResult hit = mob.f_19853_.m_45547_(new ClipContext(eye, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, mob));
        if (hit.m_6662_() == HitResult.Type.MISS) return true;
        BlockPos hitPos = hit.m_82425_();
        BlockPos targetPos = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        // A blocked ray still counts as sight only when it stopped in the very block containing
        // the point and that block's collision shape is empty.
        if (!hitPos.equals(targetPos)) return false;
        return mob.f_19853_.m_8055_(targetPos).m_60812_(mob.f_19853_, targetPos).m_83281_();
    }
    static boolean arrivalSight(Mob mob, DigState st, double x, double y, double z) {
        // Raycasts only on even mob ticks and reuses the cached result on odd ones, so the answer
        // can lag by one tick.
        if ((mob.f_19797_ & 1) == 0) st.lastSightOk = hasSightTo(mob, x, y, z);
        return st.lastSightOk;
    }

    static boolean arrivedAt(Mob mob, double x, double y, double z) {
        AABB bb = mob.m_20191_();
        // Each delta is the gap from the point to the nearest point of the bounding box, and is
        // zero on an axis where the point lies within the box.
        double dx = x - Mth.m_14008_(x, bb.f_82288_, bb.f_82291_);
        double dy = y - Mth.m_14008_(y, bb.f_82289_, bb.f_82292_);
        double dz = z - Mth.m_14008_(z, bb.f_82290_, bb.f_82293_);
        // Being within 1.2 blocks of the box (1.2 squared is 1.44) always counts as arrival. A
        // point 1.0 beyond the box in x and 0.5 above it gives 1.25 and passes.
        if (dx * dx + dy * dy + dz * dz <= 1.44) return true;
        double rxz = DraviNor.CFG_MEMORY_ARRIVE_RADIUS_XZ;
        double ry = DraviNor.CFG_MEMORY_ARRIVE_RADIUS_Y;
        if (Math.abs(dx) > rxz || Math.abs(dz) > rxz) return false;
        if (Math.abs(dy) > ry) return false;
        if (!DraviNor.CFG_MEMORY_ARRIVE_REQUIRES_SIGHT) return true;
        // The sight ray aims 0.9 above the point, clamped into the box's vertical span.
        double sightY = Mth.m_14008_(y + 0.9, bb.f_82289_, bb.f_82292_);
        return hasSightTo(mob, x, sightY, z);
    }

    static boolean dimMatches(Mob mob, String dim) {
        // A null or empty dimension matches any level; otherwise it must equal the string form of
        // the current level's dimension id.
        return dim == null || dim.isEmpty() || dim.equals(mob.f_19853_.m_46472_().m_135782_().toString());
    }

    /** 用包围盒上的最近点判定是否处在抵达盒内。 */
    static boolean insideArriveBox(Mob mob, double x, double y, double z) {
        AABB bb = mob.m_20191_();
        // This is the same per-axis box test as in arrivedAt, but without the 1.2-block shortcut
        // or the sight check.
        double dx = x - Mth.m_14008_(x, bb.f_82288_, bb.f_82291_);
        double dy = y - Mth.m_14008_(y, bb.f_82289_, bb.f_82292_);
        double dz = z - Mth.m_14008_(z, bb.f_82290_, bb.f_82293_);
        double rxz = DraviNor.CFG_MEMORY_ARRIVE_RADIUS_XZ;
        double ry = DraviNor.CFG_MEMORY_ARRIVE_RADIUS_Y;
        return Math.abs(dx) <= rxz && Math.abs(dz) <= rxz && Math.abs(dy) <= ry;
    }

    // ----------------- 移动预判 / 记忆恢复 -----------------
    /** 生物追击：把目标当前位置沿水平速度外推（至多 4 格）后的点（预判走位）。 */
    static Vec3 leadPoint(LivingEntity target, int leadTicks) {
        Vec3 v = target.m_20184_();
        double hv = v.m_165924_();
        if (leadTicks <= 0 || hv < 0.12) return new Vec3(target.m_20185_(), target.m_20186_(), target.m_20189_());
        // Speed 0.3 over 10 ticks leads 3 blocks; over 20 ticks it would be 6 and is capped at 4.
        // Only x and z move along the unit horizontal direction, and y stays as it is.
        double push = Math.min(4.0, hv * leadTicks);
        return new Vec3(target.m_20185_() + v.f_82479_ / hv * push, target.m_20186_(), target.m_20189_() + v.f_82481_ / hv * push);
    }

    static String restoreNextMemory(Mob mob, DigState st) {
        // An existing main memory is kept, and a null result means nothing was restored.
        if (st.hasMemory) return null;
        int limit = DraviNor.CFG_DIGGING_MEMORY_TICKS;
        while (!st.backups.isEmpty()) {
            DigState.MemPoint p = st.backups.pollFirst();
            // Entries that fail validation are already polled, so they are dropped for good.
            if (!validRestorePoint(mob, st, p, limit)) continue;
            applyMemory(st, p); persistMemBackups(mob, st); return "stack";
        }
        // The lists are saved even when nothing was found, so discarded entries also leave the
        // NBT.
        persistMemBackups(mob, st);
        while (!st.targetQueue.isEmpty()) {
            // The backlog is read from its back, so the most recently queued target is tried
            // first.
            DigState.MemPoint p = st.targetQueue.pollLast();
            if (!validRestorePoint(mob, st, p, limit)) continue;
            applyMemory(st, p); persistTargetBacklog(mob, st); return "queue";
        }
        persistTargetBacklog(mob, st);
        // The origin is the last fallback and is consumed once checked: it is restored if still
        // within the memory window, otherwise just cleared. A dimension mismatch or disabled
        // origin keeping leaves it untouched.
        if (st.originHas && DraviNor.CFG_MEMORY_KEEP_ORIGIN && dimMatches(mob, st.originDim)) {
            if (limit > 0 && mob.f_19797_ - st.originSeenTicks <= limit) {
                st.lastX = st.originX; st.lastY = st.originY; st.lastZ = st.originZ; st.lastSeenTicks = st.originSeenTicks;
                st.hasMemory = true; st.lastTgtUuid = st.originUuid; st.memSrc = st.originUuid == null ? null : "t:" + st.originUuid;
                st.lastDim = st.originDim; st.originHas = false; persistMainMemory(mob, st, true); return "origin";
            }
            st.originHas = false;
        }
        return null;
    }
    private static boolean validRestorePoint(Mob mob, DigState st, DigState.MemPoint p, int limit) {
        if (!dimMatches(mob, p.dim)) return false;
        if (st.giveUpPos != null) {
            double dx = p.x - st.giveUpPos.m_123341_(), dy = p.y - st.giveUpPos.m_123342_(), dz = p.z - st.giveUpPos.m_123343_();
            // A point within 4 blocks of the last give-up spot is rejected for 600 ticks after the
            // give-up.
            if (dx * dx + dy * dy + dz * dz <= 16.0 && mob.f_19797_ - st.giveUpTick < 600) return false;
        }
        // A non-positive limit disables restoring entirely, and a point older than limit ticks is
        // stale.
        if (limit <= 0 || mob.f_19797_ - p.seenTicks > limit) return false;
        return !arrivedAt(mob, p.x, p.y, p.z);
    }
    private static void applyMemory(DigState st, DigState.MemPoint p) {
        st.lastX = p.x; st.lastY = p.y; st.lastZ = p.z; st.lastSeenTicks = p.seenTicks;
        st.hasMemory = true; st.lastTgtUuid = p.uuid; st.memSrc = p.uuid == null ? null : "t:" + p.uuid; st.lastDim = p.dim;
    }
}
