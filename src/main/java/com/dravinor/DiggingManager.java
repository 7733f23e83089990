/*
 * Runs server-side digging for mobs. Each call to `tick` picks a goal from a live target or a
 * remembered position, tracks whether the mob is stuck or stalled, and picks a block to dig
 * through ray casts or neighbour scoring. `advanceDig` then adds progress until the block breaks.
 * Per-mob DigState lives in a weak map keyed by mob, while per-level claim and damage maps stop
 * two mobs from digging one block and let partial progress carry over between attempts. Remembered
 * positions spread to nearby mobs through broadcasts, and a mob that finds a spot empty tells its
 * neighbours to drop memories near it. Climb and debug queries are forwarded to ClimbManager and
 * DebugManager.
 */
package com.dravinor;

import com.dravinor.network.DebugDigPacket;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static state. Every method takes the mob explicitly and looks its DigState up in
 * STATES, so the same DigState object is shared by all managers in the package that read STATES.
 */
public final class DiggingManager {
    /**
     * A single logger is used for all debug output; every info call below is guarded by
     * CFG_DEBUG_DIGGING except none, so with debugging off nothing is logged.
     */
    static final Logger LOGGER = LogManager.getLogger("embodied_intelligence");
    /**
     * Weak keys let a mob's state disappear once the mob itself is no longer referenced, without
     * an explicit clear; other classes in the package read this map directly.
     */
    static final Map<Mob, DigState> STATES = new WeakHashMap<>();

    /**
     * Maps a mob to the mob tick count at which its post-memory wander period ends; entries are
     * removed lazily by isWandering.
     */
    private static final Map<Mob, Integer> WANDER = new WeakHashMap<>();

    // Per-game-tick cap on how many mobs may broadcast memory
    private static int broadcastBudgetTick = -1;
    /**
     * broadcastBudgetTick records which game tick the used count belongs to; the first broadcast
     * in a new game tick resets broadcastBudgetUsed to zero.
     */
    private static int broadcastBudgetUsed = 0;

    /**
     * Keyed by packed broadcast-zone cell coordinates; each value is a two-slot array of the
     * owning Mob and the game time of its claim, read back with casts in tryClaimZone.
     */
    private static final Map<Long, Object[]> ZONE_OWNERS = new HashMap<>();

    static final int DESCENT_SAFE = 0;
    static final int DESCENT_LAVA = 1;
    static final int DESCENT_DEEP = 2;
    /**
     * Stuck logic samples every STUCK_SAMPLE ticks and adds the full sample length when no
     * progress was made, so two failed samples in a row (20 + 20) reach STUCK_WINDOW.
     */
    private static final int STUCK_WINDOW = 40;
    private static final int STUCK_SAMPLE = 20;
    /**
     * Exposed under a second name for the debug log, where it is printed beside stuckTicks.
     */
    static final int STUCK_REQUIRED = STUCK_WINDOW;
    /**
     * Minimum 3D displacement, in blocks, within one sample for the mob to count as having moved
     * enough.
     */
    private static final double STUCK_MOVE = 0.7;

    /**
     * Added to half the mob's bounding-box diagonal to give the arm reach radius in armReachSq.
     */
    private static final double ARM_REACH_EXTRA = 0.75;
    /**
     * While digging in reach, a fresh path to the goal is tried every this many ticks to see
     * whether digging is still needed.
     */
    private static final int REPATH_CHECK = 20;
    /**
     * Ticks a dig target may stay out of reach before it is abandoned with ban counting.
     */
    private static final int MAX_STALE = 80;
    /**
     * Once the mob is judged stuck or pathless, digging starts only after this many further ticks;
     * the tick where the counter first equals this value also triggers the clear-path and tunnel
     * prechecks.
     */
    static final int DIG_ARM_DELAY_TICKS = 10;
    /**
     * Ticks without a path and without movement tolerated before the dig arm delay starts
     * counting.
     */
    static final int NO_PATH_GRACE = 30;
    /**
     * Consecutive failed candidate searches after which the mob marks its position as a hard zone
     * and drops its dig state.
     */
    private static final int MAX_NO_CANDIDATE = 200;
    /**
     * Blocks needing at least this many dig ticks count as hard for the escape logic and sealed
     * checks.
     */
    static final int ESCAPE_HARD_TICKS = 600;
    /**
     * A floor block replaces a hard candidate only if its dig cost times this ratio does not
     * exceed the candidate's cost.
     */
    private static final int ESCAPE_RATIO = 8;
    private static final int ESCAPE_TICKS = 200;
    /**
     * Claims older than this many game ticks since the last renewal no longer block other mobs.
     */
    private static final int CLAIM_TIMEOUT = 600;
    private static final int MAX_REPEAT = 3;
    /**
     * A block abandoned MAX_REPEAT times in a row, or whose destroy event is cancelled, is skipped
     * for BAN_TICKS ticks.
     */
    private static final int BAN_TICKS = 100;
    private static final int DIG_FINISH_COOLDOWN = 10;

    // Stable negative breaker id per block so crack overlays never collide with entity ids
    static int crackId(BlockPos pos) {
        // Multiplying by a large odd constant and folding the high half into the low half spreads
        // nearby positions across the whole int range before masking.
        int h = pos.hashCode() * -1640531535;
        h ^= h >>> 16;
        // The mask keeps 30 bits (0 to 1073741823), so results lie between -1000000 and
        // -1074741823, a range of negative ids.
        return -(1000000 + (h & 0x3FFFFFFF));
    }

    /**
     * Claims and partial damage are kept per level so identical coordinates in different
     * dimensions do not collide.
     */
    private static final Map<Level, Map<BlockPos, ClaimEntry>> CLAIMED = new WeakHashMap<>();
    private static final Map<Level, Map<BlockPos, DamageEntry>> DAMAGE = new WeakHashMap<>();
    /**
     * Keyed by mob UUID; the array holds the mob's packed block position and the game time at
     * which the zone expires.
     */
    private static final Map<UUID, long[]> HARD_ZONES = new HashMap<>();
    private static final int HARD_ZONE_TICKS = 600;
    /**
     * Compared against squared block distance, so a mob counts as inside while less than 2 blocks
     * from the marked position.
     */
    private static final double HARD_ZONE_RADIUS_SQ = 4.0;
    /**
     * A claim remembers the owning DigState so assistOwner can check that the owner is still
     * digging that exact block; stamp is level game time truncated to int and refreshed while
     * digging.
     */
    private static final class ClaimEntry {
        final DigState owner; int stamp;
        ClaimEntry(DigState owner, int stamp) { this.owner = owner; this.stamp = stamp; }
    }
    /**
     * Progress fraction left on a block, between 0 and 1, tied to the exact block state it was
     * made on, with the game time used to expire old entries.
     */
    private static final class DamageEntry {
        final BlockState state; final float ratio; final int tick;
        DamageEntry(BlockState state, float ratio, int tick) { this.state = state; this.ratio = ratio; this.tick = tick; }
    }


    /**
     * A non-positive wander config disables wandering entirely. Otherwise the mob counts as
     * wandering until its own tick count reaches the stored value, and the entry is removed at
     * that point.
     */
    static boolean isWandering(Mob mob) {
        if (DraviNor.CFG_WANDER_AFTER_MEMORY_TICKS <= 0) return false;
        Integer until = WANDER.get(mob);
        if (until == null) return false;
        // Expiry is checked lazily here, so the map only shrinks when the mob is asked about or
        // cleared.
        if (mob.f_19797_ >= until) { WANDER.remove(mob); return false; }
        return true;
    }

    /**
     * Starts a wander window of CFG_WANDER_AFTER_MEMORY_TICKS mob ticks from now, replacing any
     * earlier window.
     */
    private static void markWander(Mob mob) {
        if (DraviNor.CFG_WANDER_AFTER_MEMORY_TICKS > 0)
            WANDER.put(mob, mob.f_19797_ + DraviNor.CFG_WANDER_AFTER_MEMORY_TICKS);
    }

    static void clearWander(Mob mob) { WANDER.remove(mob); }

    /**
     * Drops everything tied to the previous goal. The current dig is abandoned with skipBan set,
     * so switching goals never counts toward the repeat ban, and focus, seek, assist, build and
     * climb timers start fresh.
     */
    private static void resetDigForNewGoal(Mob mob, DigState st) {
        if (st.pos != null) resetDig(mob, st, true);
        st.hasFocus = false;
        st.seekPos = null;
        st.assistPos = null;
        st.assistOwnerSeq = 0;
        st.buildAnchor = null; st.buildStruct = -1; st.buildIdx = 0; st.buildEmptyPacks = 0; st.buildModified = false;
        st.buildIdle = 0;
        st.escapeUpTicks = 0; st.descendClimbTicks = 0;
        st.levelClimbTicks = 0; st.climbCommitTicks = 0;
        st.climbCommittedDir = 0; st.climbDir = 0; st.climbDig = false;
        st.navCooldown = 0;
    }

    /**
     * Creates the level's map on first use; the outer map is weak, so a map goes away with its
     * level.
     */
    private static Map<BlockPos, ClaimEntry> claimMap(Level level) {
        return CLAIMED.computeIfAbsent(level, k -> new HashMap<>());
    }

    private static Map<BlockPos, DamageEntry> damageMap(Level level) {
        return DAMAGE.computeIfAbsent(level, k -> new HashMap<>());
    }

    /**
     * Handles a thrown block hitting pos. Air and unbreakable blocks (negative hardness) are
     * ignored. Blocks no harder than the throw limit are destroyed outright with drops when the
     * mob-griefing rule is on and the Forge destroy event is not vetoed.
     */
    public static void recordThrowHit(Mob digger, Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Hardness is checked before the second read so unbreakable blocks never reach the damage
        // path.
        if (state.m_60795_() || state.m_60800_(level, pos) < 0.0F) return;
        float hardness = state.m_60800_(level, pos);
        if (hardness <= (float) DraviNor.CFG_THROW_BREAK_MAX_HARDNESS
                && level.m_46469_().m_46207_(GameRules.f_46132_)) {
            // The Forge event returns false when another handler refuses the destruction, in which
            // case the hit does nothing.
            if (ForgeEventFactory.onEntityDestroyBlock(digger, pos, state)) level.m_46953_(pos, true, digger);
        } else {
            // Too hard to break outright: accumulate partial damage instead
            int needed = digTicksNeeded(digger, state, level, pos);
            // needed can be zero only if digTicksNeeded returned it, and its minimum is 1, so this
            // guards against a capped value of zero from configuration.
            if (needed > 0) {
                DamageEntry dmg = damageMap(level).get(pos);
                // Each hit adds 1/needed, capped at 1; a changed block state restarts from one
                // hit. For example, with needed 40, four hits give a ratio of 0.1, and a later
                // startDig on the same state resumes at progress 4.
                float ratio = dmg != null && dmg.state == state ? Math.min(1.0F, dmg.ratio + 1.0F / needed)
                        : 1.0F / needed;
                damageMap(level).put(pos.m_7949_(), new DamageEntry(state, ratio, (int) level.m_46467_()));
            }
        }
    }

    /**
     * A claim counts only while younger than CLAIM_TIMEOUT game ticks since its last renewal, so a
     * claim left by a mob that stopped ticking stops blocking others after 600 ticks.
     */
    static boolean isClaimed(Level level, BlockPos pos, int nowTick) {
        Map<BlockPos, ClaimEntry> map = CLAIMED.get(level);
        if (map == null) return false;
        ClaimEntry ce = map.get(pos);
        // Age is measured from level game time; the nowTick argument does not enter the result.
        return ce != null && level.m_46467_() - ce.stamp <= CLAIM_TIMEOUT;
    }

    /**
     * Overwrites any existing entry, so the caller must check isClaimed first, as tryStartDig
     * does.
     */
    private static void claim(Level level, BlockPos pos, DigState owner, int tick) {
        claimMap(level).put(pos, new ClaimEntry(owner, (int) level.m_46467_()));
    }

    /**
     * Called on every dig tick from advanceDig, keeping an active claim young; blocks without an
     * entry are left unclaimed.
     */
    private static void renewClaim(Level level, BlockPos pos, int tick) {
        Map<BlockPos, ClaimEntry> map = CLAIMED.get(level);
        if (map == null) return;
        ClaimEntry ce = map.get(pos);
        if (ce != null) ce.stamp = (int) level.m_46467_();
    }

    private DiggingManager() {}


    public static boolean hasState(Mob mob) { return STATES.containsKey(mob); }


    /**
     * True only for ground digging (not climb digging) with the block still within arm reach, so
     * an out-of-reach dig waiting on the stale timer does not count.
     */
    public static boolean isActivelyDigging(LivingEntity entity) {
        if (!(entity instanceof Mob mob)) return false;
        DigState st = STATES.get(mob);
        return st != null && st.pos != null && !st.climbDig
                && distSqTo(mob, st.pos) <= armReachSq(mob);
    }

    /**
     * Same conditions as isActivelyDigging, returning the block to look at instead of a flag.
     */
    public static BlockPos getActiveDigLookTarget(Mob mob) {
        DigState st = STATES.get(mob);
        if (st == null || st.pos == null || st.climbDig) return null;
        return distSqTo(mob, st.pos) <= armReachSq(mob) ? st.pos : null;
    }

    /**
     * The climbing counterpart of isActivelyDigging: the dig must have been started in climb mode.
     */
    public static boolean isClimbDigging(LivingEntity entity) {
        if (!(entity instanceof Mob mob)) return false;
        DigState st = STATES.get(mob);
        return st != null && st.pos != null && st.climbDig
                && distSqTo(mob, st.pos) <= armReachSq(mob);
    }

    /**
     * The focus is written only in the airborne wall branch of tick, and it may point at a ray hit
     * that is out of reach.
     */
    public static Vec3 getDigFocus(Mob mob) {
        DigState st = STATES.get(mob);
        return st != null && st.hasFocus ? new Vec3(st.focusX, st.focusY, st.focusZ) : null;
    }

    /**
     * escapeTicks is set by escapeSofter when it switches to a floor block and counts down once
     * per tick.
     */
    static boolean isEscapeActive(LivingEntity entity) {
        if (!(entity instanceof Mob)) return false;
        DigState st = STATES.get(entity);
        return st != null && st.escapeTicks > 0;
    }

    /**
     * With horizOnly set, blocks more than one row above the mob's feet are excluded, leaving side
     * and low blocks.
     */
    static boolean isHangingDigging(LivingEntity entity, boolean horizOnly) {
        if (!(entity instanceof Mob mob)) return false;
        DigState st = STATES.get(mob);
        if (st == null || st.pos == null || !st.climbDig) return false;
        // Row comparison uses block coordinates, so a block two rows up fails while one directly
        // at head height passes.
        if (horizOnly && st.pos.m_123342_() > mob.m_20183_().m_123342_() + 1) return false;
        return distSqTo(mob, st.pos) <= armReachSq(mob);
    }

    /**
     * Gives the climbDig flag for a new dig: airborne mobs and blocks at or above feet level use
     * climb mode, and only a grounded mob digging below its feet uses ground mode.
     */
    private static boolean digMode(Mob mob, BlockPos pos ) {
        return !mob.m_20096_() || pos.m_123342_() >= mob.m_20183_().m_123342_();
    }

    /**
     * Returns null when the remembered dimension differs from the mob's current one, so callers
     * never path to a point in another dimension.
     */
    public static Vec3 getMemoryGoal(Mob mob) {
        DigState st = STATES.get(mob);
        if (st == null || !st.hasMemory) return null;
        if (!MemoryManager.dimMatches(mob, st.lastDim)) return null;
        return new Vec3(st.lastX, st.lastY, st.lastZ);
    }

