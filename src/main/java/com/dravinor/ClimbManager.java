package com.dravinor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Wall-climb gating/intent and climb-direction inertia. */
final class ClimbManager {

    /** No descent intent. */
    static final int DECN_NONE = 0;
    /** Goal is below while the mob presses a wall moving downward; no tagged fluid beneath. */
    static final int DECN_RELEASE = 1;
    /** As {@link #DECN_RELEASE}, but the tagged fluid lies beneath the mob: climbing is allowed. */
    static final int DECN_WALL = 3;

    static final int CLIMB_COMMIT_TICKS = 15;   // ~0.75 s sustained commitment cap

    private ClimbManager() {}

    /** Ask this mob to keep climbing for the next few ticks while heading down to its goal. */
    public static void requestDescendClimb(Mob mob) {
        // Sets the counter rather than adding to it, so repeated requests never hold the climb
        // past 5 ticks from the latest one.
        DigState s = DiggingManager.STATES.get(mob);
        if (s == null) { s = new DigState(mob); DiggingManager.STATES.put(mob, s); }
        s.descendClimbTicks = 5;
    }

    public static boolean wantsDescendClimb(LivingEntity entity) {
        if (!(entity instanceof Mob)) return false;
        // Never creates a DigState. A mob without one reports no request.
        DigState s = DiggingManager.STATES.get(entity);
        return s != null && s.descendClimbTicks > 0;
    }

    public static void requestLevelClimb(Mob mob) {
        DigState s = DiggingManager.STATES.get(mob);
        if (s == null) { s = new DigState(mob); DiggingManager.STATES.put(mob, s); }
        s.levelClimbTicks = 5;
    }

    public static boolean wantsLevelClimb(LivingEntity entity) {
        if (!(entity instanceof Mob)) return false;
        DigState s = DiggingManager.STATES.get(entity);
        return s != null && s.levelClimbTicks > 0;
    }

    /** Directional climb intent: 0 = none, positive = climb upward, negative = descend. */
    public static int getClimbDir(Mob mob) {
        DigState s = DiggingManager.STATES.get(mob);
        return s == null ? 0 : s.climbDir;
    }

    /** Set the directional climb intent. */
    public static void setClimbDir(Mob mob, int dir) {
        DigState s = DiggingManager.STATES.get(mob);
        if (s == null) { s = new DigState(mob); DiggingManager.STATES.put(mob, s); }
        s.climbDir = dir;
    }

    /** Drop the level and descend climb requests. */
    public static void clearClimbIntent(Mob mob) {
        DigState s = DiggingManager.STATES.get(mob);
        if (s != null) {
            s.levelClimbTicks = 0;
            s.descendClimbTicks = 0;
        }
    }

    /** Should this mob be allowed to climb this tick? */
    public static boolean allowClimb(LivingEntity entity) {
        // a low step is left to vanilla auto-step
        if (entity instanceof Mob mob && isLowStep(mob)) return false;
        // Explicit descend or level requests override everything below, including active digging
        // and the airborne check. Only a low step comes before them.
        if (entity instanceof Mob && wantsDescendClimb(entity)) return true;
        if (entity instanceof Mob && wantsLevelClimb(entity)) return true;
        if (entity instanceof Mob mob) {
            // airborne with nothing beneath and no climb/dig reason: don't climb
            boolean feetAir = mob.f_19853_.m_8055_(mob.m_20183_().m_7495_())
                    .m_60812_(mob.f_19853_, mob.m_20183_().m_7495_()).m_83281_();
            // An upward climbDir, an upward speed above 0.05 or an active dig keeps an airborne
            // mob eligible.
            if (!mob.m_20096_() && feetAir && getClimbDir(mob) <= 0 && !wantsDescendClimb(mob)
                    && !wantsLevelClimb(mob)
                    && mob.m_20184_().f_82480_ <= 0.05
                    && !DiggingManager.isActivelyDigging(mob))
                return false;
        }
        // From here on the mob is not actively digging.
        if (DiggingManager.isActivelyDigging(entity)) return false;
        // Upward intent wins unless tagged fluid lies straight below.
        if (entity instanceof Mob mob && getClimbDir(mob) > 0
                && descentScan(mob) != DiggingManager.DESCENT_LAVA) return true;
        boolean hangHoriz = DiggingManager.isHangingDigging(entity, true);
        boolean hangAny = hangHoriz || DiggingManager.isHangingDigging(entity, false);
        int d = descentDecision(entity);
        // Checked before the escape and stall tests, so tagged fluid below always allows the
        // climb.
        if (d == DECN_WALL) return true;
        // Comes before the escape test, so a prohibitive wall permits climbing even during an
        // escape.
        if (entity instanceof Mob mob && isProhibitiveWallClimb(mob)) return true;
        if (DiggingManager.isEscapeActive(entity)) return false;
        // Keeps a climb already in the air going, so the stall and goal checks below can't cut it
        // off mid-wall.
        if (entity instanceof Mob mob && isMidClimb(mob)) return true;
        // a latched stall blocks climbing unless hanging or a short climb is viable
        if (isStallLatched(entity) && !hangAny
                && !(entity instanceof Mob mob && shortClimbViable(mob)))
            return false;
        if (entity instanceof Mob mob) {
            // goal is below: climbing doesn't help
            if (goalBelowBy(mob) && !hangHoriz) {
                return false;
            }
            // move control wants to go down: don't climb unless hanging or a short climb is viable
            MoveControl mc = mob.m_21566_();
            // A move target more than 0.3 below the mob's y counts as going down.
            if (mc.m_24995_() && mc.m_25001_() < entity.m_20186_() - 0.3
                    && !hangHoriz && !shortClimbViable(mob))
                return false;
        }
        return true;
    }

