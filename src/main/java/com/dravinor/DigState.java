/*
 * Holds one mob's digging, navigation, climbing, building and memory state as package-private
 * mutable fields that other classes read and write directly, with DebugManager reading it through
 * DiggingManager.STATES. The constructor copies the mob's m_20185_, m_20186_ and m_20189_ into ax,
 * ay and az, then restores saved memory from the mob's persistent data: the live memory point, the
 * backups stack, the target queue and the origin point. Saved list and origin entries carry a
 * remaining lifetime, which is turned back into a seen tick against the configured memory lifetime
 * so age calculations continue after loading.
 */
package com.dravinor;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;

/** 僵尸挖掘状态(per-entity)及目标记忆。 */
final class DigState {

    BlockPos pos;                 // 选中的挖掘目标块
    BlockState state;
    int progress;                 // 已累计挖掘进度
    int needed;                   // 破坏所需总进度
    int staleTicks;
    int idleTicks;
    int stuckTicks;
    int anchorTicks;
    int noPathTicks;             // 空路径累计
    int navCooldown;
    int repathTicks;
    int walkawayTicks;
    double goalYAnchor;
    boolean goalYInit;
    int stallTicks;
    double stallBase;
    double stallYBase;
    double stallXBase, stallZBase;
    int stallFails;          // 连续卡死次数
    int stallLatch;
    int climbAirTicks;
    boolean geoOverhead;
    boolean geoOverheadSet;
    boolean geoSealed;
    boolean geoSealedSet;
    boolean geoPress;
    boolean geoPressSet;
    int hoverTicks;
    double hoverY;
    int escapeTicks;         // 逃生剩余 tick
    int placeCooldown;
    BlockPos buildAnchor;
    int buildStruct;
    int buildDir, buildIdx, buildEmptyPacks, buildIdle, wallCooldown, wallAnimTicks, throwCooldown;
    boolean buildModified;
    double tgtX;
    double tgtY;
    double tgtZ;
    int tgtAge;

    /** 记忆点:位置、最后看见的 tick、目标 uuid 与维度 */
    static final class MemPoint {
        final double x;
        final double y;
        final double z;
        final int seenTicks;
        final String uuid;
        final String dim;