    /**
     * Runs every fifth progress tick of a dig, throttled to once per 60 mob ticks. It spreads the
     * digger's current memory to nearby receivers much like broadcastMemory, but without budgets,
     * staggering or zone splitting.
     */
    private static void digSoundBroadcast(Mob mob, DigState st) {
        if (!DraviNor.DIG_SOUND_BROADCAST.get()) return;
        // When the soundattract mod is loaded this broadcast is skipped entirely.
        if (ModList.get().isLoaded("soundattract")) return;
        int now = mob.f_19797_;
        // lastBroadcastTick is shared with broadcastMemory, so either broadcast also throttles the
        // other.
        if (now - st.lastBroadcastTick < 60) return;
        st.lastBroadcastTick = now;
        if (!st.hasMemory) return;
        // Age is how many mob ticks have passed since the memory was refreshed; both the digging
        // memory limit and the broadcast age limit can reject it, and a non-positive limit
        // disables that check.
        int ageTicks = Math.max(0, mob.f_19797_ - st.lastSeenTicks);
        if (DraviNor.CFG_DIGGING_MEMORY_TICKS > 0 && ageTicks > DraviNor.CFG_DIGGING_MEMORY_TICKS) return;
        int bMaxAge = DraviNor.CFG_BROADCAST_MAX_AGE_TICKS;
        if (bMaxAge > 0 && ageTicks > bMaxAge) return;
        double r = DraviNor.BROADCAST_RADIUS.get();
        for (Mob other : mob.f_19853_.m_6443_(Mob.class, mob.m_20191_().m_82400_(r),
                m -> m != mob && m.m_6084_() && DraviNor.isBroadcastReceiver(m))) {
            // Receivers without state get one, so a memory can be planted in a mob that never dug.
            DigState os = STATES.computeIfAbsent(other, k -> new DigState(other));
            {
                BlockPos gb = new BlockPos((int) Math.floor(st.lastX), (int) Math.floor(st.lastY), (int) Math.floor(st.lastZ));
                // A receiver that gave up within 4 blocks (squared distance 16) of the broadcast
                // spot in the last 600 of its own ticks refuses it, which stops an emptied spot
                // from being re-spread.
                if (os.giveUpPos != null && os.giveUpPos.m_123331_(gb) <= 16.0 && other.f_19797_ - os.giveUpTick < 600) continue;
                // Memories the receiver formed itself (any source other than a "b:" broadcast) are
                // never overwritten by broadcasts.
                if (os.hasMemory && !(os.memSrc != null && os.memSrc.startsWith("b:"))) continue;
                // A receiver already standing at the spot gains nothing from it.
                if (MemoryManager.insideArriveBox(other, st.lastX, st.lastY, st.lastZ)) continue;
            }
            if (os.hasMemory) {
                int curAge = Math.max(0, other.f_19797_ - os.lastSeenTicks);
                // Only memories at least 40 ticks fresher than the receiver's own replace it. For
                // example, current age 200 accepts an incoming age of 150 (150 < 160) but rejects
                // 170.
                if (ageTicks >= curAge - 40) continue;
                // A receiver accepts at most one broadcast per 40 of its own ticks.
                if (other.f_19797_ - os.lastBroadcastAcceptTick < 40) continue;
            }
            // A Manhattan shift above 3 blocks sets memDirty, which makes the receiver's next tick
            // abandon its dig for the new goal; smaller shifts keep the current dig.
            boolean bigMove = !os.hasMemory || Math.abs(os.lastX - st.lastX)
                    + Math.abs(os.lastY - st.lastY) + Math.abs(os.lastZ - st.lastZ) > 3;
            os.lastBroadcastAcceptTick = other.f_19797_;
            os.memSrc = "b:" + mob.m_20148_();
            os.lastX = st.lastX; os.lastY = st.lastY; os.lastZ = st.lastZ;
            // lastSeenTicks is back-dated by the sender's age so the receiver sees the same age
            // and expires the memory at the same moment.
            os.lastSeenTicks = other.f_19797_ - ageTicks;
            os.hasMemory = true; os.lastDim = mob.f_19853_.m_46472_().m_135782_().toString(); os.memDirty = bigMove;
        }
        if (DraviNor.CFG_DEBUG_DIGGING)
            LOGGER.info("[具身智能] DIG SOUND {} -> ({},{},{})", mob.m_7755_().getString(),
                    String.format("%.1f", st.lastX), String.format("%.1f", st.lastY), String.format("%.1f", st.lastZ));
    }

    /**
     * Broadcasts the sender's live target position (age 0) or its own still-valid memory to
     * receivers within the configured radius. Calls are staggered by entity id and limited by a
     * shared per-game-tick budget.
     */
    private static void broadcastMemory(Mob mob, DigState st) {
        if (!DraviNor.isBroadcaster(mob)) return;
        int now = mob.f_19797_;
        int bcInterval = DraviNor.BROADCAST_INTERVAL.get();
        // A mob fires only on ticks where its tick count modulo the interval matches its entity id
        // modulo the interval, spreading senders across ticks. For example, with interval 20 and
        // id 45 it fires when the tick count ends in 5 modulo 20.
        if (bcInterval <= 0 || now % bcInterval != (mob.m_19879_() & 0x7FFFFFFF) % bcInterval) return;
        // Also requires a full interval since the last broadcast, which can be set by
        // digSoundBroadcast as well.
        if (now - st.lastBroadcastTick < bcInterval) return;
        // The budget counters are static, so the cap is shared by all mobs in all levels within
        // one game tick; a non-positive budget disables the cap.
        int perTickBudget = DraviNor.CFG_BROADCAST_MAX_PER_TICK;
        if (perTickBudget > 0) {
            int gameTick = (int) mob.f_19853_.m_46467_();
            // Budget slots are consumed before the source and movement checks below, so a mob that
            // then returns early still uses one.
            if (broadcastBudgetTick != gameTick) { broadcastBudgetTick = gameTick; broadcastBudgetUsed = 0; }
            if (broadcastBudgetUsed >= perTickBudget) return;
            broadcastBudgetUsed++;
        }
        st.lastBroadcastTick = now;
        // ageTicks stays 0 for a live target, so receivers treat a target sighting as fresh.
        double tx, ty, tz; int ageTicks = 0;
        LivingEntity target = mob.m_5448_();
        // A live target takes priority over memory even if memory exists.
        if (target != null && target.m_6084_()) { tx = target.m_20185_(); ty = target.m_20186_(); tz = target.m_20189_(); }
        else if (st.hasMemory) {
            tx = st.lastX; ty = st.lastY; tz = st.lastZ;
            ageTicks = Math.max(0, mob.f_19797_ - st.lastSeenTicks);
            if (DraviNor.CFG_DIGGING_MEMORY_TICKS > 0 && ageTicks > DraviNor.CFG_DIGGING_MEMORY_TICKS) return;
            int bMaxAge = DraviNor.CFG_BROADCAST_MAX_AGE_TICKS;
            if (bMaxAge > 0 && ageTicks > bMaxAge) return;
        }
        else return;
        // Skip re-broadcasting a position that has barely moved
        if (Math.abs(tx - st.lastBcX) < 1.0 && Math.abs(ty - st.lastBcY) < 1.0 && Math.abs(tz - st.lastBcZ) < 1.0) return;
        st.lastBcX = tx; st.lastBcY = ty; st.lastBcZ = tz;
        double r = DraviNor.BROADCAST_RADIUS.get();
        List<Mob> receivers = mob.f_19853_.m_6443_(Mob.class, mob.m_20191_().m_82400_(r),
                candidate -> candidate != mob && candidate.m_6084_() && DraviNor.isBroadcastReceiver(candidate));
        // With nearest assignment on, the nearest idle receiver is found first. Idle means no live
        // target, no memory and no dig in progress. If none is idle, nearestIdleSq stays at
        // MAX_VALUE and no receiver is filtered out.
        double nearestIdleSq = Double.MAX_VALUE;
        if (DraviNor.CFG_BROADCAST_ASSIGN_NEAREST) {
            for (Mob m : receivers) {
                DigState cs = STATES.get(m);
                // A receiver with no DigState yet counts as idle unless it has a live target.
                boolean busy = (m.m_5448_() != null && m.m_5448_().m_6084_())
                        || (cs != null && (cs.hasMemory || cs.pos != null));
                if (!busy) {
                    double d = m.m_20275_(tx, ty, tz);
                    if (d < nearestIdleSq) nearestIdleSq = d;
                }
            }
        }
        for (Mob other : receivers) {
            DigState os = STATES.computeIfAbsent(other, k -> new DigState(other));
            // Receivers farther than the nearest idle one (plus 0.5 in squared distance) are
            // skipped, so ties at equal distance all receive.
            if (DraviNor.CFG_BROADCAST_ASSIGN_NEAREST
                    && other.m_20275_(tx, ty, tz) > nearestIdleSq + 0.5) continue;
            {
                BlockPos gb = new BlockPos((int) Math.floor(tx), (int) Math.floor(ty), (int) Math.floor(tz));
                if (os.giveUpPos != null && os.giveUpPos.m_123331_(gb) <= 16.0 && other.f_19797_ - os.giveUpTick < 600) continue;
            }
            // The checks below match digSoundBroadcast, applied after the give-up filter.
            if (os.hasMemory && !(os.memSrc != null && os.memSrc.startsWith("b:"))) continue;
            if (MemoryManager.insideArriveBox(other, tx, ty, tz)) continue;
            if (os.hasMemory) {
                int curAge = Math.max(0, other.f_19797_ - os.lastSeenTicks);
                if (ageTicks >= curAge - 40) continue;
                if (other.f_19797_ - os.lastBroadcastAcceptTick < 40) continue;
            }
            // Zone splitting runs last, after all other filters, so a zone is only claimed by a
            // receiver that would actually accept.
            if (DraviNor.CFG_BROADCAST_ZONE_SPLIT && !tryClaimZone(other, tx, tz)) continue;
            // Small shifts of 3 blocks or less in Manhattan distance leave memDirty unset, so the
            // receiver keeps its current dig.
            boolean bigMove = !os.hasMemory || Math.abs(os.lastX - tx) + Math.abs(os.lastY - ty) + Math.abs(os.lastZ - tz) > 3;
            os.lastBroadcastAcceptTick = other.f_19797_;
            os.memSrc = "b:" + mob.m_20148_();
            os.lastX = tx; os.lastY = ty; os.lastZ = tz; os.lastSeenTicks = other.f_19797_ - ageTicks;
            os.hasMemory = true; os.lastDim = mob.f_19853_.m_46472_().m_135782_().toString(); os.memDirty = bigMove;
        }
        if (DraviNor.CFG_DEBUG_DIGGING)
            LOGGER.info("[具身智能] MEM BROADCAST {} -> ({},{},{})",
                    mob.m_7755_().getString(), String.format("%.1f", tx), String.format("%.1f", ty), String.format("%.1f", tz));
    }

    /**
     * Divides the world into square cells of at least 4 blocks and lets one live mob per cell
     * accept broadcasts for 600 game ticks. A successful call claims or refreshes the cell for the
     * caller.
     */
    private static boolean tryClaimZone(Mob mob, double x, double z) {
        double cell = Math.max(4.0, DraviNor.CFG_BROADCAST_ZONE_SIZE);
        // Floor division keeps negative coordinates in their own cells. For example, with 16-block
        // cells x = -1 gives cell -1, not 0.
        long cx = (long) Math.floor(x / cell);
        long cz = (long) Math.floor(z / cell);
        // Pack the two cell coordinates into one map key
        long key = ((cx & 0xFFFFFFFFL) << 32) | (cz & 0xFFFFFFFFL);
        // Ownership ages by level game time, not mob ticks.
        int now = (int) mob.f_19853_.m_46467_();
        Object[] owner = ZONE_OWNERS.get(key);
        // The owner blocks others only while it is alive, in the same level, and its claim is
        // under 600 ticks old; otherwise the cell is taken over.
        if (owner != null && owner[0] instanceof Mob ownerMob
                && ownerMob != mob && ownerMob.f_19853_ == mob.f_19853_ && ownerMob.m_6084_()
                && now - (Integer) owner[1] < 600) {
            return false;
        }
        // The caller's claim is written even when it already owned the cell, refreshing the
        // timestamp.
        ZONE_OWNERS.put(key, new Object[]{ mob, now });
        // Cleanup runs only on game ticks that are multiples of 512 and only once more than 64
        // cells are tracked, then drops claims older than 1200 ticks.
        if ((now & 0x1FF) == 0 && ZONE_OWNERS.size() > 64) {
            ZONE_OWNERS.values().removeIf(e -> now - (Integer) e[1] > 1200);
        }
        return true;
    }

    /**
     * Called when a mob has checked a remembered spot and found nothing. It clears matching
     * memories in nearby mobs and stamps a give-up mark on each one, so broadcasts near the spot
     * are refused for 600 ticks.
     */
    private static void broadcastCheckedEmpty(Mob mob, DigState st, double x, double y, double z) {
        if (!DraviNor.CFG_BROADCAST_CHECKED_EMPTY || !DraviNor.isBroadcaster(mob)) return;
        BlockPos p = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        // The same block is reported at most once per 600 of the caller's ticks.
        if (st.lastCheckedBcPos != null && st.lastCheckedBcPos.equals(p)
                && mob.f_19797_ - st.lastCheckedBcTick < 600) return;
        st.lastCheckedBcPos = p; st.lastCheckedBcTick = mob.f_19797_;
        // The caller also records its own give-up, so later broadcasts back to it near this spot
        // are refused.
        st.giveUpPos = p; st.giveUpTick = mob.f_19797_;
        double r = DraviNor.BROADCAST_RADIUS.get(); int rx = 0, cleared = 0, stackRemoved = 0;
        // The receiver set is wider than for memory broadcasts: diggers and memory mobs are
        // included even when they are not broadcast receivers.
        for (Mob other : mob.f_19853_.m_6443_(Mob.class, mob.m_20191_().m_82400_(r),
                m -> m != mob && m.m_6084_() && (DraviNor.isBroadcastReceiver(m) || DraviNor.isDigger(m) || DraviNor.isMemoryMob(m)))) {
            rx++;
            DigState os = STATES.computeIfAbsent(other, k -> new DigState(other));
            if (os.hasMemory) {
                double dx = os.lastX - x, dy = os.lastY - y, dz = os.lastZ - z;
                // Main memories within 8 blocks of the spot are dropped, marked dirty so the next
                // tick resets the goal, and removed from persisted data.
                if (dx * dx + dy * dy + dz * dz <= 8.0 * 8.0) {
                    os.hasMemory = false; os.memDirty = true;
                    MemoryManager.clearPersistedMainMemory(other);
                    cleared++;
                    if (DraviNor.CFG_DEBUG_DIGGING)
                        LOGGER.info("[具身智能] MEM CHECKED-CLEAR {} had=({},{},{})", other.m_7755_().getString(),
                                String.format("%.1f", os.lastX), String.format("%.1f", os.lastY), String.format("%.1f", os.lastZ));
                }
            }
            int before = os.backups.size();
            // Backup memory entries within 4 blocks (squared distance 16) are pruned, and the
            // backup list is persisted again only when something was removed.
            os.backups.removeIf(bp -> { double bx = bp.x - x, by = bp.y - y, bz = bp.z - z; return bx * bx + by * by + bz * bz <= 16.0; });
            stackRemoved += before - os.backups.size();
            if (os.backups.size() != before) MemoryManager.persistMemBackups(other, os);
            // Every mob in range gets the give-up stamp, including those whose memory was
            // elsewhere.
            os.giveUpPos = p; os.giveUpTick = other.f_19797_;
        }
        if (DraviNor.CFG_DEBUG_DIGGING)
            LOGGER.info("[具身智能] MEM CHECKED-EMPTY {} -> ({},{},{}) rx={} cleared={} stackRemoved={}", mob.m_7755_().getString(),
                    String.format("%.1f", x), String.format("%.1f", y), String.format("%.1f", z), rx, cleared, stackRemoved);
    }

    /**
     * Removes the mob's state and, if a dig was active, releases the claim, clears the crack
     * overlay (stage -1) and stores partial damage so another attempt can resume.
     */
    public static void clear(Mob mob) {
        DigState st = STATES.remove(mob);
        // saveDamage still works here because it reads the removed DigState object, not the map.
        if (st != null && st.pos != null) { claimMap(mob.f_19853_).remove(st.pos); mob.f_19853_.m_6801_(crackId(st.pos), st.pos, -1); saveDamage(mob, st); }
    }

    /**
     * Memory-only states (walkOnly) are kept, so a mob that only follows memory does not lose it
     * when treated as a non-digger.
     */
    public static void clearForNonDigger(Mob mob) {
        DigState st = STATES.get(mob);
        if (st != null && !st.walkOnly) clear(mob);
    }