    public static boolean isWallClimbing(LivingEntity entity) {
        if (!(entity instanceof Mob mob)) return false;
        return isMidClimb(mob)
                || wantsDescendClimb(entity) || wantsLevelClimb(entity);
    }

    /** The mob is off the ground with recent climb air ticks. */
    static boolean isMidClimb(Mob mob) {
        if (mob.m_20096_()) return false;
        DigState s = DiggingManager.STATES.get(mob);
        return s != null && s.climbAirTicks > 0;
    }

    static boolean isStallLatched(LivingEntity entity) {
        if (!(entity instanceof Mob)) return false;
        DigState s = DiggingManager.STATES.get(entity);
        return s != null && s.stallLatch > 0;
    }

    /** A stalled mob pressing a wall that can't be dug in reasonable time, with a passable overhead. */
    static boolean isProhibitiveWallClimb(Mob mob) {
        DigState s = DiggingManager.STATES.get(mob);
        if (s == null) return false;
        // Any one of the three counters is enough to count as stalled.
        boolean stalled = s.stallLatch > 0 || s.stuckTicks >= DiggingManager.STUCK_REQUIRED
                || s.noPathTicks > DiggingManager.NO_PATH_GRACE;
        return stalled && prohibitiveWallPress(mob);
    }

    /** Memoized per DigState: is the mob pressing a prohibitive wall ahead? */
    static boolean prohibitiveWallPress(Mob mob) {
        DigState s = DiggingManager.STATES.get(mob);
        if (s != null) {
            // While geoPressSet stays true, the first computed answer is returned without reading
            // blocks again.
            if (s.geoPressSet) return s.geoPress;
            s.geoPressSet = true;
            s.geoPress = computeProhibitiveWallPress(mob);
            return s.geoPress;
        }
        // Without a DigState nothing is cached and blocks are read on every call.
        return computeProhibitiveWallPress(mob);
    }

    static boolean computeProhibitiveWallPress(Mob mob) {
        if (!mob.f_19862_ || DiggingManager.isEscapeActive(mob)) return false;
        if (!overheadOpen(mob)) return false;
        Level level = mob.f_19853_;
        Direction dir = Direction.m_122364_(mob.m_146908_());
        BlockPos base = mob.m_20183_().m_121945_(dir);
        // Example: height 1.95 gives topRow 2, so rows 0 to 2 (three blocks) are checked. max(1)
        // guarantees at least rows 0 and 1.
        int topRow = Math.max(1, (int) Math.ceil(mob.m_20206_()));
        for (int row = 0; row <= topRow; row++) {
            BlockPos p = base.m_6630_(row);
            BlockState s = level.m_8055_(p);
            if (!s.m_60812_(level, p).m_83281_()
                    && (!DiggingManager.isDiggable(s, level, p)
                    || DiggingManager.digTicksNeeded(mob, s, level, p) >= DiggingManager.ESCAPE_HARD_TICKS))
                return true;   // undiggable or too slow to dig
        }
        return false;
    }

    /** Memoized per DigState: is the space above the mob open, or is the first ceiling
     *  block diggable within 600 ticks? */
    static boolean overheadOpen(Mob mob) {
        DigState s = DiggingManager.STATES.get(mob);
        if (s != null) {
            if (s.geoOverheadSet) return s.geoOverhead;
            s.geoOverheadSet = true;
            s.geoOverhead = computeOverheadOpen(mob);
            return s.geoOverhead;
        }
        return computeOverheadOpen(mob);
    }