        MemPoint(double x, double y, double z, int seenTicks, String uuid, String dim) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.seenTicks = seenTicks;
            this.uuid = uuid;
            this.dim = dim;
        }
    }

    final ArrayDeque<MemPoint> backups = new ArrayDeque<>();      // 记忆栈
    final ArrayDeque<MemPoint> targetQueue = new ArrayDeque<>();  // 目标队列
    boolean walkOnly;
    String lastDim;
    BlockPos giveUpPos;          // 放弃点
    /**
     * These -100000 defaults make a difference such as f_19797_ minus giveUpTick at least 100000
     * until the field is first set.
     */
    int giveUpTick = -100000;
    int lastBroadcastAcceptTick = -100000;
    BlockPos lastCheckedBcPos;
    int lastCheckedBcTick = -100000;
    int lastMemPersistTick = -100000;
    boolean lastSightOk;
    boolean originHas;           // 起点记忆
    double originX;
    double originY;
    double originZ;
    int originSeenTicks;
    String originUuid;
    String originDim;
    String memSrc;
    String lastTgtUuid;
    int climbSoundTicks;
    BlockPos assistPos;          // 协同破墙位置
    int assistScan;
    BlockPos seekPos;
    int seekStuckTicks;
    double ax;
    double ay;
    double az;
    boolean climbDig;
    int blockSeq;
    boolean memDirty;
    int assistOwnerSeq;
    BlockPos lastAbandoned;
    int repeatCount;
    BlockPos banPos;
    int banTicks;
    int nullTicks;
    int lastStage = -1;
    boolean hasMemory;           // 活点记忆
    double lastX;
    double lastY;
    double lastZ;
    int lastSeenTicks;
    int lastBroadcastTick;
    double lastBcX;
    double lastBcY;
    double lastBcZ;
    /**
     * INIT is never produced by decideStateName, so debugStateTick always logs the first real
     * state.
     */
    String lastStateName = "INIT";
    int digCooldown;
    int descendClimbTicks;
    int levelClimbTicks;
    int climbDir;
    int climbCommitTicks;
    int climbCommittedDir;
    int precheckSkips;
    boolean sampleMoved;
    boolean dbgGoalBelow;
    boolean dbgTargetNear;
    double dbgTyTop;
    double dbgMyY;
    double dbgTargetH;
    double dbgTargetDist;
    int whyNoDigTicks;
    boolean lastSampleMovedEnough;
    double sampleDistBase;
    int digArmDelay;
    int escapeUpTicks;
    boolean hasFocus;
    double focusX;
    double focusY;
    double focusZ;
    String dbgSrc = "?";
    double dbgTx;                // 调试用目标坐标
    double dbgTy;
    double dbgTz;

    /** 从实体持久化数据恢复记忆(活点、记忆栈、目标队列、起点)。 */
    DigState(Mob mob) {
        // The position is taken at construction, before any saved data is read.
        ax = mob.m_20185_();
        ay = mob.m_20186_();
        az = mob.m_20189_();
        CompoundTag pd = mob.getPersistentData();
        // The live point is restored only when smHasMem holds, and its seen tick is set to now, so
        // its age restarts at zero after loading.
        if (pd.m_128471_("smHasMem")) {
            hasMemory = true;
            lastX = pd.m_128459_("smMemX");
            lastY = pd.m_128459_("smMemY");
            lastZ = pd.m_128459_("smMemZ");
            lastSeenTicks = mob.f_19797_;
            // Missing keys leave these fields null.
            memSrc = pd.m_128441_("smMemSrc") ? pd.m_128461_("smMemSrc") : null;
            lastTgtUuid = pd.m_128441_("smMemUuid") ? pd.m_128461_("smMemUuid") : null;
            lastDim = pd.m_128441_("smMemDim") && !pd.m_128461_("smMemDim").isEmpty() ? pd.m_128461_("smMemDim") : null;
        }
        if (pd.m_128441_("smMemStack")) {
            ListTag list = pd.m_128437_("smMemStack", 10);
            // limit is the memory lifetime used to turn a stored Left back into a seen tick.
            int limit = DraviNor.CFG_DIGGING_MEMORY_TICKS;
            if (limit <= 0) limit = 12000; // 未配置时回退 12000 tick
            for (int i = 0; i < list.size(); i++) {
                CompoundTag c = list.m_128728_(i);
                // Left=剩余寿命;0 或负值视为过期,缺省视为刚看见
                int left = c.m_128441_("Left") ? c.m_128451_("Left") : -1;
                // A missing Left reads as -1 but passes the first clause of the OR, so only a
                // stored value of zero or below drops the entry.
                if (left != 0 && (!c.m_128441_("Left") || left >= 0)) {
                    // With limit 12000 and Left 11000, seen becomes now minus 1000, so the point
                    // keeps the 1000 ticks of age it had when saved.
                    int seen = left > 0 ? mob.f_19797_ - (limit - left) : mob.f_19797_;
                    // Entries are appended in list order, so the deque keeps the saved order.
                    backups.addLast(new MemPoint(c.m_128459_("X"), c.m_128459_("Y"), c.m_128459_("Z"), seen,
                            c.m_128441_("Uuid") && !c.m_128461_("Uuid").isEmpty() ? c.m_128461_("Uuid") : null,
                            c.m_128441_("Dim") && !c.m_128461_("Dim").isEmpty() ? c.m_128461_("Dim") : null));
                }
            }
        }
        // The target queue is restored with the same Left and null rules as the memory stack.
        if (pd.m_128441_("smTargetQ")) {
            ListTag list = pd.m_128437_("smTargetQ", 10);
            int limit = DraviNor.CFG_DIGGING_MEMORY_TICKS;
            if (limit <= 0) limit = 12000;
            for (int i = 0; i < list.size(); i++) {
                CompoundTag c = list.m_128728_(i);
                int left = c.m_128441_("Left") ? c.m_128451_("Left") : -1;
                if (left != 0 && (!c.m_128441_("Left") || left >= 0)) {
                    int seen = left > 0 ? mob.f_19797_ - (limit - left) : mob.f_19797_;
                    targetQueue.addLast(new MemPoint(c.m_128459_("X"), c.m_128459_("Y"), c.m_128459_("Z"), seen,
                            c.m_128441_("Uuid") && !c.m_128461_("Uuid").isEmpty() ? c.m_128461_("Uuid") : null,
                            c.m_128441_("Dim") && !c.m_128461_("Dim").isEmpty() ? c.m_128461_("Dim") : null));
                }
            }
        }
        if (pd.m_128471_("smOrigHas")) {
            int limit = DraviNor.CFG_DIGGING_MEMORY_TICKS;
            if (limit <= 0) limit = 12000;
            int left = pd.m_128441_("smOrigLeft") ? pd.m_128451_("smOrigLeft") : -1;
            // Unlike the lists, only zero is rejected here, so a negative or missing smOrigLeft
            // restores the origin as just seen.
            if (left != 0) {
                // Same conversion as the lists: a positive Left keeps the saved age, anything else
                // uses the current tick.
                int seen = left > 0 ? mob.f_19797_ - (limit - left) : mob.f_19797_;
                originHas = true;
                originX = pd.m_128459_("smOrigX");
                originY = pd.m_128459_("smOrigY");
                originZ = pd.m_128459_("smOrigZ");
                originSeenTicks = seen;
                originUuid = pd.m_128441_("smOrigUuid") && !pd.m_128461_("smOrigUuid").isEmpty()
                        ? pd.m_128461_("smOrigUuid") : null;
                originDim = pd.m_128441_("smOrigDim") && !pd.m_128461_("smOrigDim").isEmpty()
                        ? pd.m_128461_("smOrigDim") : null;
            }
        }
    }
}