    /**
     * Memory tracking for mobs that remember targets but do not dig. It records the target's lead
     * point, pushes backups on target switches or trail steps, and without a target expires,
     * restores and walks to memories.
     */
    public static void tickMemoryOnly(Mob mob, LivingEntity target) {
        if (DraviNor.isDigger(mob) || !DraviNor.isMemoryMob(mob)) return;
        boolean targetValid = target != null && target.m_6084_();
        // A dead target is cleared from the mob so later code sees no target.
        if (!targetValid && target != null) mob.m_6710_(null);
        DigState st = STATES.computeIfAbsent(mob, k -> new DigState(mob));
        // walkOnly marks the state as memory-only, which clearForNonDigger relies on.
        st.walkOnly = true;
        int limit = DraviNor.CFG_TARGET_MEMORY_TICKS;
        if (targetValid) {
            String uuid = target.m_20149_();
            // A different target UUID while memory exists means the memory came from another
            // source and must be kept as a backup before it is overwritten.
            boolean srcChanged = st.hasMemory && st.lastTgtUuid != null && !uuid.equals(st.lastTgtUuid);
            boolean trailStep = false;
            if (!srcChanged && st.hasMemory) {
                double spacing = DraviNor.CFG_MEMORY_TRAIL_SPACING;
                if (spacing > 0) {
                    double tdx = target.m_20185_() - st.lastX, tdz = target.m_20189_() - st.lastZ, speed = target.m_20184_().m_165924_();
                    // Trail spacing shrinks with target speed but never below 3 blocks. For
                    // example, spacing 8 at horizontal speed 0.2 gives 8 × 0.7 = 5.6, and any
                    // speed of at least 1/3 halves it to 4.
                    double effSpacing = Math.max(3.0, spacing * (1.0 - Math.min(0.5, speed * 1.5)));
                    trailStep = tdx * tdx + tdz * tdz > effSpacing * effSpacing;
                }
            }
            // The old position is pushed before lastX/Y/Z are overwritten below.
            if (srcChanged || trailStep) MemoryManager.pushMemBackup(mob, st);
            st.memSrc = "t:" + uuid; st.lastTgtUuid = uuid;
            // The stored point is a lead point projected ahead of the target, not its current
            // position.
            Vec3 lead = MemoryManager.leadPoint(target, DraviNor.CFG_MEMORY_TARGET_LEAD_TICKS);
            st.lastX = lead.f_82479_; st.lastY = lead.f_82480_; st.lastZ = lead.f_82481_;
            st.lastSeenTicks = mob.f_19797_; st.hasMemory = true; st.lastDim = mob.f_19853_.m_46472_().m_135782_().toString();
            MemoryManager.persistMainMemory(mob, st, srcChanged);
        } else {
            // Without a live target, memory survives only while CFG_TARGET_MEMORY_TICKS is
            // positive and the sighting is no older than that. A limit of 0 drops memory at once.
            st.hasMemory = st.hasMemory && limit > 0 && mob.f_19797_ - st.lastSeenTicks <= limit;
            // A memory from another dimension is dropped, letting the restore step below try an
            // older one.
            if (st.hasMemory && !MemoryManager.dimMatches(mob, st.lastDim)) st.hasMemory = false;
            if (st.hasMemory) {
                int emptyGiveUp = DraviNor.CFG_MEMORY_EMPTY_GIVEUP_TICKS;
                // After the empty give-up age, a clear line of sight to 0.9 above the spot means
                // it can be seen to be empty, so the memory is dropped.
                if (emptyGiveUp > 0 && mob.f_19797_ - st.lastSeenTicks >= emptyGiveUp
                        && MemoryManager.hasSightTo(mob, st.lastX, st.lastY + 0.9, st.lastZ)) {
                    st.hasMemory = false;
                }
            }
            // Reaching the spot also consumes the memory.
            if (st.hasMemory && MemoryManager.arrivedAt(mob, st.lastX, st.lastY, st.lastZ)) st.hasMemory = false;
            // When the main memory is gone, the next stored memory (if any) becomes current.
            if (!st.hasMemory) MemoryManager.restoreNextMemory(mob, st);
            // A new walk is issued only when navigation has finished, so an ongoing path is not
            // replaced every tick.
            if (st.hasMemory && mob.m_21573_().m_26571_())
                mob.m_21573_().m_26519_(st.lastX, st.lastY, st.lastZ, 1.0);
        }
    }

    /**
     * Stores the completed fraction of the current dig in the damage map so a later startDig on
     * the same block state resumes from it. For example, progress 15 of 60 stores 0.25.
     */
    private static void saveDamage(Mob mob, DigState st) {
        if (st.pos == null || st.needed <= 0 || st.progress <= 0) return;
        BlockState cur = mob.f_19853_.m_8055_(st.pos);
        // BlockState instances are shared per state, so identity comparison detects any change to
        // the block since the dig started.
        if (cur != st.state) return;
        float ratio = (float) st.progress / st.needed;
        if (ratio > 0) damageMap(mob.f_19853_).put(st.pos, new DamageEntry(st.state, ratio, (int) mob.f_19853_.m_46467_()));
    }

    /**
     * Holds a digging mob in place and turns it toward its block. It runs on the server only, for
     * living mobs, and after a debug state tick.
     */
    public static void pinIfDigging(Mob mob) {
        if (mob.f_19853_.f_46443_ || !mob.m_6084_()) return;
        DebugManager.debugStateTick(mob);
        if (!isActivelyDigging(mob)) return;
        long dodgeAt = mob.getPersistentData().m_128454_("smDodgeAt");
        // A dodge stamped in persistent data on this or the previous game tick exempts the mob
        // from being pinned.
        boolean dodging = dodgeAt != 0 && mob.f_19853_.m_46467_() - dodgeAt <= 1;
        Vec3 v = mob.m_20184_();
        // Horizontal velocity is zeroed while vertical velocity is kept, so gravity still applies.
        if (!dodging && (Math.abs(v.f_82479_) > 1.0e-4 || Math.abs(v.f_82481_) > 1.0e-4))
            mob.m_20334_(0.0, v.f_82480_, 0.0);
        DigState st = STATES.get(mob);
        if (st == null || st.pos == null) return;
        double dx = st.pos.m_123341_() + 0.5 - mob.m_20185_();
        double dz = st.pos.m_123343_() + 0.5 - mob.m_20189_();
        // Converts the direction to the block into a yaw angle. For example, a block straight
        // along +z (dx 0, dz 1) gives atan2 = 90°, hence yaw 0.
        float targetYaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        // The yaw difference is wrapped to ±180 and clamped, so the mob turns at most 10 degrees
        // per call; body, head and facing all get the same yaw.
        float step = Mth.m_14036_(Mth.m_14177_(targetYaw - mob.m_146908_()), -10.0F, 10.0F);
        float y = mob.m_146908_() + step;
        mob.m_146922_(y);
        mob.m_5616_(y);
        mob.m_5618_(y);
    }

    /**
     * Main per-tick digging driver. It resolves the goal, updates stuck and stall tracking, then
     * either works on the current dig or searches for a new block. Many branches return early, so
     * later steps such as the stuck sampling run only when no dig is active.
     */
    public static void tick(Mob mob, LivingEntity target) {
        Level level = mob.f_19853_;
        // With the mob-griefing rule off, all dig state is dropped every tick.
        if (!level.m_46469_().m_46207_(GameRules.f_46132_)) { clear(mob); return; }

        boolean targetValid = target != null && target.m_6084_();
        if (!targetValid && target != null) mob.m_6710_(null);

        DigState st = STATES.get(mob);
        // Without a target or existing state, state is created only when assist digging is enabled
        // and the mob is not wandering.
        if (!targetValid && st == null) {
            if (isWandering(mob)) return;
            if (!DraviNor.DIGGING_ASSIST.get()) return;
        }
        if (st == null) { st = new DigState(mob); STATES.put(mob, st); }

        // memDirty is set by broadcasts and by clearing; the goal reset happens here on the
        // owner's tick, not in the broadcasting mob's tick.
        if (st.memDirty) {
            st.memDirty = false;
            resetDigForNewGoal(mob, st);
        }

        // Housekeeping runs on this mob's ticks that are multiples of 512 and covers all levels;
        // claims are purged after 2400 game ticks, well past the 600-tick timeout.
        if ((mob.f_19797_ & 0x1FF) == 0 && !CLAIMED.isEmpty()) {
            for (Map.Entry<Level, Map<BlockPos, ClaimEntry>> entry : CLAIMED.entrySet()) {
                long lvlNow = entry.getKey().m_46467_();
                entry.getValue().values().removeIf(e -> lvlNow - e.stamp > 2400);
            }
        }
        // Damage entries expire after 1200 game ticks, and if more than 1000 still remain across
        // all levels, every damage map is dropped at once.
        if ((mob.f_19797_ & 0x1FF) == 0 && !DAMAGE.isEmpty()) {
            int total = 0;
            for (Map.Entry<Level, Map<BlockPos, DamageEntry>> entry : DAMAGE.entrySet()) {
                long lvlNow = entry.getKey().m_46467_();
                Map<BlockPos, DamageEntry> map = entry.getValue();
                map.values().removeIf(e -> lvlNow - e.tick > 1200);
                total += map.size();
            }
            if (total > 1000) DAMAGE.clear();
        }
        // Expired hard zones are purged here; inHardZone also removes the mob's own expired entry.
        if ((mob.f_19797_ & 0x1FF) == 0 && !HARD_ZONES.isEmpty()) {
            long now = level.m_46467_();
            HARD_ZONES.values().removeIf(z -> now > z[1]);
        }
        // Per-tick geometry caches are invalidated so sealedByHard and similar checks recompute
        // once in this tick.
        st.geoOverheadSet = false;
        st.geoSealedSet = false;
        st.geoPressSet = false;
        // Wall contact while airborne and climbing refreshes a 30-tick grace window, which later
        // code treats as "climbing" even through brief gaps in contact.
        if (!mob.m_20096_() && mob.f_19862_ && (mob.m_6147_() || isHangingDigging(mob, false))) st.climbAirTicks = 30;
        else if (st.climbAirTicks > 0) st.climbAirTicks--;
        // While climbing and moving vertically faster than 0.05, a quiet step sound of the wall
        // block plays every 18 ticks, pitched between 0.9 and 1.1.
        if (DraviNor.CLIMB_SOUND.get() && st.climbAirTicks > 0 && !mob.m_20096_()) {
            if (Math.abs(mob.m_20184_().f_82480_) > 0.05 && ++st.climbSoundTicks >= 18) {
                st.climbSoundTicks = 0;
                BlockState wb = climbWallBlock(mob);
                if (wb != null) {
                    SoundType stype = wb.getSoundType(mob.f_19853_, mob.m_20183_(), mob);
                    level.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                            stype.m_56776_(), SoundSource.NEUTRAL, 0.12F, 0.9F + level.f_46441_.m_188501_() * 0.2F);
                }
            }
        } else st.climbSoundTicks = 0;

        // Block placing and throwing run before the goal is resolved, using the state from the
        // previous tick.
        if (DraviNor.PLACE_BLOCKS.get() || DraviNor.THROW_BLOCKS.get()) PlaceManager.tick(mob, st, level);

        // An airborne climber whose height stays within 0.15 blocks for 40 ticks is treated as
        // hovering, which is logged with diagnostics when debugging.
        if (!mob.m_20096_() && st.climbAirTicks > 0) {
            // Any larger vertical change moves the reference height and restarts the count.
            if (Math.abs(mob.m_20186_() - st.hoverY) < 0.15) {
                if (++st.hoverTicks >= 40) {
                    st.hoverTicks = 0;
                    if (DraviNor.CFG_DEBUG_DIGGING) {
                        Path hoverPath = mob.m_21573_().m_26570_();
                        MoveControl moveControl = mob.m_21566_();
                        Vec3 vel = mob.m_20184_();
                        LOGGER.info("[具身智能] CLIMB HOVER {} y={} ty={} vel=({},{},{}) onGround={} coll={} onClimb={} canClimb={} dig={} climbDig={} intents(lvl={},desc={}) stuck={} hp={} wanted={} path={}",
                                mob.m_7755_().getString(),
                                String.format("%.2f", mob.m_20186_()), String.format("%.2f", st.dbgTy),
                                String.format("%.3f", vel.f_82479_), String.format("%.3f", vel.f_82480_), String.format("%.3f", vel.f_82481_),
                                mob.m_20096_(), mob.f_19862_, mob.m_6147_(), DraviNor.canClimb(mob),
                                st.pos == null ? "-" : st.pos.m_123344_(), st.climbDig,
                                wantsLevelClimb(mob), wantsDescendClimb(mob), st.stuckTicks,
                                String.format("%.0f%%", 100.0F * mob.m_21223_() / mob.m_21233_()),
                                moveControl.m_24995_()
                                        ? String.format("(%.1f,%.1f,%.1f)", moveControl.m_25000_(), moveControl.m_25001_(), moveControl.m_25002_()) : "-",
                                hoverPath == null ? "null" : hoverPath.m_77392_() ? "done" : "active");
                    }
                }
            } else { st.hoverY = mob.m_20186_(); st.hoverTicks = 0; }
        } else st.hoverTicks = 0;

