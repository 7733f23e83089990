package com.dravinor;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Cooperative digging: a mob helps a nearby mob that is already digging a block. */
final class AssistManager {

    static final double ASSIST_RANGE_SQ = 256.0;   // find a digging mob within 16 blocks
    static final int ASSIST_SCAN_TICKS = 10;
    static final int ASSIST_MAX_HELPERS = 2;   // max mobs co-digging one block

    private AssistManager() {}

    /**
     * Called each tick for a helper. A scan runs when assistScan is 0, and the counter then
     * restarts at ASSIST_SCAN_TICKS, so scans happen every 11 calls. Setting assistScan to 0
     * elsewhere forces a scan on the next call.
     */
    static void assistDig(Mob mob, DigState st, Level level) {
        if (st.assistScan > 0) {
            st.assistScan--;
        } else {
            st.assistScan = ASSIST_SCAN_TICKS;
            // rescan when the assisted block has no owner any more or is too far away
            if (DiggingManager.assistOwner(level, st.assistPos) == null
                    || DiggingManager.distSqTo(mob, st.assistPos) > 512.0) {
                BlockPos best = null;
                DigState bestOwner = null;
                // Starting at ASSIST_RANGE_SQ accepts only blocks strictly closer than 16 blocks,
                // even though the search box reaches that far.
                double bestSq = ASSIST_RANGE_SQ;
                for (Mob o : level.m_6443_(Mob.class,
                        mob.m_20191_().m_82400_(Math.sqrt(ASSIST_RANGE_SQ)),
                        m -> m != mob && m.m_6084_())) {
                    DigState os = DiggingManager.STATES.get(o);
                    if (os == null || os.pos == null) continue;
                    // The count leaves this mob out, so a helper already on this block doesn't
                    // count against itself.
                    if (assistHelpersOn(os.pos, mob) >= ASSIST_MAX_HELPERS) continue;   // cap helpers
                    double d = DiggingManager.distSqTo(mob, os.pos);
                    if (d < bestSq) { bestSq = d; best = os.pos; bestOwner = os; }
                }
                // Retarget when a closer block wins or the owner has moved to a new block (its
                // blockSeq changed). The same block with the same sequence keeps the current
                // assignment and logs nothing.
                if (best != null && bestOwner != null
                        && (!best.equals(st.assistPos)
                        || st.assistOwnerSeq != bestOwner.blockSeq)) {   // grab the owner's exact block
                    if (DraviNor.DEBUG_DIGGING.get())
                        DiggingManager.LOGGER.info("[具身智能] DIG ASSIST {} -> {} (co-dig)",
                                mob.m_7755_().getString(), best.m_123344_());
                    st.assistPos = best;
                    st.assistOwnerSeq = bestOwner.blockSeq;
                } else if (best == null) {
                    st.assistPos = null;
                    st.assistOwnerSeq = 0;
                }   // best == current & owner seq unchanged -> keep
            }
        }
        if (st.assistPos == null) return;
        // only co-dig while the block's owner is still digging that same block; otherwise
        // drop it and rescan
        DigState owner = DiggingManager.assistOwner(level, st.assistPos);
        // A zero assistScan makes the next call rescan at once instead of waiting out the
        // interval.
        if (owner == null) { st.assistPos = null; st.assistOwnerSeq = 0; st.assistScan = 0; return; }
        if (owner.blockSeq != st.assistOwnerSeq) {
            st.assistPos = null; st.assistOwnerSeq = 0; st.assistScan = 0; return;
        }
        // out of reach: walk toward the column (with a cooldown after a failed path)
        double d = DiggingManager.distSqTo(mob, st.assistPos);
        if (d > DiggingManager.armReachSq(mob)) {
            // 512 is about 22.6 blocks squared, wider than the 16-block search radius, so a helper
            // already walking over isn't dropped for small drift.
            if (d > 512.0) { st.assistPos = null; st.assistScan = 0; return; }
            // A failed path request waits 20 calls before it is tried again.
            if (st.navCooldown > 0) st.navCooldown--;
            else if (!DiggingManager.navHeadingToColumn(mob, st.assistPos.m_123341_(),
                    st.assistPos.m_123343_())
                    && !mob.m_21573_().m_26519_(st.assistPos.m_123341_() + 0.5,
                    st.assistPos.m_123342_(), st.assistPos.m_123343_() + 0.5, 1.0))
                st.navCooldown = 20;
            return;
        }
        // in reach: stop moving and help dig from here
        mob.m_21573_().m_26573_();
        Vec3 av = mob.m_20184_();
        if ((Math.abs(av.f_82479_) > 1.0E-4 || Math.abs(av.f_82481_) > 1.0E-4))
            mob.m_20334_(0, av.f_82480_, 0);
        // without a block of its own, first try to start digging a block along the owner's aim
        if (st.pos == null && owner.dbgTy != 0.0) {
            st.dbgSrc = "assist";   // assist provenance
            BlockPos own = DiggingManager.rayPickBlock(mob, st, owner.dbgTx, owner.dbgTz,
                    owner.dbgTy + 0.9);
            // On success the mob digs its own block this tick and doesn't help on the assisted
            // one.
            if (own != null && !own.equals(st.assistPos)
                    && DiggingManager.distSqTo(mob, own) <= DiggingManager.armReachSq(mob)
                    && DiggingManager.tryStartDig(mob, st, own, false)) return;
        }
        mob.m_21563_().m_24946_(st.assistPos.m_123341_() + 0.5, st.assistPos.m_123342_() + 0.5,
                st.assistPos.m_123343_() + 0.5);
        owner.staleTicks = 0;   // the helper's swings keep the block alive
        // Progress goes into the owner's DigState, so a helper's swings add to the owner's block
        // rather than its own.
        if (owner.pos != null && owner.state != null)
            DiggingManager.advanceDig(mob, owner);
    }

    /**
     * Counts mobs within 16 blocks of p whose assistPos is p. Owners are counted only if they are
     * assisting p themselves.
     */
    static int assistHelpersOn(BlockPos p, Mob self) {
        int n = 0;
        for (Mob o : self.f_19853_.m_6443_(Mob.class, new AABB(p).m_82400_(16), m -> m != self
                && m.m_6084_())) {
            DigState s = DiggingManager.STATES.get(o);
            if (s != null && s.assistPos != null && s.assistPos.equals(p)) n++;
        }
        return n;
    }
}