    static boolean computeOverheadOpen(Mob mob) {
        Level level = mob.f_19853_;
        BlockPos p = mob.m_20183_();
        // Only the first non-passable block decides. Twelve passable blocks in a row count as
        // open.
        for (int up = 1; up <= 12; up++) {
            BlockPos q = p.m_6630_(up);
            BlockState s = level.m_8055_(q);
            if (s.m_60812_(level, q).m_83281_()) continue;   // air -> keep looking up
            return DiggingManager.isDiggable(s, level, q)
                    && DiggingManager.digTicksNeeded(mob, s, level, q) < DiggingManager.ESCAPE_HARD_TICKS;   // breakable ceiling
        }
        return true;   // no ceiling within range
    }

    static boolean shortClimbViable(Mob mob) {
        if (!mob.f_19862_ || !DraviNor.canClimb(mob)) return false;
        if (goalBelowBy(mob)) return false;
        // current target, else last-known target position
        double gx;
        double gz;
        LivingEntity t = mob.m_5448_();
        if (t != null && t.m_6084_()) {
            gx = t.m_20185_();
            gz = t.m_20189_();
        } else {
            DigState s = DiggingManager.STATES.get(mob);
            if (s == null || !s.hasMemory) return false;
            gx = s.lastX;
            gz = s.lastZ;
        }
        // too close to the goal horizontally
        double ddx = gx - mob.m_20185_();
        double ddz = gz - mob.m_20189_();
        // 2.0 squared is about 1.41 blocks horizontally.
        if (ddx * ddx + ddz * ddz < 2.0) return false;   // ~1.4 blocks
        Direction dir = Direction.m_122364_(mob.m_146908_());
        BlockPos base = mob.m_20183_().m_121945_(dir);
        int h = 0;
        // h ends as the number of non-passable cells stacked from base. h of 0 means nothing ahead
        // to climb, and h of 6 means all six cells were blocked, a wall too tall.
        for (; h <= 5; h++) {
            BlockPos p = base.m_6630_(h);
            if (mob.f_19853_.m_8055_(p).m_60812_(mob.f_19853_, p).m_83281_())
                break;   // first free cell: how tall is the wall?
        }
        return h >= 1 && h <= 5;
    }

    /** Is the live goal (or last-known pursuit memory) meaningfully BELOW this mob? */
    static boolean goalBelowBy(Mob mob) {
        double goalY = Double.NaN;
        LivingEntity t = mob.m_5448_();
        if (t != null && t.m_6084_()) goalY = t.m_20186_();
        else {
            DigState s = DiggingManager.STATES.get(mob);
            if (s != null && s.hasMemory) goalY = s.lastY;
        }
        // judge against the latched goal level when one is set
        DigState s = DiggingManager.STATES.get(mob);
        // The anchor replaces goalY only when a goal exists, so a mob with no target and no memory
        // keeps NaN and returns false.
        if (s != null && s.goalYInit && !Double.isNaN(goalY)) goalY = s.goalYAnchor;
        // the goal's top
        t = mob.m_5448_();
        // Example: a goal at y 60 with the default 1.8 top reaches 61.8. That is below a mob at y
        // 64 minus 1, so the goal is below.
        double gTop = goalY + (t != null && t.m_6084_() ? t.m_20206_() : 1.8);
        return !Double.isNaN(goalY) && gTop < mob.m_20186_() - 1.0;
    }

    /**
     * Decide the descent case: the goal is below and the mob presses a wall while its move
     * control wants to go down. Returns {@link #DECN_WALL} when the downward scan finds the
     * tagged fluid, {@link #DECN_RELEASE} otherwise, and {@link #DECN_NONE} when not descending.
     */
    public static int descentDecision(LivingEntity entity) {
        if (!(entity instanceof Mob mob)) return DECN_NONE;
        DigState s = DiggingManager.STATES.get(mob);
        double goalY = Double.NaN;
        LivingEntity t = mob.m_5448_();
        if (t != null && t.m_6084_()) goalY = t.m_20186_();
        else if (s != null && s.hasMemory) goalY = s.lastY;   // pursuit memory
        // A goal less than one block below doesn't count. Unlike goalBelowBy, the goal's height is
        // not added.
        if (Double.isNaN(goalY) || goalY >= mob.m_20186_() - 1.0)
            return DECN_NONE;   // goal not below
        if (!mob.f_19862_ || !mob.m_21566_().m_24995_()
                || mob.m_21566_().m_25001_() >= mob.m_20186_() - 0.5)
            return DECN_NONE;   // did not commit to a downward move

        int scan = descentScan(mob);
        if (scan == DiggingManager.DESCENT_LAVA) return DECN_WALL;
        return DECN_RELEASE;
    }