        // The memory flag is captured before this tick's updates so gain and loss transitions can
        // be detected below.
        boolean hadMemory = st.hasMemory;
        double tx, ty, tz;
        boolean hasGoal;
        // Live target branch: the memory is refreshed every tick from the target, and the old
        // position is kept as a backlog or trail entry first.
        if (targetValid) {
            clearWander(mob);
            // A chain starts when there is neither a memory nor any backup, which also decides
            // whether an origin point is recorded.
            boolean chainStart = !st.hasMemory && st.backups.isEmpty();
            String tgtUuid = target.m_20149_();
            String newSrc = "t:" + tgtUuid;
            // Switching to a different target queues the old memory in the target backlog instead
            // of the trail stack.
            boolean ownTargetChanged = st.hasMemory && st.lastTgtUuid != null && !tgtUuid.equals(st.lastTgtUuid);
            double trailSpacing = DraviNor.CFG_MEMORY_TRAIL_SPACING;
            boolean trailStep = false;
            // Trail spacing uses the same speed-scaled formula as tickMemoryOnly: at least 3
            // blocks, shrinking to half at speed 1/3 or more.
            if (!ownTargetChanged && st.hasMemory && trailSpacing > 0) {
                double tdx = target.m_20185_() - st.lastX, tdz = target.m_20189_() - st.lastZ, speed = target.m_20184_().m_165924_();
                double effSpacing = Math.max(3.0, trailSpacing * (1.0 - Math.min(0.5, speed * 1.5)));
                trailStep = tdx * tdx + tdz * tdz > effSpacing * effSpacing;
            }
            if (ownTargetChanged) { MemoryManager.pushTargetBacklog(mob, st); if (DraviNor.CFG_DEBUG_DIGGING) LOGGER.info("[具身智能] MEM TARGET-Q {} +({},{},{}) queue={}", mob.m_7755_().getString(), String.format("%.1f", st.lastX), String.format("%.1f", st.lastY), String.format("%.1f", st.lastZ), st.targetQueue.size()); }
            if (trailStep) { MemoryManager.pushMemBackup(mob, st); if (DraviNor.CFG_DEBUG_DIGGING) LOGGER.info("[具身智能] MEM PUSH {} trail=true stack={} at ({},{},{})", mob.m_7755_().getString(), st.backups.size(), String.format("%.1f", st.lastX), String.format("%.1f", st.lastY), String.format("%.1f", st.lastZ)); }
            // The dig is reset after the backlog push, because resetDigForNewGoal does not touch
            // the memory fields being queued.
            if (ownTargetChanged) resetDigForNewGoal(mob, st);
            st.memSrc = newSrc; st.lastTgtUuid = tgtUuid;
            // The remembered point is the target's predicted lead position, so tx/ty/tz below can
            // differ from where the target stands.
            Vec3 lead = MemoryManager.leadPoint(target, DraviNor.CFG_MEMORY_TARGET_LEAD_TICKS);
            st.lastX = lead.f_82479_; st.lastY = lead.f_82480_; st.lastZ = lead.f_82481_;
            st.lastSeenTicks = mob.f_19797_; st.hasMemory = true; st.lastDim = mob.f_19853_.m_46472_().m_135782_().toString();
            // The origin is recorded once per chain and only when configured; it stays until
            // something else clears originHas.
            if (chainStart && !st.originHas && DraviNor.CFG_MEMORY_KEEP_ORIGIN) {
                st.originHas = true; st.originX = target.m_20185_(); st.originY = target.m_20186_(); st.originZ = target.m_20189_();
                st.originSeenTicks = mob.f_19797_; st.originUuid = tgtUuid; st.originDim = st.lastDim;
                if (DraviNor.CFG_DEBUG_DIGGING) LOGGER.info("[具身智能] MEM ORIGIN {} at ({},{},{})", mob.m_7755_().getString(), String.format("%.1f", st.originX), String.format("%.1f", st.originY), String.format("%.1f", st.originZ));
            }
            // Persisting is forced when a chain starts or the target changes; otherwise the memory
            // manager decides.
            MemoryManager.persistMainMemory(mob, st, chainStart || ownTargetChanged);
            broadcastMemory(mob, st);
            tx = st.lastX; ty = st.lastY; tz = st.lastZ; hasGoal = true;
        } else {
            // Without a target, memory stays valid only while younger than
            // CFG_DIGGING_MEMORY_TICKS; a non-positive limit drops it at once.
            boolean wasValid = st.hasMemory && DraviNor.CFG_DIGGING_MEMORY_TICKS > 0 && mob.f_19797_ - st.lastSeenTicks <= DraviNor.CFG_DIGGING_MEMORY_TICKS;
            st.hasMemory = wasValid;
            // On expiry the spot becomes the give-up position, so broadcasts pointing back near it
            // are refused.
            if (!st.hasMemory && hadMemory) {
                st.giveUpPos = new BlockPos((int) Math.floor(st.lastX), (int) Math.floor(st.lastY), (int) Math.floor(st.lastZ));
                st.giveUpTick = mob.f_19797_;
            }
            if (!st.hasMemory && hadMemory && DraviNor.CFG_DEBUG_DIGGING) LOGGER.info("[具身智能] MEM EXPIRE {} age={} stack={}", mob.m_7755_().getString(), mob.f_19797_ - st.lastSeenTicks, st.backups.size());
            // A memory from another dimension is dropped along with the current dig.
            if (st.hasMemory && !MemoryManager.dimMatches(mob, st.lastDim)) {
                st.hasMemory = false;
                resetDigForNewGoal(mob, st);
                if (DraviNor.CFG_DEBUG_DIGGING) LOGGER.info("[具身智能] MEM DIM-MISMATCH {} memDim={} now={}", mob.m_7755_().getString(), st.lastDim, mob.f_19853_.m_46472_().m_135782_());
            }
            if (st.hasMemory) {
                // After the empty give-up age, the spot is abandoned when it is visible and
                // therefore empty, or when it is more than 24 blocks away and the mob has had no
                // path or been stuck for at least 100 ticks.
                int emptyGiveUp = DraviNor.CFG_MEMORY_EMPTY_GIVEUP_TICKS;
                if (emptyGiveUp > 0 && mob.f_19797_ - st.lastSeenTicks >= emptyGiveUp) {
                    boolean sightClear = MemoryManager.hasSightTo(mob, st.lastX, st.lastY + 0.9, st.lastZ);
                    double ddx = st.lastX - mob.m_20185_(), ddy = st.lastY - mob.m_20186_(), ddz = st.lastZ - mob.m_20189_();
                    // The far-and-blocked test compares squared distance with 24², which is 576.
                    boolean farAndNoWay = ddx * ddx + ddy * ddy + ddz * ddz > 24.0 * 24.0 && (st.noPathTicks >= 100 || st.stuckTicks >= 100);
                    // Giving up also broadcasts the spot as checked-empty so nearby mobs stop
                    // chasing it.
                    if (sightClear || farAndNoWay) {
                        broadcastCheckedEmpty(mob, st, st.lastX, st.lastY, st.lastZ);
                        st.hasMemory = false;
                        st.giveUpPos = new BlockPos((int) Math.floor(st.lastX), (int) Math.floor(st.lastY), (int) Math.floor(st.lastZ));
                        st.giveUpTick = mob.f_19797_;
                        resetDigForNewGoal(mob, st);
                        if (DraviNor.CFG_DEBUG_DIGGING) LOGGER.info("[具身智能] MEM EMPTY-GIVEUP {} at ({},{},{}) age={} sight={} noWay={} → 放弃本层", mob.m_7755_().getString(), String.format("%.1f", st.lastX), String.format("%.1f", st.lastY), String.format("%.1f", st.lastZ), mob.f_19797_ - st.lastSeenTicks, sightClear, farAndNoWay);
                    }
                }
            }
            // Arrival measures from the goal to the nearest point of the mob's bounding box on
            // each axis. For example, a box spanning x 10.2–10.8 and a goal at x 12 gives an x gap
            // of 1.2.
            if (st.hasMemory) {
                AABB bb = mob.m_20191_();
                // Clamping the goal into the box yields a zero gap on any axis where the goal lies
                // inside the box.
                double mdx = st.lastX - Mth.m_14008_(st.lastX, bb.f_82288_, bb.f_82291_);
                double mdy = st.lastY - Mth.m_14008_(st.lastY, bb.f_82289_, bb.f_82292_);
                double mdz = st.lastZ - Mth.m_14008_(st.lastZ, bb.f_82290_, bb.f_82293_);
                boolean insideBox = Math.abs(mdx) <= DraviNor.CFG_MEMORY_ARRIVE_RADIUS_XZ
                        && Math.abs(mdz) <= DraviNor.CFG_MEMORY_ARRIVE_RADIUS_XZ
                        && Math.abs(mdy) <= DraviNor.CFG_MEMORY_ARRIVE_RADIUS_Y;
                // Being within 1.2 blocks of the box (1.2² = 1.44) counts as arrival with no sight
                // check.
                boolean veryClose = mdx * mdx + mdy * mdy + mdz * mdz <= 1.44;
                boolean arrived = false;
                if (veryClose) {
                    arrived = true;
                } else if (insideBox) {
                    // Inside the configured arrive box, a sight check (when required) aims at 0.9
                    // above the spot, clamped into the mob's own height range.
                    double sightY = Mth.m_14008_(st.lastY + 0.9, bb.f_82289_, bb.f_82292_);
                    arrived = !DraviNor.CFG_MEMORY_ARRIVE_REQUIRES_SIGHT
                            || MemoryManager.arrivalSight(mob, st, st.lastX, sightY, st.lastZ);
                }
                // Arrival consumes the memory, clears visited markers and persisted memory, and
                // announces the spot as empty.
                if (arrived) {
                    st.hasMemory = false; resetDigForNewGoal(mob, st);
                    MemoryManager.clearVisitedAt(mob, st, st.lastX, st.lastY, st.lastZ);
                    MemoryManager.clearPersistedMainMemory(mob);
                    broadcastCheckedEmpty(mob, st, st.lastX, st.lastY, st.lastZ);
                    if (DraviNor.CFG_DEBUG_DIGGING) LOGGER.info("[具身智能] MEM ARRIVE {} at ({},{},{}) dXZ={} dY={} inside={} close={} stack={}", mob.m_7755_().getString(), String.format("%.1f", st.lastX), String.format("%.1f", st.lastY), String.format("%.1f", st.lastZ), String.format("%.2f", Math.max(Math.abs(mdx), Math.abs(mdz))), String.format("%.2f", Math.abs(mdy)), insideBox, veryClose, st.backups.size());
                }
            }
            // When no memory is left, the next backup or queued target takes over, and the dig is
            // reset so it aims at the restored goal.
            if (!st.hasMemory) {
                String restoreSrc = MemoryManager.restoreNextMemory(mob, st);
                if (restoreSrc != null) {
                    resetDigForNewGoal(mob, st);
                    if (DraviNor.CFG_DEBUG_DIGGING) LOGGER.info("[具身智能] MEM RESTORE {} -> ({},{},{}) via={} stack={} queue={}", mob.m_7755_().getString(), String.format("%.1f", st.lastX), String.format("%.1f", st.lastY), String.format("%.1f", st.lastZ), restoreSrc, st.backups.size(), st.targetQueue.size());
                }
            }
            tx = st.lastX; ty = st.lastY; tz = st.lastZ; hasGoal = st.hasMemory;
            // Losing the goal clears persisted memory; gaining one from a restore persists it,
            // forced.
            if (!hasGoal && hadMemory) {
                resetDigForNewGoal(mob, st);
                MemoryManager.clearPersistedMainMemory(mob);
            } else if (!hadMemory && hasGoal) {
                MemoryManager.persistMainMemory(mob, st, true);
            }
            // Losing memory starts a wander window, while any remaining goal ends one.
            if (hadMemory && !hasGoal) markWander(mob); else if (hasGoal) clearWander(mob);
            // Without a goal, the mob's own position stands in for the target so distance checks
            // later come out near zero.
            if (!hasGoal) { tx = mob.m_20185_(); ty = mob.m_20186_(); tz = mob.m_20189_();
                st.dbgTx = tx; st.dbgTy = ty; st.dbgTz = tz;
            }
        }
        st.dbgTx = tx; st.dbgTy = ty; st.dbgTz = tz;

        // In debug mode, a packet describing the goal, dig block, flags and progress is sent every
        // 10 mob ticks to players within 64 blocks; the distance is compared squared.
        if (DraviNor.CFG_DEBUG_DIGGING && mob.f_19797_ % 10 == 0 && (st.pos != null || st.climbAirTicks > 0)
                && level instanceof ServerLevel server) {
            byte f = 0;
            if (st.climbAirTicks > 0) f |= DebugDigPacket.FLAG_CLIMBING;
            if (!targetValid && st.hasMemory) f |= DebugDigPacket.FLAG_MEMORY;
            if (st.escapeTicks > 0) f |= DebugDigPacket.FLAG_ESCAPE;
            DebugDigPacket pkt = new DebugDigPacket(
                    mob.m_19879_(), tx, ty, tz,
                    st.pos != null ? st.pos.m_123341_() : mob.m_20183_().m_123341_(),
                    st.pos != null ? st.pos.m_123342_() : mob.m_20183_().m_123342_(),
                    st.pos != null ? st.pos.m_123343_() : mob.m_20183_().m_123343_(),
                    f, st.lastStateName,
                    st.pos != null && st.needed > 0 ? Math.min(1.0f, (float) st.progress / st.needed) : 0f);
            for (ServerPlayer px : server.m_6907_()) {
                // Packets go to each player in the same server level who is within range, one send
                // per player.
                if (px.m_20280_(mob) < 64 * 64) DebugDigPacket.send(px, pkt);
            }
        }

        // Without a live target, the eye height is taken as 0.9 above the remembered foot height.
        double targetEyeY = targetValid ? target.m_20188_() : ty + 0.9;
        if (hasGoal) {
            // The goal height snaps to a new value only when it moves more than 2 blocks. For
            // example, with anchor 64, a jump to 65.2 keeps 64, while 66.5 moves the anchor to
            // 66.5; the live tx/tz are not anchored.
            if (!st.goalYInit) { st.goalYAnchor = ty; st.goalYInit = true; }
            else if (Math.abs(ty - st.goalYAnchor) > 2.0) st.goalYAnchor = ty;
            ty = st.goalYAnchor;
        } else st.goalYInit = false;

        // An idle mob with no goal, no dig, no vehicle and no wander first looks for configured
        // target blocks, then falls back to assist digging; both paths end this tick.
        if (!targetValid && !hasGoal && st.pos == null && !mob.m_20159_() && !isWandering(mob)) {
            if (DraviNor.DIGGING_TARGET_RADIUS.get() > 0 && !DraviNor.DIGGING_TARGET_BLOCKS.get().isEmpty()
                    && tickSeekImportant(mob, st, level)) return;
            if (DraviNor.DIGGING_ASSIST.get()) { AssistManager.assistDig(mob, st, level); return; }
            st.assistPos = null;
        }
        if (st.assistPos != null) st.assistPos = null;

        // The top of the goal uses the target's height when it is alive, else 1.8; the goal counts
        // as below when that top is more than one block under the mob's feet.
        double tyTop = ty + (targetValid && target != null ? target.m_20206_() : 1.8);
        boolean goalBelow = tyTop < mob.m_20186_() - 1.0;
        st.dbgGoalBelow = goalBelow; st.dbgTy = ty; st.dbgTyTop = tyTop; st.dbgMyY = mob.m_20186_();
        st.dbgTargetH = targetValid && target != null ? target.m_20206_() : -1;
        st.dbgTargetDist = targetValid ? Math.sqrt((tx - mob.m_20185_()) * (tx - mob.m_20185_()) + (tz - mob.m_20189_()) * (tz - mob.m_20189_())) : -1;
        boolean goalBelowDescend = hasGoal && goalBelow;
        double tbx = tx - mob.m_20185_(), tbz = tz - mob.m_20189_();
        // Near-below means the goal is below and within 8 blocks horizontally, which biases later
        // choices toward digging down instead of climbing.
        boolean targetNearBelow = goalBelowDescend && tbx * tbx + tbz * tbz <= 8.0 * 8.0;
        st.dbgTargetNear = targetNearBelow;
        // An idle mob with nothing to dig drops its state after DIGGING_PERSIST_TICKS consecutive
        // idle ticks.
        if (!hasGoal && st.pos == null) {
            if (++st.idleTicks > DraviNor.DIGGING_PERSIST_TICKS.get()) { clear(mob); return; }
        } else st.idleTicks = 0;

        // A mob riding another entity keeps its goal bookkeeping but does no digging or movement
        // handling.
        if (mob.m_20159_()) return;

        // A ground dig is abandoned, without ban counting, as soon as the mob is found airborne on
        // a climbable wall.
        if (st.pos != null && !st.climbDig && !mob.m_20096_() && mob.f_19862_ && mob.m_6147_()) resetDig(mob, st, true);
        boolean goalBelowNow = ty < mob.m_20186_() - 1.0;
        // Airborne against a wall with no dig: choose between digging the block under the feet and
        // a block hit by rays toward the goal.
        if (hasGoal && st.pos == null && !mob.m_20096_() && mob.f_19862_) {
            st.dbgSrc = "climbRay";
            BlockPos pick = null;
            // Digging straight down is considered only when the goal is below, the floor is solid
            // and diggable, there is no fluid under it, and it is within reach.
            if (goalBelowNow) {
                BlockPos below = mob.m_20183_().m_7495_();
                BlockState bs = level.m_8055_(below);
                // The fluid check under the floor keeps the mob from opening a hole into water or
                // lava.
                if (!bs.m_60812_(level, below).m_83281_() && isDiggable(bs, level, below)
                        && level.m_6425_(below.m_7495_()).m_76178_() && distSqTo(mob, below) <= armReachSq(mob)) {
                    // Prefer stepping onto a softer floor nearby over digging straight down
                    BlockPos soft = findSofterNeighbor(mob, level, bs);
                    if (soft != null) {
                        mob.m_21573_().m_26519_(soft.m_123341_() + 0.5, soft.m_123342_(), soft.m_123343_() + 0.5, 1.0);
                        return;
                    }
                    pick = below;
                }
            }
            BlockPos rayHit = null;
            if (pick == null) {
                // When the goal is below, ray hits above the feet row are ignored; otherwise maxY
                // is negative and no height cap applies.
                rayHit = rayPickBlock(mob, st, tx, tz, targetEyeY, goalBelowNow ? mob.m_20183_().m_123342_() : -1.0);
                if (rayHit != null && distSqTo(mob, rayHit) <= armReachSq(mob)) pick = rayHit;
            }
            // Focus follows the chosen block, or the ray hit even when it is out of reach, so the
            // mob can face a block it cannot yet dig.
            if (pick != null) {
                st.hasFocus = true; st.focusX = pick.m_123341_() + 0.5; st.focusY = pick.m_123342_(); st.focusZ = pick.m_123343_() + 0.5;
            } else if (rayHit != null) {
                st.hasFocus = true; st.focusX = rayHit.m_123341_() + 0.5; st.focusY = rayHit.m_123342_(); st.focusZ = rayHit.m_123343_() + 0.5;
            } else st.hasFocus = false;
            if (pick != null) {
                st.dbgSrc = pick.equals(mob.m_20183_().m_7495_()) ? "digDown" : "climbRay";
                tryStartDig(mob, st, pick, true);
            }
        } else if (st.hasFocus) st.hasFocus = false;

        // The flow field is ticked once per mob call; FlowFieldManager itself handles the whole
        // level.
        if (!mob.f_19853_.f_46443_) FlowFieldManager.tick(mob.f_19853_);
        // All countdown timers advance here, after the early returns above, so they pause while
        // the mob is riding, idle or handled by seek or assist.
        if (st.escapeTicks > 0) st.escapeTicks--;
        if (st.digCooldown > 0) st.digCooldown--;
        if (st.descendClimbTicks > 0) st.descendClimbTicks--;
        if (st.levelClimbTicks > 0) st.levelClimbTicks--;
        if (st.escapeUpTicks > 0) st.escapeUpTicks--;

        // The call discards the mob's own expired hard zone; its result is not used here.
        if (!HARD_ZONES.isEmpty()) inHardZone(mob);

        // Active dig: verify the block, keep it in reach, and decide whether a clear walking path
        // makes the dig unnecessary.
        if (st.pos != null) {
            BlockState now = level.m_8055_(st.pos);
            // Any state change, such as another mob breaking or replacing the block, abandons the
            // dig with ban counting.
            if (now != st.state) {
                resetDig(mob, st, false);
            } else if (distSqTo(mob, st.pos) > armReachSq(mob)) {
                if (++st.staleTicks > MAX_STALE) resetDig(mob, st, false);
                else if (!targetValid && st.hasMemory && mob.m_21573_().m_26571_())
                    mob.m_21573_().m_26519_(st.pos.m_123341_() + 0.5, st.pos.m_123342_(),
                            st.pos.m_123343_() + 0.5, 1.0);
            } else {
                // The walk-away timer only counts down while in reach, giving a 60-tick pause
                // between successful clear-path checks.
                st.staleTicks = 0;
                if (st.walkawayTicks > 0) st.walkawayTicks--;
                // Every 20 ticks in reach, a fresh path to the target or memory is built; a
                // complete path that passes through no diggable blocks means digging is not
                // needed.
                if (hasGoal && st.walkawayTicks <= 0 && ++st.repathTicks >= REPATH_CHECK) {
                    st.repathTicks = 0;
                    Path fresh = targetValid ? mob.m_21573_().m_6570_(target, 1)
                            : mob.m_21573_().m_26524_(st.lastX, st.lastY, st.lastZ, 1);
                    // On success the stuck anchor is reset to the current position, the dig is
                    // dropped without ban counting, and the mob follows the fresh path.
                    if (fresh != null && fresh.m_77403_() && pathFullyClear(mob, fresh)) {
                        st.walkawayTicks = 60;
                        st.stuckTicks = 0; st.ax = mob.m_20185_(); st.ay = mob.m_20186_(); st.az = mob.m_20189_(); st.anchorTicks = 0;
                        resetDig(mob, st, true);
                        mob.m_21573_().m_26536_(fresh, 1.0);
                        if (DraviNor.CFG_DEBUG_DIGGING)
                            LOGGER.info("[具身智能] DIG WALKAWAY {} (clear path found)", mob.m_7755_().getString());
                        return;
                    }
                }
                // The mob looks at the block's centre every tick it is in reach.
                mob.m_21563_().m_24946_(st.pos.m_123341_() + 0.5, st.pos.m_123342_() + 0.5,
                        st.pos.m_123343_() + 0.5);
                // Climb digs progress even while airborne; ground digs hold the mob still and
                // progress only on ticks spent on the ground.
                if (st.climbDig) advanceDig(mob, st);
                else {
                    Vec3 v = mob.m_20184_();
                    if (Math.abs(v.f_82479_) > 1.0e-4 || Math.abs(v.f_82481_) > 1.0e-4)
                        mob.m_20334_(0.0, v.f_82480_, 0.0);
                    if (mob.m_20096_()) advanceDig(mob, st);
                }
            }
        } else {
            // No dig, memory mode: keep navigation aimed at the memory, re-pathing at most once
            // per 20 ticks when the current path ends elsewhere.
            if (!targetValid && st.hasMemory && mob.m_20096_()) {
                // A path already ending within 2.5 blocks of the memory is kept as is.
                if (navHeadingToMemory(mob, st)) st.navCooldown = 0;
                else if (st.navCooldown > 0) { st.navCooldown--; mob.m_21573_().m_26573_(); }
                else {
                    mob.m_21573_().m_26519_(st.lastX, st.lastY, st.lastZ, 1.0);
                    if (navHeadingToMemory(mob, st)) st.navCooldown = 0;
                    else { st.navCooldown = 20; mob.m_21573_().m_26573_(); }
                }
            }
            // Sample movement every STUCK_SAMPLE ticks to decide whether the mob is stuck
            st.anchorTicks++;
            // Progress needs at least 0.7 blocks of movement in the sample plus either closing on
            // a live target by over 0.5 blocks or 2 blocks of horizontal travel (squared 4.0).
            // Each failed sample adds 20 to stuckTicks.
            if (st.anchorTicks >= STUCK_SAMPLE) {
                double dx = mob.m_20185_() - st.ax, dy = mob.m_20186_() - st.ay,
                        dz = mob.m_20189_() - st.az;
                // Vertical movement counts toward the 0.7 threshold but not toward the 2-block
                // horizontal test.
                boolean movedEnough = dx * dx + dy * dy + dz * dz >= STUCK_MOVE * STUCK_MOVE;
                LivingEntity inertiaTarget = mob.m_5448_();
                boolean approaching = false;
                if (inertiaTarget != null && inertiaTarget.m_6084_()) {
                    double distNow = mob.m_20270_(inertiaTarget);
                    approaching = distNow < st.sampleDistBase - 0.5;
                    st.sampleDistBase = distNow;
                }
                // Squared distance 4.0 means 2 blocks of horizontal movement.
                boolean movedFar = dx * dx + dz * dz >= 4.0;
                // Jittering in place or moving sideways without closing in on the target therefore
                // still counts as stuck.
                boolean progressed = movedEnough && (approaching || movedFar);
                st.sampleMoved = progressed;
                st.lastSampleMovedEnough = movedEnough;
                if (progressed) st.stuckTicks = 0; else st.stuckTicks += STUCK_SAMPLE;
                st.ax = mob.m_20185_(); st.ay = mob.m_20186_(); st.az = mob.m_20189_(); st.anchorTicks = 0;
            }
            // walking reflects whether the mob currently follows a path, as reported by DraviNor.
            boolean walking = !DraviNor.hasNoActivePath(mob);
            if (mob.m_21573_() != null) mob.m_21573_().m_26529_(4.0f);
            // noPathTicks counts consecutive ticks where the last sample showed no progress and no
            // path is active; either condition resets it to zero.
            st.noPathTicks = (!st.sampleMoved && !walking) ? st.noPathTicks + 1 : 0;
            // The latch value is read before it is decremented, so a latch of 1 still allows
            // digging on its final tick.
            boolean stallDig = st.stallLatch > 0;
            if (st.stallLatch > 0) st.stallLatch--;
            if (hasGoal) {
                Path curPath = mob.m_21573_().m_26570_();
                // Stall tracking runs only while there is no complete path to the goal; having one
                // clears the window and the failure count.
                boolean noCompletePath = curPath == null || curPath.m_77392_() || !curPath.m_77403_();
                if (noCompletePath) {
                    boolean belowIsHard = belowHard(mob);
                    double ehx = tx - mob.m_20185_(), ehz = tz - mob.m_20189_();
                    double ehsq = ehx * ehx + ehz * ehz;
                    // With the goal within 5 blocks horizontally below and three hard floor
                    // blocks, an escape-up intent is refreshed for the climb logic.
                    if (goalBelowDescend && ehsq < 25.0 && belowIsHard) renewEscapeUp(mob);
                    double ddx = tx - mob.m_20185_(), ddy = ty - mob.m_20186_(), ddz = tz - mob.m_20189_();
                    double dist = Math.sqrt(ddx * ddx + ddy * ddy + ddz * ddz);
                    // Stall windows are 40 ticks long; each window compares 3D distance to the
                    // goal, height change and horizontal travel against its starting snapshot.
                    if (st.stallTicks == 0) { st.stallBase = dist; st.stallYBase = mob.m_20186_(); st.stallXBase = mob.m_20185_(); st.stallZBase = mob.m_20189_(); st.stallTicks = 1; }
                    else if (st.stallTicks >= STUCK_WINDOW) {
                        // A live target unreachable for over 600 no-path ticks while stuck is
                        // dropped entirely.
                        if (targetValid && st.noPathTicks > 600 && st.stuckTicks >= STUCK_WINDOW) {
                            mob.m_6710_(null); st.noPathTicks = 0; st.stuckTicks = 0; st.anchorTicks = 0;
                            if (DraviNor.CFG_DEBUG_DIGGING) LOGGER.info("[具身智能] GIVE UP {} target unreachable for 30s", mob.m_7755_().getString());
                            return;
                        }
                        // Net progress is getting 1 block closer, changing height by 1.5 blocks,
                        // or moving 2 blocks horizontally within the window.
                        boolean progress3D = dist <= st.stallBase - 1.0;
                        boolean progressY = Math.abs(mob.m_20186_() - st.stallYBase) >= 1.5;
                        double movedSq = (mob.m_20185_() - st.stallXBase) * (mob.m_20185_() - st.stallXBase)
                                + (mob.m_20189_() - st.stallZBase) * (mob.m_20189_() - st.stallZBase);
                        boolean movedFar = movedSq >= 4.0;
                        // Pressing against a climbable wall toward a target that is not well
                        // below, with no prohibitive overhead, counts as a climb scene and never
                        // triggers a stall.
                        boolean climbScene = targetValid && target.m_20186_() > mob.m_20186_() - 1.0
                                && mob.f_19862_ && DraviNor.canClimb(mob)
                                && !ClimbManager.prohibitiveOverheadInReach(mob);
                        if (!progress3D && !progressY && !movedFar) {
                            // Movement in the last sample clears the fail count even without net
                            // progress over the window.
                            if (st.sampleMoved) {
                                st.stallFails = 0;
                            } else if (!climbScene && ++st.stallFails >= (walking ? 3 : 2) && st.stallLatch <= 0) {
                                st.stallLatch = STUCK_WINDOW;
                                if (DraviNor.CFG_DEBUG_DIGGING) {
                                    LOGGER.info("[具身智能] DIG STALL {} no net progress dist={} y={} ty={} moved={} walking={}", mob.m_7755_().getString(),
                                            String.format("%.1f", dist), String.format("%.1f", mob.m_20186_()),
                                            String.format("%.1f", ty), String.format("%.1f", Math.sqrt(movedSq)), walking);
                                    BlockPos fb = mob.m_20183_().m_7495_();
                                    BlockState fbs = level.m_8055_(fb);
                                    LOGGER.info("[具身智能] PICK-DIAG {} onGround={} wall={} stall={} overhead={} goalBelow={} feet={} solid={} diggable={} fluidBlw={} ban={} esc={} cool={} pos={} claim={}",
                                            mob.m_7755_().getString(), mob.m_20096_(), mob.f_19862_, stallDig,
                                            ClimbManager.overheadOpen(mob), goalBelowDescend,
                                            fb.m_123344_(), !fbs.m_60812_(level, fb).m_83281_(),
                                            isDiggable(fbs, level, fb), !level.m_6425_(fb.m_7495_()).m_76178_(),
                                            st.banTicks, st.escapeTicks, st.digCooldown,
                                            st.pos == null ? "-" : st.pos.m_123344_(),
                                            isClaimed(level, fb, (int) level.m_46467_()));
                                }
                            }
                        } else {
                            st.stallFails = 0;
                        }
                    st.stallBase = dist; st.stallYBase = mob.m_20186_(); st.stallXBase = mob.m_20185_(); st.stallZBase = mob.m_20189_();
                        st.stallTicks = 1;
                    } else st.stallTicks++;
                } else { st.stallTicks = 0; st.stallFails = 0; }
            } else { st.stallTicks = 0; st.stallLatch = 0; st.stallFails = 0; }
            // The arm delay resets while the mob is neither stuck (under 40 ticks) nor pathless
            // (under 31 ticks); otherwise it climbs to 10. Digging thus starts 10 ticks after the
            // stuck or no-path condition first holds, unless a stall latch forces it earlier.
            if (st.stuckTicks < STUCK_WINDOW && st.noPathTicks <= NO_PATH_GRACE) st.digArmDelay = 0;
            else if (st.digArmDelay < DIG_ARM_DELAY_TICKS) st.digArmDelay++;
            // Digging is allowed by an active stall latch or a full arm delay, then vetoed by a
            // hard zone, an active build, or low health when wall placement is on.
            boolean digNow = stallDig || st.digArmDelay >= DIG_ARM_DELAY_TICKS;
            if (digNow && inHardZone(mob)) digNow = false;
            if (digNow && st.buildAnchor != null) digNow = false;
            if (digNow && DraviNor.PLACE_WALL_ON_LOW_HP.get() && mob.m_21233_() > 0
                    && mob.m_21223_() / mob.m_21233_() <= DraviNor.PLACE_LOW_HP_RATIO.get()) digNow = false;
            // Every 100 ticks of having a goal without permission to dig, the reasons are logged
            // in debug mode.
            if (hasGoal && !digNow && st.pos == null) {
                if (++st.whyNoDigTicks >= 100) {
                    st.whyNoDigTicks = 0;
                    if (DraviNor.CFG_DEBUG_DIGGING) {
                        Path wp = mob.m_21573_().m_26570_();
                        LOGGER.info("[具身智能] WHY-NO-DIG {} stuck={}/{} nopath={}/{} fails={} latch={} arm={}/{} sampleMoved={} movedEnoughSample={} diggableNear={} hardZone={} skips={} path={}",
                                mob.m_7755_().getString(),
                                st.stuckTicks, STUCK_REQUIRED,
                                st.noPathTicks, NO_PATH_GRACE,
                                st.stallFails, st.stallLatch, st.digArmDelay, DIG_ARM_DELAY_TICKS,
                                st.sampleMoved, st.lastSampleMovedEnough,
                                DebugManager.countDiggableNear(mob, 3), inHardZone(mob) ? "YES" : "no",
                                st.precheckSkips, wp == null ? "null" : wp.m_77392_() ? "done" : "active");
                    }
                }
            } else st.whyNoDigTicks = 0;
            if (hasGoal && digNow) {
                // On the exact tick the arm delay fills, a complete path free of diggable blocks
                // cancels the dig. This can happen at most 5 times before startDig resets the
                // count.
                if (st.digArmDelay == DIG_ARM_DELAY_TICKS && targetValid && st.precheckSkips < 5) {
                    Path alt = mob.m_21573_().m_6570_(target, 1);
                    if (alt != null && alt.m_77403_() && pathFullyClear(mob, alt)) {
                        st.stallLatch = 0; st.stuckTicks = 0; st.noPathTicks = 0; st.anchorTicks = 0; st.digArmDelay = 0;
                        st.precheckSkips++;
                        if (DraviNor.CFG_DEBUG_DIGGING) LOGGER.info("[具身智能] SKIP DIG {} clear path exists (no dig needed, skip #{})", mob.m_7755_().getString(), st.precheckSkips);
                        return;
                    }
                }
                // Also on that tick, an open corridor roughly toward the target steers the mob 6
                // blocks along it instead of digging.
                if (st.digArmDelay == DIG_ARM_DELAY_TICKS && targetValid) {
                    Direction tunnel = findOpenTunnel(mob, level, tx, tz);
                    if (tunnel != null) {
                        st.dbgSrc = "tunnel";
                        st.digArmDelay = 0;
                        mob.m_21566_().m_6849_(mob.m_20185_() + tunnel.m_122429_() * 6.0, mob.m_20186_(),
                                mob.m_20189_() + tunnel.m_122431_() * 6.0, 1.0);
                        return;
                    }
                }
                // The ban countdown advances only on ticks that reach this point, so a ban lasts
                // longer in wall-clock time while digging is not permitted.
                if (st.banTicks > 0) st.banTicks--;
                // Already rising on a climbable wall at more than 0.05 upward velocity: no
                // digging, and the stall latch is dropped.
                if (mob.f_19862_ && DraviNor.canClimb(mob) && mob.m_20184_().f_82480_ > 0.05) {
                    st.dbgSrc = "climbingUp"; st.stallLatch = 0; return;
                }
                boolean climbOut = false;
                // Climbing out is preferred when the flow field has a cost from here, or when the
                // mob faces a real wall and the goal is not near below.
                if (mob.f_19862_ && DraviNor.canClimb(mob)) {
                    if (FlowFieldManager.cost(mob) >= 0) climbOut = true;
                    else if (isRealWall(mob) && !targetNearBelow) climbOut = true;
                }
                // Only a live target justifies climbing out; memory goals go straight to digging.
                if (climbOut && !targetValid) climbOut = false;
                // Climbing out is only chosen early in a stuck episode (under 20 ticks) with no
                // stall latch.
                if (climbOut && st.stuckTicks < 20 && st.stallLatch <= 0) {
                    st.dbgSrc = "climbOut"; return;
                }
                // The scored neighbour candidate is tried first; its mode depends on whether the
                // block is above feet level or the mob is airborne.
                BlockPos upSoft = bestDigCandidate(mob, level, tx, tz);
                if (upSoft != null && tryStartDig(mob, st, upSoft, digMode(mob, upSoft))) {
                    st.dbgSrc = "bestDig"; st.nullTicks = 0; return;
                }
                // Wall-climbing branch: the mob clings to a real wall, the goal is not near below
                // (unless wall pressure is prohibitive), and no stall latch is set.
                boolean climbing = !mob.m_20096_() && mob.f_19862_ && mob.m_6147_()
                        && (!targetNearBelow || ClimbManager.prohibitiveWallPress(mob)) && !stallDig
                        && isRealWall(mob);
                if (climbing) {
                    st.dbgSrc = "climbRay";
                    // Rays are capped at feet level only when the goal is near below and the floor
                    // is not sealed.
                    BlockPos ray = rayPickBlock(mob, st, tx, tz, targetEyeY,
                            targetNearBelow && !belowSealed(mob) ? mob.m_20183_().m_123342_() : -1.0);
                    if (ray == null || distSqTo(mob, ray) > armReachSq(mob)) {
                        BlockPos near = nearestDiggableInReach(mob, level);
                        if (near != null) { ray = near; st.dbgSrc = "climbNear"; }
                    }
                    // Climb mode is used only for blocks at or above feet level that digMode also
                    // marks as climb digs.
                    if (ray != null && distSqTo(mob, ray) <= armReachSq(mob)
                            && tryStartDig(mob, st, ray, ray.m_123342_() >= mob.m_20183_().m_123342_() && digMode(mob, ray))) st.nullTicks = 0;
                        else if (++st.nullTicks > MAX_NO_CANDIDATE) { markHardZone(mob); clear(mob); }
                    return;
                }
                // Against a climbable wall with the goal over a block higher, the mob waits when
                // already within 2 blocks horizontally, or after more than 60 failed searches.
                if (mob.f_19862_ && DraviNor.canClimb(mob) && ty > mob.m_20186_() + 1.0 && !stallDig) {
                    double hx = tx - mob.m_20185_(), hz = tz - mob.m_20189_();
                    if (hx * hx + hz * hz <= 4.0 || st.nullTicks > 60) return;
                }
                // Airborne without a wall branch: try a ray block, then the floor under the feet,
                // then the cheapest block in reach. A success latches stall digging for 40 ticks,
                // and a failure drops the latch.
                if (!mob.m_20096_()) {
                    if (digNow) {
                        st.dbgSrc = "?";
                        BlockPos air = rayPickBlock(mob, st, tx, tz, targetEyeY,
                                targetNearBelow && !belowSealed(mob) ? mob.m_20183_().m_123342_() : -1.0);
                        if (air == null) {
                            BlockPos fb = mob.m_20183_().m_7495_();
                            BlockState fbs = level.m_8055_(fb);
                            if (!fbs.m_60812_(level, fb).m_83281_() && isDiggable(fbs, level, fb)
                                    && distSqTo(mob, fb) <= armReachSq(mob)) {
                                air = fb;
                                st.dbgSrc = "airFeet";
                            }
                        }
                        if (air == null) {
                            air = nearestDiggableInReach(mob, level);
                            if (air != null) st.dbgSrc = "airNear";
                        }
                        // The reach check is repeated because rayPickBlock can return a block from
                        // escapeSofter that has not been checked for reach.
                        if (air != null && distSqTo(mob, air) <= armReachSq(mob)
                                && tryStartDig(mob, st, air, digMode(mob, air))) {
                            st.nullTicks = 0;
                            st.stallLatch = STUCK_WINDOW;
                        } else {
                            st.stallLatch = 0;
                            st.nullTicks++;
                        }
                    }
                    return;
                }
                // During an escape, the cheapest soft neighbour is dug in ground mode, ending the
                // tick whenever one exists.
                if (st.escapeTicks > 0) {
                    BlockPos next = escapeNextBelow(mob, st);
                    if (next != null) { if (tryStartDig(mob, st, next, false)) st.nullTicks = 0; return; }
                }
                BlockPos cand = null;
                // A goal above, free of walls, for a climber that is not stuck: it first walks
                // under the goal's column (within 2.5 blocks), then rays upward.
                if (ty > mob.m_20186_() + 1.0 && !mob.f_19862_ && DraviNor.canClimb(mob) && st.stuckTicks == 0) {
                    double hdx = tx - mob.m_20185_(), hdz = tz - mob.m_20189_();
                    // 6.25 is 2.5² in squared horizontal distance.
                    boolean atColumn = hdx * hdx + hdz * hdz < 6.25;
                    if (!atColumn) {
                        if (navHeadingToColumn(mob, tx, tz)) return;
                        if (st.navCooldown > 0) { st.navCooldown--; return; }
                        if (mob.m_21573_().m_26519_(tx, mob.m_20186_(), tz, 1.0)) return;
                        st.navCooldown = 20;
                    }
                    st.dbgSrc = "rayUp";
                    cand = rayPickBlock(mob, st, tx, tz, targetEyeY);
                } else {
                    BlockPos below = mob.m_20183_().m_7495_();
                    BlockState bsBelow = level.m_8055_(below);
                    // When the goal is near below, the floor is dug in ground mode if it is solid,
                    // diggable, has no fluid beneath and is in reach.
                    if (targetNearBelow && !bsBelow.m_60812_(level, below).m_83281_() && isDiggable(bsBelow, level, below)
                            && level.m_6425_(below.m_7495_()).m_76178_() && distSqTo(mob, below) <= armReachSq(mob)) {
                        st.dbgSrc = "digDown"; cand = below;
                    } else if (targetNearBelow && belowSealed(mob)) {
                        // With the goal near below but the floor undiggable, one of the two blocks
                        // overhead is dug to get out upward, and the escape-up intent is renewed.
                        BlockPos up = null;
                        BlockPos base = mob.m_20183_();
                        // Stops at the first solid diggable block in reach among the two rows
                        // above the feet.
                        for (int u = 1; u <= 2 && up == null; u++) {
                            BlockPos above = base.m_6630_(u);
                            BlockState upState = level.m_8055_(above);
                            if (!upState.m_60812_(level, above).m_83281_() && isDiggable(upState, level, above)
                                    && distSqTo(mob, above) <= armReachSq(mob)) up = above;
                        }
                        if (up != null) {
                            st.dbgSrc = "digUp";
                            cand = up;
                            renewEscapeUp(mob);
                        } else { st.dbgSrc = "ray"; cand = rayPickBlock(mob, st, tx, tz, targetEyeY); }
                    } else {
                        st.dbgSrc = "ray";
                        cand = rayPickBlock(mob, st, tx, tz, targetEyeY);
                    }
                }
                // Failures count only while no path is being followed. During a stall latch the
                // mob also tries walking toward the goal's column, retrying after 40 ticks on
                // success or 20 on failure.
                if (cand != null && tryStartDig(mob, st, cand, false)) st.nullTicks = 0;
                else if (!walking) {
                    st.nullTicks++;
                    if (stallDig && st.navCooldown <= 0) {
                        if (mob.m_21573_().m_26519_(tx, mob.m_20186_(), tz, 1.0)) st.navCooldown = 40;
                        else { st.navCooldown = 20; }
                    } else if (st.navCooldown > 0) st.navCooldown--;
                    // More than 200 failures mark this spot as a hard zone for 600 ticks and drop
                    // all dig state.
                    if (st.nullTicks > MAX_NO_CANDIDATE) { markHardZone(mob); clear(mob); }
                }
            }
        }
    }


    /**
     * Returns the first block with collision found beside the mob, scanning each horizontal
     * direction from feet row up to the rounded-up height, or null if every cell is open.
     */
    private static BlockState climbWallBlock(Mob mob) {
        Level level = mob.f_19853_;
        BlockPos feet = mob.m_20183_();
        // At least one row above the feet is always checked, even for mobs shorter than a block.
        int top = Math.max(1, (int) Math.ceil(mob.m_20206_()));
        // Directions are tried in Direction's horizontal order, so with walls on several sides the
        // first solid one in that order is used.
        for (Direction dir : Direction.Plane.HORIZONTAL)
            for (int row = 0; row <= top; row++) {
                BlockPos p = feet.m_6630_(row).m_121945_(dir);
                BlockState s = level.m_8055_(p);
                if (!s.m_60812_(level, p).m_83281_()) return s;
            }
        return null;
    }

    /**
     * Returns the DigState currently digging p, but only when its claim is still recorded, its
     * owner is still digging exactly p, and the block state has not changed since the owner
     * started.
     */
    static DigState assistOwner(Level level, BlockPos p) {
        if (p == null) return null;
        Map<BlockPos, ClaimEntry> map = CLAIMED.get(level);
        if (map == null) return null;
        ClaimEntry ce = map.get(p);
        // The claim's owner may have moved on to another block, so its current pos must match p.
        if (ce == null || ce.owner == null || ce.owner.pos == null || !ce.owner.pos.equals(p)) return null;
        // Identity comparison of the owner's stored state against the live one detects any change
        // to the block since the dig began.
        return ce.owner.state == level.m_8055_(p) ? ce.owner : null;
    }

    /**
     * Overload with no height cap.
     */
    static BlockPos rayPickBlock(Mob mob, DigState st, double tx, double tz, double tey) {
        return rayPickBlock(mob, st, tx, tz, tey, -1);
    }

    /**
     * Casts one ray per body row, from the top row down, toward the target eye height offset by
     * the same row. It returns the first diggable, unbanned, in-reach hit, passed through
     * escapeSofter; null if none qualifies.
     */
    static BlockPos rayPickBlock(Mob mob, DigState st, double tx, double tz, double tey, double maxY) {
        Level level = mob.f_19853_;
        // A height of 1.95 gives 2 rows, starting at row 1 (1.5 above the feet) then row 0 (0.5
        // above).
        int rows = Mth.m_14167_(mob.m_20206_());
        BlockPos banned = st.banTicks > 0 ? st.banPos : null;
        // Higher rows are tried first, so a head-height block wins over one at the feet.
        for (int i = rows - 1; i >= 0; i--) {
            Vec3 from = mob.m_20182_().m_82520_(0.0, i + 0.5, 0.0);
            // Each ray's end is offset by the same row index as its start, keeping it roughly
            // level with the target.
            Vec3 to = new Vec3(tx, tey + i, tz);
            BlockHitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
            if (hit.m_6662_() != HitResult.Type.BLOCK) continue;
            BlockPos pos = hit.m_82425_();
            // A negative maxY means no cap; otherwise hits above that block row are skipped.
            if ((maxY >= 0) && pos.m_123342_() > maxY) continue;
            if (pos.equals(banned)) continue;
            BlockState s = level.m_8055_(pos);
            if (!isDiggable(s, level, pos)) continue;
            if (distSqTo(mob, pos) > armReachSq(mob)) continue;
            // Hits at or above feet level are accepted; hits below the feet need an empty fluid
            // state underneath.
            if (pos.m_123342_() >= mob.m_20183_().m_123342_()
                    || level.m_6425_(pos.m_7495_()).m_76178_())
                return escapeSofter(mob, st, pos);
        }
        return null;
    }

    /**
     * Passes a candidate needing fewer than 600 dig ticks unchanged. For a hard candidate it may
     * switch to a soft block overhead or the floor when the mob is boxed in by hard blocks,
     * appending the reason to dbgSrc.
     */
    private static BlockPos escapeSofter(Mob mob, DigState st, BlockPos cand) {
        if (cand == null) return null;
        Level level = mob.f_19853_;
        BlockState cs = level.m_8055_(cand);
        // cn is reused at the end to compare the floor's cost against this candidate.
        int cn = digTicksNeeded(mob, cs, level, cand);
        // Candidates below ESCAPE_HARD_TICKS pass through untouched.
        if (cn < ESCAPE_HARD_TICKS) return cand;
        // A hard candidate with a soft way out somewhere around the mob is dropped, so the mob
        // looks elsewhere.
        if (!sealedByHard(mob)) return null;
        BlockPos over = softOverheadInReach(mob, st);
        if (over != null) { st.dbgSrc += "+over"; return over; }
        // An open overhead means the mob can climb out, so no hard block is dug.
        if (ClimbManager.overheadOpen(mob)) return null;
        BlockPos floor = mob.m_20183_().m_7495_();
        // Steps down through at most two undiggable floor blocks, stopping on the first solid
        // block below.
        for (int down = 0; down < 2 && !isDiggable(level.m_8055_(floor), level, floor); down++) {
            BlockPos q = floor.m_7495_();
            if (!level.m_8055_(q).m_60812_(level, q).m_83281_()) { floor = q; break; }
            floor = q;
        }
        // Each fallback returns the hard candidate itself, with a tag recording why the floor was
        // rejected.
        if (floor.equals(cand)) { st.dbgSrc += "+floorSelf"; return cand; }
        if (st.banTicks > 0 && floor.equals(st.banPos)) { st.dbgSrc += "+floorBan"; return cand; }
        BlockState fs = level.m_8055_(floor);
        if (!isDiggable(fs, level, floor)) { st.dbgSrc += "+floorRock"; return cand; }
        if (isClaimed(level, floor, mob.f_19797_)) { st.dbgSrc += "+floorClaim"; return cand; }
        if (!level.m_6425_(floor.m_7495_()).m_76178_()) { st.dbgSrc += "+floorFluid"; return cand; }
        // The floor wins only when 8 times its cost is at most the candidate's cost. For example,
        // with a candidate at 800 ticks, a floor at 90 (720) is chosen while one at 110 (880) is
        // not.
        if (digTicksNeeded(mob, fs, level, floor) * ESCAPE_RATIO > cn) { st.dbgSrc += "+floorCost"; return cand; }
        st.dbgSrc += "+floor";
        // Choosing the floor starts a 200-tick escape, during which tick prefers escapeNextBelow.
        st.escapeTicks = ESCAPE_TICKS;
        return floor;
    }

    /**
     * While sealed by hard blocks, picks the cheapest soft block among the six face neighbours of
     * the feet cell that passes the ban, claim, reach and fluid checks.
     */
    private static BlockPos escapeNextBelow(Mob mob, DigState st) {
        if (!sealedByHard(mob)) return null;
        Level level = mob.f_19853_;
        BlockPos feet = mob.m_20183_();
        // The candidates are the blocks below and above the feet cell, then the four horizontal
        // neighbours at feet level.
        BlockPos[] spots = { feet.m_7495_(), feet.m_7494_(), feet.m_122012_(), feet.m_122019_(), feet.m_122029_(), feet.m_122024_() };
        BlockPos best = null; int bestCost = Integer.MAX_VALUE;
        for (BlockPos p : spots) {
            if (st.banTicks > 0 && p.equals(st.banPos)) continue;
            if (isClaimed(level, p, mob.f_19797_)) continue;
            BlockState s = level.m_8055_(p);
            if (s.m_60812_(level, p).m_83281_() || !isDiggable(s, level, p)) continue;
            int cost = digTicksNeeded(mob, s, level, p);
            if (cost >= ESCAPE_HARD_TICKS) continue;
            if (distSqTo(mob, p) > armReachSq(mob)) continue;
            // Blocks below the feet are skipped when fluid lies under them.
            if (p.m_123342_() < feet.m_123342_() && !level.m_6425_(p.m_7495_()).m_76178_()) continue;
            if (cost < bestCost) { bestCost = cost; best = p; }
        }
        if (best != null) st.dbgSrc = "escape";
        return best;
    }

    /**
     * Caches the sealed result on the mob's DigState for one tick; tick clears geoSealedSet at its
     * start. Mobs without state compute it every time.
     */
    private static boolean sealedByHard(Mob mob) {
        DigState st = STATES.get(mob);
        if (st != null) {
            // Both flags are written in one step, so the cache holds the value computed first in
            // this tick.
            if (st.geoSealedSet) return st.geoSealed;
            st.geoSealedSet = true;
            return st.geoSealed = computeSealedByHard(mob);
        }
        return computeSealedByHard(mob);
    }

    /**
     * Casts 5-block rays in each horizontal direction from near head height. The mob is sealed
     * only when every ray hits a block that is either undiggable or needs at least
     * ESCAPE_HARD_TICKS.
     */
    private static boolean computeSealedByHard(Mob mob) {
        Level level = mob.f_19853_;
        // Ray height is 0.5 below the top of the bounding box, but never lower than 0.9.
        Vec3 origin = mob.m_20182_().m_82520_(0.0, Math.max(0.9, mob.m_20206_() - 0.5), 0.0);
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            Vec3 to = origin.m_82520_(dir.m_122429_() * 5.0, 0.0, dir.m_122431_() * 5.0);
            BlockHitResult hit = level.m_45547_(new ClipContext(origin, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
            // Any direction with open space within 5 blocks means the mob is not sealed.
            if (hit.m_6662_() != HitResult.Type.BLOCK) return false;
            BlockPos pos = hit.m_82425_();
            BlockState s = level.m_8055_(pos);
            // A soft hit in any direction also means there is a way out.
            if (isDiggable(s, level, pos) && digTicksNeeded(mob, s, level, pos) < ESCAPE_HARD_TICKS)
                return false;
        }
        return true;
    }

    /**
     * True when the current path has an end point within 2.5 blocks (squared 6.25) of the
     * remembered point, measured from that end block's centre.
     */
    private static boolean navHeadingToMemory(Mob mob, DigState st) {
        Path nav = mob.m_21573_().m_26570_();
        if (nav == null || nav.m_77392_() || nav.m_77406_() == null) return false;
        BlockPos t = nav.m_77406_();
        double dx = t.m_123341_() + 0.5 - st.lastX, dy = t.m_123342_() + 0.5 - st.lastY, dz = t.m_123343_() + 0.5 - st.lastZ;
        // 6.25 is 2.5 squared.
        return dx * dx + dy * dy + dz * dz <= 6.25;
    }

    /**
     * Like navHeadingToMemory but ignoring height, so a path to any point near the goal's column
     * counts.
     */
    static boolean navHeadingToColumn(Mob mob, double tx, double tz) {
        Path nav = mob.m_21573_().m_26570_();
        if (nav == null || nav.m_77392_() || nav.m_77406_() == null) return false;
        BlockPos t = nav.m_77406_();
        double dx = t.m_123341_() + 0.5 - tx, dz = t.m_123343_() + 0.5 - tz;
        return dx * dx + dz * dz <= 6.25;
    }

    /**
     * Walks the remaining nodes of the path, from the next node on, and rejects it if any node
     * cell or the cell above it holds a diggable block, that is, a solid block the mob would
     * otherwise have to dig.
     */
    private static boolean pathFullyClear(Mob mob, Path path) {
        Level level = mob.f_19853_;
        // Nodes already passed are not checked.
        for (int i = path.m_77399_(); i < path.m_77398_(); i++) {
            Node n = path.m_77375_(i);
            BlockPos p = new BlockPos(n.f_77271_, n.f_77272_, n.f_77273_);
            if (isDiggable(level.m_8055_(p), level, p)) return false;
            BlockPos h = p.m_7494_();
            if (isDiggable(level.m_8055_(h), level, h)) return false;
        }
        return true;
    }

    /**
     * Scans upward from the first row above the feet through one row past the mob's height. The
     * first solid block decides: it is returned if soft enough, else null.
     */
    private static BlockPos softOverheadInReach(Mob mob, DigState st) {
        Level level = mob.f_19853_;
        int top = Math.max(1, (int) Math.ceil(mob.m_20206_()));
        // For a mob 1.95 tall, rows 1 to 3 above the feet are scanned.
        for (int row = 1; row <= top + 1; row++) {
            BlockPos p = mob.m_20183_().m_6630_(row);
            // A banned or claimed cell ends the scan with null instead of looking past it.
            if (p.equals(st.banPos) || isClaimed(level, p, mob.f_19797_)) return null;
            BlockState s = level.m_8055_(p);
            if (s.m_60812_(level, p).m_83281_()) continue;
            return (isDiggable(s, level, p) && digTicksNeeded(mob, s, level, p) < ESCAPE_HARD_TICKS) ? p : null;
        }
        return null;
    }

    /**
     * Creates state when missing, because it may be called before the mob has ever dug, and arms
     * an 80-tick escape-up window that tick counts down.
     */
    public static void renewEscapeUp(Mob mob) {
        DigState st = STATES.get(mob);
        if (st == null) { st = new DigState(mob); STATES.put(mob, st); }
        st.escapeUpTicks = 80;
    }

    /**
     * True while the escape-up window from renewEscapeUp or tick is still counting down.
     */
    public static boolean isEscapingUp(Mob mob) {
        DigState st = STATES.get(mob);
        return st != null && st.escapeUpTicks > 0;
    }

    /**
     * Looks at the cell the mob faces, at feet and one above, and reports a wall when either holds
     * a collision box whose bounding volume is at least half a block.
     */
    private static boolean isRealWall(Mob mob) {
        Level level = mob.f_19853_;
        // Facing is taken from body yaw rounded to the nearest horizontal direction.
        Direction dir = Direction.m_122364_(mob.m_146908_());
        BlockPos base = mob.m_20183_();
        for (int row = 0; row <= 1; row++) {
            BlockPos p = base.m_6630_(row).m_121945_(dir);
            VoxelShape shape = level.m_8055_(p).m_60812_(level, p);
            if (shape.m_83281_()) continue;
            AABB b = shape.m_83215_();
            // Volume is taken from the shape's overall bounding box. A bottom slab (1 × 0.5 × 1 =
            // 0.5) counts as a wall, a thin pane (0.125 × 1 × 1) does not.
            if (b.m_82362_() * b.m_82376_() * b.m_82385_() >= 0.5) return true;
        }
        return false;
    }

    /**
     * Scores eight nearby blocks by dig time and flow-field distance from the cell just past each
     * one, returning the lowest score. Blocks that are open, undiggable, out of reach, banned or
     * over fluid are excluded.
     */
    private static BlockPos bestDigCandidate(Mob mob, Level level, double tx, double tz) {
        BlockPos base = mob.m_20183_();
        BlockPos[] cands = { base.m_7495_(), base.m_7494_(), base.m_6630_(2),
                base.m_122012_(), base.m_122019_(), base.m_122029_(), base.m_122024_(),
                base.m_6625_(2) };
        BlockPos best = null; int bestScore = Integer.MAX_VALUE;
        DigState stc = STATES.get(mob);
        // When the mob is rising or has been stuck at all, overhead digging is made cheaper so a
        // blocked climb gets dug through.
        boolean climbBlocked = mob.m_20184_().f_82480_ > 0.05 || (stc != null && stc.stuckTicks > 0);
        for (BlockPos p : cands) {
            BlockState s = level.m_8055_(p);
            if (s.m_60812_(level, p).m_83281_()) continue;
            if (!isDiggable(s, level, p)) continue;
            if (distSqTo(mob, p) > armReachSq(mob)) continue;
            if (stc != null && stc.banTicks > 0 && p.equals(stc.banPos)) continue;
            if (p.m_123342_() < base.m_123342_() && !level.m_6425_(p.m_7495_()).m_76178_()) continue;
            boolean overhead = p.m_123342_() == base.m_123342_() + 1 && p.m_123341_() == base.m_123341_() && p.m_123343_() == base.m_123343_();
            int ticks = digTicksNeeded(mob, s, level, p);
            // beyond is p moved once more by its own offset from the feet, that is the next cell
            // outward. For example, for the block north of the feet it is two north.
            BlockPos beyond = p.m_7918_(p.m_123341_() - base.m_123341_(), p.m_123342_() - base.m_123342_(), p.m_123343_() - base.m_123343_());
            // passable requires the beyond cell to be open; impassable blocks that are not
            // directly overhead get a 500-point penalty.
            boolean passable = level.m_8055_(beyond).m_60812_(level, beyond).m_83281_()
                    && (level.m_8055_(beyond.m_7495_()).m_60812_(level, beyond.m_7495_()).m_83281_()
                        || !level.m_8055_(beyond.m_7494_()).m_60812_(level, beyond.m_7494_()).m_83281_()
                        || level.m_8055_(beyond.m_7495_()).m_60812_(level, beyond.m_7495_()).m_83281_());
            boolean impassable = !passable && !overhead;
            // Score = dig cost plus flow-field distance from the cell beyond the block
            int flow = FlowFieldManager.costAt(beyond);
            // A cell with no flow cost counts as 4000, adding 400 to the score.
            int flowPart = flow < 0 ? 4000 : flow;
            // For example, 30 dig ticks with flow 50 scores 60 + 5 = 65, and the same block with
            // no flow cost scores 460.
            int score = ticks * 2 + flowPart / 10;
            if (impassable) score += 500;
            // The overhead bonus divides the whole score by 3 after the impassable penalty.
            if (climbBlocked && overhead) score /= 3;
            if (score < bestScore) { bestScore = score; best = p.m_7949_(); }
        }
        return best;
    }

    /**
     * Returns the cheapest diggable solid block in reach among the same eight positions as
     * bestDigCandidate, with no flow, ban or fluid checks; on equal cost, the earlier position in
     * the list wins.
     */
    private static BlockPos nearestDiggableInReach(Mob mob, Level level) {
        BlockPos base = mob.m_20183_();
        BlockPos[] cands = { base.m_7495_(), base.m_6630_(1), base.m_6630_(2),
                base.m_122012_(), base.m_122019_(), base.m_122029_(), base.m_122024_(),
                base.m_6625_(2) };
        BlockPos best = null; int bestTicks = Integer.MAX_VALUE;
        for (BlockPos p : cands) {
            BlockState s = level.m_8055_(p);
            if (s.m_60812_(level, p).m_83281_()) continue;
            if (!isDiggable(s, level, p)) continue;
            if (distSqTo(mob, p) > armReachSq(mob)) continue;
            int ticks = digTicksNeeded(mob, s, level, p);
            if (ticks < bestTicks) { bestTicks = ticks; best = p; }
        }
        return best;
    }

    /**
     * True only when the three blocks below the feet are all solid and undiggable; an open cell or
     * a diggable block at any depth makes the floor soft.
     */
    public static boolean belowHard(Mob mob) {
        Level level = mob.f_19853_;
        for (int d = 1; d <= 3; d++) {
            BlockPos p = mob.m_20183_().m_6625_(d);
            BlockState s = level.m_8055_(p);
            if (s.m_60812_(level, p).m_83281_() || isDiggable(s, level, p)) return false;
        }
        return true;
    }

    /**
     * Each mob has at most one hard zone, keyed by UUID, covering its current block for 600 game
     * ticks; a new mark replaces the old one.
     */
    private static void markHardZone(Mob mob) {
        HARD_ZONES.put(mob.m_20148_(), new long[]{ mob.m_20183_().m_121878_(),
                mob.f_19853_.m_46467_() + HARD_ZONE_TICKS });
    }

    /**
     * Looks up the mob's zone, removes it when expired, and otherwise reports whether the mob is
     * within 2 blocks of the marked position.
     */
    static boolean inHardZone(Mob mob) {
        long[] z = HARD_ZONES.get(mob.m_20148_());
        if (z == null) return false;
        if (mob.f_19853_.m_46467_() > z[1]) { HARD_ZONES.remove(mob.m_20148_()); return false; }
        // The stored long is unpacked back into a block position before measuring.
        return mob.m_20183_().m_123331_(BlockPos.m_122022_(z[0])) < HARD_ZONE_RADIUS_SQ;
    }

    /**
     * Casts 12-block rays from the eyes in each horizontal direction and picks the direction best
     * aligned with the target among those whose ray hits a block 10 or more blocks away.
     */
    private static Direction findOpenTunnel(Mob mob, Level level, double tx, double tz) {
        double hx = tx - mob.m_20185_(), hz = tz - mob.m_20189_();
        double hl = Math.sqrt(hx * hx + hz * hz);
        // Directions need a cosine above 0.3 with the heading to the target, about 72 degrees or
        // less.
        Direction best = null; double bestDot = 0.3;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            Vec3 from = mob.m_146892_();
            Vec3 to = from.m_82520_(d.m_122429_() * 12.0, 0.0, d.m_122431_() * 12.0);
            BlockHitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
            if (hit.m_6662_() != HitResult.Type.BLOCK) continue;
            double open = hit.m_82450_().m_82554_(from);
            // A ray that hits nothing is skipped by the block-hit check above, so only corridors
            // that end in a wall between 10 and 12 blocks away qualify.
            if (open < 10.0) continue;
            // The dot product is divided by the horizontal distance to give a cosine. With the
            // target straight above or below, hl is 0, the result is NaN, the comparison fails and
            // null is returned.
            double dot = (d.m_122429_() * hx + d.m_122431_() * hz) / hl;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    /**
     * A mob counts as stalled while its stall latch is active or its stall window has filled.
     */
    public static boolean isStalled(Mob mob) {
        DigState st = STATES.get(mob);
        return st != null && (st.stallLatch > 0 || st.stallTicks >= STUCK_WINDOW);
    }

    /**
     * The floor is sealed when it is solid but not diggable, so tick must escape upward or
     * sideways instead of down.
     */
    public static boolean belowSealed(Mob mob) {
        Level level = mob.f_19853_;
        BlockPos below = mob.m_20183_().m_7495_();
        BlockState s = level.m_8055_(below);
        return !s.m_60812_(level, below).m_83281_() && !isDiggableForPath(s, level, below);
    }

    /**
     * Decides whether a block may be dug. Air, blocks holding fluid (including waterlogged ones),
     * blocks without collision and unbreakable blocks are excluded, as are blocks above the
     * hardness limit or on the blacklist.
     */
    public static boolean isDiggableForPath(BlockState state, BlockGetter level, BlockPos pos) {
        // Blocks without collision are excluded because the mob can already walk through them.
        if (state.m_60795_() || !state.m_60819_().m_76178_() || state.m_60812_(level, pos).m_83281_()) return false;
        float hardness = state.m_60800_(level, pos);
        if (hardness < 0.0f) return false;
        double max = DraviNor.DIGGING_MAX_HARDNESS.get();
        // A negative configured maximum disables the hardness limit.
        if (max >= 0 && hardness > max) return false;
        return !DraviNor.isDiggingBlacklisted(state);
    }

    static boolean isDiggable(BlockState state, Level level, BlockPos pos) {
        return isDiggableForPath(state, level, pos);
    }

    /**
     * Health scales dig speed linearly from 0.3 at zero health to 1.0 at full health; for example
     * half health gives 0.65. The ratio is clamped, so overheal above maximum health still gives
     * 1.0.
     */
    public static float healthSpeedScale(LivingEntity entity) {
        float ratio = Mth.m_14036_(entity.m_21223_() / entity.m_21233_(), 0.0f, 1.0f);
        return 0.3f + 0.7f * ratio;
    }

    /**
     * Dig time is hardness × base ÷ speed, rounded and at least 1 tick, then capped by the
     * configured maximum when positive. For example, hardness 1.5 with base 100 and speed 1.0
     * needs 150 ticks, or about 231 at half health.
     */
    static int digTicksNeeded(Mob mob, BlockState state, BlockGetter level, BlockPos pos) {
        float hardness = state.m_60800_(level, pos);
        // Blocks that need the correct tool for drops use base 100; all others use 30.
        float base = state.m_60834_() ? 100f : 30f;
        float speed = DraviNor.digSpeedFor(state) * healthSpeedScale(mob);
        // Digging underwater halves the speed, which doubles the ticks.
        if (mob.m_20069_()) speed *= 0.5f;
        int ticks = Math.max(1, Math.round(hardness * base / speed));
        double cap = DraviNor.DIGGING_HARD_CAP_TICKS.get();
        // The cap replaces the computed value rather than scaling it.
        if (cap > 0 && ticks > cap) ticks = (int) Math.round(cap);
        return ticks;
    }

    /**
     * Idle seeking of configured target blocks. It returns true when the tick was handled (walking
     * to, digging or starting a seek) and false to let assist digging run.
     */
    private static boolean tickSeekImportant(Mob mob, DigState st, Level level) {
        if (st.digCooldown > 0) return false;
        // A current seek target is dropped once it turns to air or becomes undiggable.
        if (st.seekPos != null) {
            BlockState s = level.m_8055_(st.seekPos);
            if (s.m_60795_() || !isDiggable(s, level, st.seekPos)) { st.seekPos = null; return false; }
            double dx = mob.m_20185_() - (st.seekPos.m_123341_() + 0.5), dy = mob.m_20186_() - st.seekPos.m_123342_(),
                    dz = mob.m_20189_() - (st.seekPos.m_123343_() + 0.5);
            double distSq = dx * dx + dy * dy + dz * dz;
            // Within 3.5 blocks, whatever the eye-to-centre ray hits first is dug: the sought
            // block itself, or the block in front of it when that one is diggable. Behind an
            // undiggable block the mob walks on.
            if (distSq <= 3.5 * 3.5) {
                // Dig whatever block is actually in the way of the sought block first
                Vec3 eye = mob.m_146892_();
                Vec3 center = new Vec3(st.seekPos.m_123341_() + 0.5, st.seekPos.m_123342_() + 0.5, st.seekPos.m_123343_() + 0.5);
                BlockHitResult clip = level.m_45547_(new ClipContext(eye, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
                if (clip.m_82425_().equals(st.seekPos)) {
                    boolean started = tryStartDig(mob, st, st.seekPos, false);
                    if (!started) st.seekPos = null;
                    return started;
                }
                if (isDiggable(level.m_8055_(clip.m_82425_()), level, clip.m_82425_()))
                    return tryStartDig(mob, st, clip.m_82425_(), false);
            }
            // Outside dig range the mob walks to the block whenever navigation is idle.
            if (mob.m_21573_().m_26571_()) {
                boolean moved = mob.m_21573_()
                        .m_26519_(st.seekPos.m_123341_() + 0.5, st.seekPos.m_123342_(), st.seekPos.m_123343_() + 0.5, 1.0);
                // When no path can be started, the block becomes a memory goal so the
                // memory-driven digging in tick takes over on later ticks.
                if (!moved) {
                    st.lastX = st.seekPos.m_123341_() + 0.5;
                    st.lastY = st.seekPos.m_123342_();
                    st.lastZ = st.seekPos.m_123343_() + 0.5;
                    st.lastSeenTicks = mob.f_19797_;
                    st.hasMemory = true;
                }
            }
            return true;
        }
        // New scans run once per 60 mob ticks, staggered by entity id; floorMod keeps negative ids
        // in range.
        if (mob.f_19797_ % 60 != Math.floorMod(mob.m_19879_(), 60)) return false;
        // The horizontal scan radius is capped at 32, and the vertical range is fixed at ±8, so a
        // full scan covers up to 65 × 17 × 65 positions.
        int r = Math.min(DraviNor.DIGGING_TARGET_RADIUS.get(), 32);
        BlockPos center = mob.m_20183_();
        BlockPos closest = null; double bestDist = Double.MAX_VALUE;
        // The position yielded by the iterator is reused, so the chosen one is copied before it is
        // stored.
        for (BlockPos p : BlockPos.m_121940_(center.m_7918_(-r, -8, -r), center.m_7918_(r, 8, r))) {
            BlockState s = level.m_8055_(p);
            if (s.m_60795_()) continue;
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(s.m_60734_());
            if (id == null) continue;
            boolean match = false;
            for (Object t : DraviNor.DIGGING_TARGET_BLOCKS.get())
                if (DraviNor.matchesId(id, String.valueOf(t))) { match = true; break; }
            if (!match || !isDiggable(s, level, p)) continue;
            double d = p.m_123331_(center);
            if (d < bestDist) { bestDist = d; closest = p.m_7949_(); }
        }
        // With nothing found, false lets assist digging run this tick.
        if (closest == null) return false;
        st.seekPos = closest;
        mob.m_21573_().m_26519_(closest.m_123341_() + 0.5, closest.m_123342_(), closest.m_123343_() + 0.5, 1.0);
        if (DraviNor.CFG_DEBUG_DIGGING)
            LOGGER.info("[具身智能] SEEK-START {} → {} ({})",
                    mob.m_7755_().getString(), closest.m_123344_(),
                    ForgeRegistries.BLOCKS.getKey(level.m_8055_(closest).m_60734_()));
        return true;
    }


    /**
     * When the block below is harder than 2, looks at the eight surrounding standing spots for one
     * that is open and fluid-free with a solid diggable floor and no fluid beneath, and returns
     * the one whose floor is softest, provided it is softer than the current floor.
     */
    private static BlockPos findSofterNeighbor(Mob mob, Level level, BlockState currentBelow) {
        float curHard = currentBelow.m_60800_(level, mob.m_20183_().m_7495_());
        // Floors of hardness 2 or less are dug directly instead of walking to a neighbour.
        if (curHard <= 2.0f) return null;

        BlockPos base = mob.m_20183_();
        BlockPos best = null;
        float bestHard = curHard;

        // The spots form the 3×3 ring at feet level around the mob, excluding its own cell.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                BlockPos spot = base.m_7918_(dx, 0, dz);
                // A spot the mob would stand in must have no collision and no fluid.
                if (!level.m_8055_(spot).m_60812_(level, spot).m_83281_()) continue;
                if (!level.m_6425_(spot).m_76178_()) continue;

                BlockPos spotBelow = spot.m_7495_();
                BlockState sb = level.m_8055_(spotBelow);
                if (sb.m_60812_(level, spotBelow).m_83281_()) continue;
                if (!level.m_6425_(spotBelow.m_7495_()).m_76178_()) continue;
                if (!isDiggable(sb, level, spotBelow)) continue;

                float hard = sb.m_60800_(level, spotBelow);
                // Strict comparison keeps the first spot found among equally soft floors.
                if (hard < bestHard) { bestHard = hard; best = spot; }
            }
        return best;
    }

    /**
     * Gatekeeper for every new dig. It rejects airborne mobs not clinging to a wall beside a
     * diggable block, vetoed destroy events, an active cooldown, over-long digs and claimed
     * blocks, then claims the block and starts.
     */
    static boolean tryStartDig(Mob mob, DigState st, BlockPos pos, boolean climbDig) {
        if (!mob.m_20096_()) {
            // Airborne mobs may only dig while clinging to a wall next to a diggable block
            boolean wallCling = mob.f_19862_ && mob.m_6147_();
            boolean faceBlock = false;
            if (wallCling) {
                BlockPos fb = mob.m_20183_();
                for (BlockPos p : new BlockPos[]{ fb.m_7495_(), fb, fb.m_7494_(),
                        fb.m_122012_(), fb.m_122019_(), fb.m_122029_(), fb.m_122024_() }) {
                    BlockState fs = mob.f_19853_.m_8055_(p);
                    if (!fs.m_60812_(mob.f_19853_, p).m_83281_() && isDiggable(fs, mob.f_19853_, p)) { faceBlock = true; break; }
                }
            }
            if (!wallCling || !faceBlock) return false;
        }
        // A vetoed destroy event bans the block for 100 ticks so the mob does not retry it every
        // tick.
        if (!ForgeEventFactory.onEntityDestroyBlock(mob, pos, mob.f_19853_.m_8055_(pos))) {
            st.banPos = pos.m_7949_(); st.banTicks = BAN_TICKS;
            if (DraviNor.CFG_DEBUG_DIGGING) LOGGER.info("[具身智能] DIG DENIED {} at {} (event canceled)", mob.m_7755_().getString(), pos.m_123344_());
            return false;
        }
        // The cooldown is checked after the event, so a veto still bans the block during cooldown.
        if (st.digCooldown > 0) return false;
        // With a positive limit, the dig time still left after any stored damage must fit. For
        // example, 300 needed ticks with 0.5 stored damage leaves 150.
        if (DraviNor.CFG_DIGGING_MAX_TICKS > 0) {
            BlockState checkState = mob.f_19853_.m_8055_(pos);
            int needCheck = digTicksNeeded(mob, checkState, mob.f_19853_, pos);
            DamageEntry prevDmg = damageMap(mob.f_19853_).get(pos);
            // Stored damage only counts when it was made on the same block state.
            if (prevDmg != null && prevDmg.state == checkState) needCheck = Math.max(1, (int)(needCheck * (1.0f - prevDmg.ratio)));
            if (needCheck > DraviNor.CFG_DIGGING_MAX_TICKS) return false;
        }
        // Claims use an immutable copy of the position, so the map key cannot change later.
        if (isClaimed(mob.f_19853_, pos.m_7949_(), mob.f_19797_)) return false;
        claim(mob.f_19853_, pos.m_7949_(), st, mob.f_19797_);
        startDig(mob, st, pos, climbDig);
        return true;
    }

    /**
     * Initialises the dig: records the block and state, computes the needed ticks, resumes stored
     * damage, and shows the initial crack stage.
     */
    private static void startDig(Mob mob, DigState st, BlockPos pos, boolean climbDig) {
        Level level = mob.f_19853_;
        BlockState state = level.m_8055_(pos);
        st.pos = pos.m_7949_();
        st.blockSeq++;
        st.state = state;
        st.precheckSkips = 0;
        st.needed = digTicksNeeded(mob, state, level, pos);
        // Stored damage is removed even when it does not match, so it cannot be applied twice.
        DamageEntry dmg = damageMap(level).remove(pos);
        // Damage resumes only on the same state. For example, ratio 0.25 on a 60-tick block starts
        // progress at 15.
        st.progress = (dmg != null && dmg.state == state && dmg.ratio > 0) ? (int) (dmg.ratio * st.needed) : 0;
        st.staleTicks = 0;
        st.repathTicks = 0;
        st.climbDig = climbDig;
        if (DraviNor.CFG_DEBUG_DIGGING) {
            String resume = (dmg != null && dmg.state == state && st.progress > 0)
                    ? String.format(" (dmg %d%%)", Math.round(dmg.ratio * 100)) : "";
            LOGGER.info("[具身智能] DIG START {} at {} ({}) hardness={} ticks={}{} src={} goal=({},{},{}) | 溯源: below={} nearBelow={} ty={} tyTop={} myY={} th={} hDist={}",
                    mob.m_7755_().getString(), pos.m_123344_(),
                    ForgeRegistries.BLOCKS.getKey(state.m_60734_()),
                    state.m_60800_(level, pos), st.needed, resume, st.dbgSrc,
                    String.format("%.1f", st.dbgTx), String.format("%.1f", st.dbgTy), String.format("%.1f", st.dbgTz),
                    st.dbgGoalBelow, st.dbgTargetNear,
                    String.format("%.1f", st.dbgTy), String.format("%.1f", st.dbgTyTop), String.format("%.1f", st.dbgMyY),
                    String.format("%.2f", st.dbgTargetH), String.format("%.1f", st.dbgTargetDist));
        }
        // The initial crack stage is progress in tenths, capped at 9. For example, 10 of 40 shows
        // stage 2, and no damage shows stage 0.
        int stage0 = st.progress <= 0 ? 0 : (int) (st.progress * 10L / st.needed);
        level.m_6801_(crackId(st.pos), st.pos, Math.min(stage0, 9));
    }

    /**
     * One tick of digging. It adds progress, renews the claim, swings the arm and updates the
     * crack overlay. Every 5th tick it plays a sound, particles and the dig broadcast; when
     * progress reaches needed, it breaks the block and resets the dig fields.
     */
    static void advanceDig(Mob mob, DigState st) {
        if (st.pos == null || st.state == null) return;
        Level level = mob.f_19853_;
        st.progress++;
        renewClaim(mob.f_19853_, st.pos, mob.f_19797_);
        mob.m_6674_(InteractionHand.MAIN_HAND);
        // Stages range 0 to 10; needed is floored at 1 here so a zero value cannot divide by zero.
        int stage = Math.min(10, (int) (st.progress * 10L / Math.max(1, st.needed)));
        if (stage != st.lastStage) {
            st.lastStage = stage;
            level.m_6801_(crackId(st.pos), st.pos, stage);
        }
        // Sound, particles and the dig sound broadcast run together on every fifth progress tick.
        if (st.progress % 5 == 0) {
            SoundType sound = st.state.getSoundType(level, st.pos, mob);
            level.m_6263_(null, st.pos.m_123341_() + 0.5, st.pos.m_123342_() + 0.5,
                    st.pos.m_123343_() + 0.5, sound.m_56778_(),
                    SoundSource.BLOCKS, 0.25f, 0.85f);
            if (level instanceof ServerLevel server)
                server.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, st.state),
                        st.pos.m_123341_() + 0.5, st.pos.m_123342_() + 0.5,
                        st.pos.m_123343_() + 0.5, 3, 0.2, 0.2, 0.2, 0.0);
            // The broadcast has its own 60-tick throttle, so most of these calls return early.
            digSoundBroadcast(mob, st);
        }
        // Breaking re-checks the destroy event because permission may have changed since the dig
        // started; a veto abandons the dig without ban counting.
        if (st.progress >= st.needed) {
            BlockState broken = st.state;
            BlockPos pos = st.pos;
            // A veto here also keeps progress, since resetDig saves it as damage.
            if (!ForgeEventFactory.onEntityDestroyBlock(mob, pos, broken)) {
                resetDig(mob, st, true);
                return;
            }
            // The claim and damage are cleared before breaking, so no stale entry remains whatever
            // the break result.
            claimMap(level).remove(pos);
            damageMap(level).remove(pos);
            level.m_6801_(crackId(pos), pos, -1);
            // Drops follow the configured setting; the result decides whether the break effect
            // plays.
            boolean ok = level.m_46961_(pos, DraviNor.DIGGING_DROP_ITEMS.get());
            // Level event 2001 carries the block state id and plays the standard block-break
            // effect.
            if (ok) level.m_46796_(2001, pos, Block.m_49956_(broken));
            if (DraviNor.CFG_DEBUG_DIGGING)
                LOGGER.info("[具身智能] DIG {} {} at {} ({} ticks)",
                        ok ? "FINISH" : "FAIL", mob.m_7755_().getString(), pos.m_123344_(), st.progress);
            // Dig fields and stall counters are cleared, so the next tick starts a fresh search.
            st.pos = null; st.state = null; st.progress = 0; st.needed = 0;
            st.staleTicks = 0; st.climbDig = false; st.lastStage = -1; st.stallLatch = 0; st.stallFails = 0; st.digArmDelay = 0; st.precheckSkips = 0;
            // A live target with a complete path free of diggable blocks clears the stuck counters
            // and dig-arm state, so walking resumes without another dig.
            LivingEntity openTg = mob.m_5448_();
            if (openTg != null && openTg.m_6084_()) {
                Path open = mob.m_21573_().m_6570_(openTg, 1);
                if (open != null && open.m_77403_() && pathFullyClear(mob, open)) {
                    st.stuckTicks = 0; st.noPathTicks = 0; st.stallLatch = 0; st.stallFails = 0; st.digArmDelay = 0; st.precheckSkips = 0;
                    if (DraviNor.CFG_DEBUG_DIGGING)
                        LOGGER.info("[具身智能] PATH OPEN {} stop digging (path clear)", mob.m_7755_().getString());
                }
            }
            // A climber against a wall clears the same counters when the flow field has a cost
            // from here, or when it faces a real wall and the goal is not within 8 blocks
            // horizontally below.
            if (mob.f_19862_ && DraviNor.canClimb(mob)) {
                LivingEntity tg = mob.m_5448_(); double gx, gz, gy;
                if (tg != null && tg.m_6084_()) { gx = tg.m_20185_(); gz = tg.m_20189_(); gy = tg.m_20186_(); }
                else { DigState ms = STATES.get(mob); if (ms != null && ms.hasMemory) { gx = ms.lastX; gz = ms.lastZ; gy = ms.lastY; } else gx = gy = gz = Double.NaN; }
                boolean goalNearBelow = !Double.isNaN(gy) && gy < mob.m_20186_() - 1.0
                        && (gx - mob.m_20185_()) * (gx - mob.m_20185_()) + (gz - mob.m_20189_()) * (gz - mob.m_20189_()) <= 64.0;
                boolean climbOpen = FlowFieldManager.cost(mob) >= 0
                        || (isRealWall(mob) && !goalNearBelow);
                if (climbOpen) {
                    st.stuckTicks = 0; st.noPathTicks = 0;
                    st.stallLatch = 0; st.stallFails = 0; st.digArmDelay = 0; st.precheckSkips = 0;
                    if (DraviNor.CFG_DEBUG_DIGGING)
                        LOGGER.info("[具身智能] CLIMB OPEN {} after finish (climb instead of dig)", mob.m_7755_().getString());
                }
            }
            // The cooldown comes from configuration and blocks tryStartDig until tick counts it
            // down.
            st.noPathTicks = 0; st.stuckTicks = 0; st.digCooldown = (int) Math.round(DraviNor.DIG_FINISH_COOLDOWN_TICKS.get());
        }
    }

    /**
     * Abandons the current dig. It releases the claim, clears the crack overlay and saves partial
     * damage, and unless skipBan is set it counts consecutive abandons of the same block toward a
     * ban.
     */
    private static void resetDig(Mob mob, DigState st, boolean skipBan) {
        if (st.pos != null) {
            claimMap(mob.f_19853_).remove(st.pos);
            mob.f_19853_.m_6801_(crackId(st.pos), st.pos, -1);
            if (DraviNor.CFG_DEBUG_DIGGING)
                LOGGER.info("[具身智能] DIG ABANDON {} at {}{}", mob.m_7755_().getString(), st.pos.m_123344_(), skipBan ? " (climb)" : "");
            // skipBan is true for goal switches, climbs and walk-aways; only abandons caused by
            // the block changing or staying out of reach count toward a ban.
            if (!skipBan) {
                // Abandoning the same block repeatedly bans it for a while
                if (st.pos.equals(st.lastAbandoned)) st.repeatCount++;
                else { st.lastAbandoned = st.pos; st.repeatCount = 1; }
                // The third consecutive abandon of the same block bans it for 100 ticks and
                // restarts the count; abandoning a different block in between resets the count to
                // 1.
                if (st.repeatCount >= MAX_REPEAT) {
                    st.banPos = st.pos; st.banTicks = BAN_TICKS;
                    st.lastAbandoned = null; st.repeatCount = 0;
                    if (DraviNor.CFG_DEBUG_DIGGING)
                        LOGGER.info("[具身智能] DIG BAN {} at {} (repeated {} times)", mob.m_7755_().getString(), st.banPos.m_123344_(), MAX_REPEAT);
                }
            }
            // Damage is saved before the fields below are cleared, because saveDamage reads pos,
            // progress and needed.
            saveDamage(mob, st);
        }
        // Fields are cleared even when no dig was active, so a call on an idle state is harmless.
        st.pos = null; st.state = null; st.progress = 0; st.needed = 0; st.staleTicks = 0; st.climbDig = false;
    }

    /**
     * Reach is half the bounding-box diagonal of width and height plus 0.75. For example, width
     * 0.6 and height 1.95 give a diagonal of about 2.04, a reach of about 1.77 and a squared value
     * of about 3.13.
     */
    static double armReachSq(Mob mob) {
        double diag = Math.sqrt(mob.m_20205_() * mob.m_20205_() + mob.m_20206_() * mob.m_20206_());
        // Squared reach is returned so callers can compare it directly with distSqTo without
        // square roots.
        double r = diag * 0.5 + ARM_REACH_EXTRA;
        return r * r;
    }

    // Squared distance from the block centre to the nearer of eyes and feet
    static double distSqTo(Mob mob, BlockPos pos) {
        Vec3 eye = mob.m_146892_();
        double ex = eye.f_82479_ - (pos.m_123341_() + 0.5);
        double ey = eye.f_82480_ - (pos.m_123342_() + 0.5);
        double ez = eye.f_82481_ - (pos.m_123343_() + 0.5);
        double eyeSq = ex * ex + ey * ey + ez * ez;
        double fx = mob.m_20185_() - (pos.m_123341_() + 0.5);
        double fy = mob.m_20186_() - (pos.m_123342_() + 0.5);
        double fz = mob.m_20189_() - (pos.m_123343_() + 0.5);
        double feetSq = fx * fx + fy * fy + fz * fz;
        // Taking the smaller of eye and feet distance lets both head-height and floor blocks fall
        // within the same reach.
        return Math.min(eyeSq, feetSq);
    }

    /**
     * The climb and debug methods below forward unchanged to ClimbManager and DebugManager, so
     * callers can reach them through this class.
     */
    public static boolean allowClimb(LivingEntity entity) { return ClimbManager.allowClimb(entity); }

    public static boolean isWallClimbing(LivingEntity entity) { return ClimbManager.isWallClimbing(entity); }

    public static boolean wantsDescendClimb(LivingEntity entity) { return ClimbManager.wantsDescendClimb(entity); }

    public static boolean wantsLevelClimb(LivingEntity entity) { return ClimbManager.wantsLevelClimb(entity); }

    public static void requestDescendClimb(Mob mob) { ClimbManager.requestDescendClimb(mob); }

    public static void requestLevelClimb(Mob mob) { ClimbManager.requestLevelClimb(mob); }

    public static void setClimbDir(Mob mob, int dir) { ClimbManager.setClimbDir(mob, dir); }

    public static void clearClimbIntent(Mob mob) { ClimbManager.clearClimbIntent(mob); }

    public static int applyClimbInertia(Mob mob, int desired, boolean strongSignal) {
        return ClimbManager.applyClimbInertia(mob, desired, strongSignal);
    }

    /**
     * Debug text and block probes come entirely from DebugManager; this class adds nothing to
     * them.
     */
    public static String statusLine(Mob mob) { return DebugManager.statusLine(mob); }

    public static List<String> probeBlocks(Mob mob) { return DebugManager.probeBlocks(mob); }

    public static int dumpBlocks(Level level, BlockPos center, int radius, int maxLines) {
        return DebugManager.dumpBlocks(level, center, radius, maxLines);
    }

    public static List<String> whyLines(Mob mob) { return DebugManager.whyLines(mob); }

    public static void dumpStatus(Mob mob) { DebugManager.dumpStatus(mob); }
}