    /**
     * Scan straight down from the mob's feet through passable blocks. Returns 0 on solid
     * ground or a fluid without the tag, 1 on a fluid with the tag, and 2 if nothing is
     * found within 22 blocks.
     */
    static int descentScan(Mob mob) {
        Level level = mob.f_19853_;
        BlockPos feet = mob.m_20183_();
        for (int d = 1; d <= 22; d++) {
            BlockPos p = feet.m_6625_(d);
            BlockState s = level.m_8055_(p);
            // Fluid cells pass this collision check, so they reach the fluid test below.
            if (!s.m_60812_(level, p).m_83281_()) return DiggingManager.DESCENT_SAFE;   // solid ground
            if (!s.m_60819_().m_76178_())
                return s.m_60819_().m_205070_(FluidTags.f_13132_)
                        ? DiggingManager.DESCENT_LAVA : DiggingManager.DESCENT_SAFE;
        }
        return DiggingManager.DESCENT_DEEP;   // nothing within range
    }

    /** Is the first solid block above the mob (up to one row past its body top) undiggable
     *  or too slow to dig? */
    static boolean prohibitiveOverheadInReach(Mob mob) {
        Level level = mob.f_19853_;
        int top = Math.max(1, (int) Math.ceil(mob.m_20206_()));
        // Example: height 1.95 gives top 2, so rows 1 to 3 are scanned.
        for (int row = 1; row <= top + 1; row++) {   // +1: one row past the body top
            BlockPos p = mob.m_20183_().m_6630_(row);
            BlockState s = level.m_8055_(p);
            if (!s.m_60812_(level, p).m_83281_())
                return !DiggingManager.isDiggable(s, level, p)
                        || DiggingManager.digTicksNeeded(mob, s, level, p) >= DiggingManager.ESCAPE_HARD_TICKS;
        }
        return false;   // open above -> not prohibitive
    }

    /**
     * Commit the climb direction so it doesn't flip every tick. While a commitment is active,
     * a different {@code desired} is ignored (and the commitment decays) unless
     * {@code strongSignal} is set, which re-latches the new direction immediately.
     */
    public static int applyClimbInertia(Mob mob, int desired, boolean strongSignal) {
        DigState s = DiggingManager.STATES.get(mob);
        if (s == null) { s = new DigState(mob); DiggingManager.STATES.put(mob, s); }
        // A matching direction also uses up the commitment. Fifteen weak contrary calls run it to
        // 0, and the next call latches the new direction. A strong signal resets it to 15 at once.
        if (s.climbCommitTicks > 0) {
            if (s.climbCommittedDir == desired) {
                s.climbCommitTicks--;
                return desired;
            }
            if (!strongSignal) {
                s.climbCommitTicks--;      // decay toward expiry under resistance
                return s.climbCommittedDir; // keep the committed direction
            }
            // strong signal: fall through and re-latch the new direction
        }
        s.climbCommittedDir = desired;
        s.climbCommitTicks = CLIMB_COMMIT_TICKS;
        return desired;
    }

    /** A "low step": a mob on the ground, on some horizontal side, the block beside the mob's feet
     *  level is solid with two free blocks above it. An airborne mob is never on a low step. */
    static boolean isLowStep(Mob mob) {
        if (!mob.f_19862_ || !mob.m_20096_()) return false;
        // a stuck or stall-latched mob is not treated as stepping
        DigState s = DiggingManager.STATES.get(mob);
        // Only a mob below both thresholds (stuckTicks under 20, no stall latch) can be treated as
        // stepping.
        if (s != null && (s.stuckTicks >= 20 || s.stallLatch > 0))
            return false;
        Level level = mob.f_19853_;
        BlockPos base = mob.m_20183_();
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos foot = base.m_121945_(dir);
            BlockPos above1 = foot.m_7494_();
            BlockPos above2 = foot.m_6630_(2);
            boolean footSolid = !level.m_8055_(foot).m_60812_(level, foot).m_83281_();
            boolean a1Empty = level.m_8055_(above1).m_60812_(level, above1).m_83281_();
            boolean a2Empty = level.m_8055_(above2).m_60812_(level, above2).m_83281_();
            if (footSolid && a1Empty && a2Empty) return true;
        }
        return false;
    }
}
