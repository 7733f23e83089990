/*
 * Builds read-only diagnostics for digging mobs from the per-mob DigState kept in
 * DiggingManager.STATES: a state name with an optional reason suffix, a multi-line explanation, a
 * grep-friendly status line, block probes around the mob and block dumps to the log.
 * decideStateName and reasonTag are the shared classifiers that debugStateTick and whyLines build
 * on, while statusLine and probeBlocks print the same counters with their thresholds, and
 * dumpStatus just logs statusLine. The only field written is DigState.lastStateName, which
 * debugStateTick uses to log a state change once instead of on every call. When a mob has no
 * DigState, whyLines, statusLine and probeBlocks replace or skip the parts that need it.
 */
package com.dravinor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/** 诊断输出:状态转换日志与调试文本行。 */
final class DebugManager {

    private DebugManager() {}

    /** 状态机转换日志(仅 CFG_DEBUG_DIGGING=true 时输出) */
    static void debugStateTick(Mob mob) {
        // Returning before the map lookup reduces the call to one flag check when debugging is
        // off.
        if (!DraviNor.CFG_DEBUG_DIGGING) return;
        DigState st = DiggingManager.STATES.get(mob);
        if (st == null) return;
        // Because this only runs with the debug flag on, the name carries the reason suffix, so a
        // change of reason alone, such as CHASE:NAV to CHASE:WALL, also counts as a transition and
        // is logged.
        String sn = decideStateName(mob, st);
        // lastStateName starts as INIT, which decideStateName never returns, so the first call for
        // each mob logs INIT->name.
        if (!sn.equals(st.lastStateName)) {
            // The goal is dbgTx/dbgTy/dbgTz rounded with %.0f, so 12.6 prints as 13; dig prints -
            // when no block is committed.
            DiggingManager.LOGGER.info("[具身智能] STATE {} {}->{} goal=({},{},{}) dig={}", mob.m_7755_().getString(),
                    st.lastStateName, sn,
                    String.format("%.0f", st.dbgTx), String.format("%.0f", st.dbgTy), String.format("%.0f", st.dbgTz),
                    st.pos != null ? st.pos.m_123344_() : "-");
            // Storing the new name is what limits logging to changes; without it the same state
            // would be logged on every call.
            st.lastStateName = sn;
        }
    }

    /** 状态主名:ESCAPE/DIG_C/DIG_G/ASSIST/CLIMB/FALL/CHASE/IDLE  ·  调试模式下拼原因码(CHASE:MEM-WAIT 等) */
    static String decideStateName(Mob mob, DigState st) {
        // Checks run in priority order: escape beats a dig commitment, which beats assisting,
        // climbing, falling and finally chase or idle, so a mob with escapeTicks > 0 and a dig pos
        // reports ESCAPE.
        if (st.escapeTicks > 0) return "ESCAPE";
        // climbDig only selects between DIG_C and DIG_G for the same committed block.
        if (st.pos != null) return st.climbDig ? "DIG_C" : "DIG_G";
        if (st.assistPos != null) return "ASSIST"; // 协同破墙
        // 攀爬判据:离地、水平碰撞且处于可攀爬状态
        boolean climbing = !mob.m_20096_() && mob.f_19862_ && mob.m_6147_();
        if (climbing) {
            // Descend is tested before level, so a mob for which both hold reports desc; asc is
            // used when neither holds.
            String dir = DiggingManager.wantsDescendClimb(mob) ? "desc"
                       : DiggingManager.wantsLevelClimb(mob) ? "lvl" : "asc";
            return "CLIMB:" + dir;
        }
        // FALL needs the mob off the ground and the f_82480_ component of m_20184_() below -0.15,
        // so a slower drop such as -0.1 falls through to CHASE or IDLE.
        if (!mob.m_20096_() && mob.m_20184_().f_82480_ < -0.15) return "FALL";
        // Only hasMemory decides between CHASE and IDLE; whether the mob currently has a target is
        // not checked here.
        String base = st.hasMemory ? "CHASE" : "IDLE";
        if (DraviNor.CFG_DEBUG_DIGGING) {
            String tag = reasonTag(mob, st);
            // An empty tag leaves the bare name; a remembering mob whose m_26571_() is false
            // becomes CHASE:NAV.
            return tag.isEmpty() ? base : base + ":" + tag;
        }
        return base;
    }

    /** 状态原因码(调试模式给主状态打后缀),顺序即优先级。 */
    static String reasonTag(Mob mob, DigState st) {
        // Repeats decideStateName's first checks because whyLines calls this method directly and
        // needs an answer for escaping and digging mobs too.
        if (st.escapeTicks > 0) return "ESCAPE";
        // While digging only a count above 20 is reported, so exactly 20 gives an empty tag, while
        // the STUCK test below already fires at 20.
        if (st.pos != null) return st.stuckTicks > 20 ? "DIG-STUCK" : "";
        // Unfinished navigation outranks every counter below, so a mob still following a path
        // reports NAV even with high noPathTicks or stuckTicks.
        if (!mob.m_21573_().m_26571_()) return "NAV";
        if (st.noPathTicks >= 20) return "NOPATH";
        if (st.stuckTicks >= 20) return "STUCK";
        // The first matching test wins; a mob touching a wall with banTicks > 0 reports WALL, not
        // BAN.
        if (mob.f_19862_) return "WALL";
        if (st.assistPos != null) return "ASSIST";
        if (st.banTicks > 0) return "BAN";
        return st.hasMemory ? "MEM-WAIT" : "IDLE";
    }

    /** 怪为什么此刻这么做(只读,算完即弃)。 */
    static List<String> whyLines(Mob mob) {
        List<String> out = new ArrayList<>();
        DigState st = DiggingManager.STATES.get(mob);
        // A mob without DigState gets one explanatory line rather than an empty list.
        if (st == null) { out.add("无 DigState(不是挖掘怪或尚未初始化)"); return out; }
        out.add("状态=" + decideStateName(mob, st) + "  原因=" + reasonTag(mob, st));
        LivingEntity t = mob.m_5448_();
        // With no target the name prints as 无 and the distance as 0.0.
        out.add(String.format("目标=%s  距离=%.1f",
                t == null ? "无" : t.m_7755_().getString(), t == null ? 0.0 : mob.m_20270_(t)));
        // age is f_19797_ minus lastSeenTicks, or -1 without memory; seen at 400 and now 460
        // prints 60t.
        out.add(String.format("记忆: has=%s src=%s age=%dt pos=(%.1f,%.1f,%.1f)",
                st.hasMemory, st.memSrc, st.hasMemory ? mob.f_19797_ - st.lastSeenTicks : -1,
                st.lastX, st.lastY, st.lastZ));
        out.add(String.format("记忆栈=%d 队列=%d 起点=%s", st.backups.size(), st.targetQueue.size(),
                st.originHas));
        out.add(String.format("挖掘承诺: pos=%s 进度=%d/%d stuck=%d nopath=%d navDone=%s",
                st.pos == null ? "无" : st.pos.m_123344_(), st.progress, st.needed,
                st.stuckTicks, st.noPathTicks, mob.m_21573_().m_26571_()));
        out.add(String.format("物理: onGround=%s wall=%s onClimb=%s climbOk=%s 意图(desc=%s,lvl=%s)",
                mob.m_20096_(), mob.f_19862_, mob.m_6147_(),
                DraviNor.canClimb(mob), DiggingManager.wantsDescendClimb(mob), DiggingManager.wantsLevelClimb(mob)));
        // The give-up age uses the same subtraction against giveUpTick and is only printed once
        // giveUpPos is set.
        out.add("放弃记录: " + (st.giveUpPos == null ? "无"
                : st.giveUpPos.m_123344_() + " (" + (mob.f_19797_ - st.giveUpTick) + "t 前)"));
        return out;
    }

    /** 一行核心状态(各字段 name=值 便于 grep) */
    public static String statusLine(Mob mob) {
        DigState st = DiggingManager.STATES.get(mob);
        LivingEntity t = mob.m_5448_();
        StringBuilder sb = new StringBuilder();
        // hp is m_21223_() over m_21233_() as a whole percentage, so 15 of 20 prints 75%.
        sb.append(mob.m_7755_().getString())
          .append(" hp=").append(String.format("%.0f%%", 100f * mob.m_21223_() / mob.m_21233_()))
          .append(" y=").append(String.format("%.1f", mob.m_20186_()))
          .append(" onGround=").append(mob.m_20096_())
          .append(" wall=").append(mob.f_19862_)
          .append(" climbOk=").append(DraviNor.canClimb(mob))
          .append(" onClimb=").append(mob.m_6147_());
        // A target is printed only while its m_6084_() holds; dy is target y minus mob y, so
        // positive means the target is above.
        if (t != null && t.m_6084_()) {
            sb.append(" target=").append(t.m_7755_().getString())
              .append(" dist=").append(String.format("%.1f", mob.m_20270_(t)))
              .append(" dy=").append(String.format("%.1f", t.m_20186_() - mob.m_20186_()));
        } else {
            sb.append(" target=-");
        }
        Path p = mob.m_21573_().m_26570_();
        // The path is classified in order: null, then done when m_77392_() holds, ok when
        // m_77403_() holds, otherwise partial.
        sb.append(" path=").append(p == null ? "null" : p.m_77392_() ? "done" : p.m_77403_() ? "ok" : "partial");
        // Everything after this reads DigState, so a mob without one ends with a fixed marker.
        if (st == null) return sb.append(" [no dig state]").toString();
        // stuck/nopath/armDelay 带阈值:数字独自读没意义,带分母才能对照
        sb.append(" stuck=").append(st.stuckTicks).append("/").append(DiggingManager.STUCK_REQUIRED)
          .append(" nopath=").append(st.noPathTicks).append("/").append(DiggingManager.NO_PATH_GRACE)
          .append(" latch=").append(st.stallLatch)
          .append(" fails=").append(st.stallFails)
          .append(" armDelay=").append(st.digArmDelay).append("/").append(DiggingManager.DIG_ARM_DELAY_TICKS)
          .append(" cooldown=").append(st.digCooldown)
          .append(" dig=").append(st.pos == null ? "-" : st.pos.m_123344_())
          .append(" climbDir=").append(st.climbDir)
          .append(" escapingUp=").append(st.escapeUpTicks > 0)
          .append(" skips=").append(st.precheckSkips);
        Vec3 f = DiggingManager.getDigFocus(mob);
        sb.append(" focus=").append(f == null ? "-"
                : String.format("(%.0f,%.0f,%.0f)", f.f_82479_, f.f_82480_, f.f_82481_));
        // countDiggableNear with radius 3 scans a 7x7x7 box, 343 positions, each time a status
        // line is built.
        sb.append(" hardZone=").append(DiggingManager.inHardZone(mob) ? "YES" : "no")
          .append(" diggableNear=").append(countDiggableNear(mob, 3));
        return sb.toString();
    }

    /** 脚下/头顶/每侧格子的实况(硬度/可挖/距离/ban/claim) */
    public static List<String> probeBlocks(Mob mob) {
        List<String> out = new ArrayList<>();
        DigState st = DiggingManager.STATES.get(mob);
        Level level = mob.f_19853_;
        BlockPos base = mob.m_20183_();
        // Reach prints as the square root of armReachSq, so 6.25 shows as 2.50.
        out.add(String.format("怪 %s @ (%.1f,%.1f,%.1f) 触及=%.2f 格",
                mob.m_7755_().getString(), mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                Math.sqrt(DiggingManager.armReachSq(mob))));
        // 找贴墙方向:侧向在碰撞箱高度内有实心碰撞格才算
        Direction press = null;
        // topRow is m_20206_() rounded up with a floor of 1, so 1.95 gives 2 and rows 0 to 2 are
        // checked on each side.
        int topRow = Math.max(1, (int) Math.ceil(mob.m_20206_()));
        Direction facing = Direction.m_122364_(mob.m_146908_());
        // The first blocked side in HORIZONTAL order is kept unless a later blocked side equals
        // the facing derived from m_146908_().
        for (Direction d : Direction.Plane.HORIZONTAL) {
            for (int row = 0; row <= topRow; row++) {
                BlockPos p = base.m_6630_(row).m_121945_(d);
                if (!level.m_8055_(p).m_60812_(level, p).m_83281_()) {
                    // 朝向优先:已有贴墙方向时只有正面朝向能覆盖
                    if (d == facing || press == null) press = d;
                    // One blocked row is enough to mark a side, so the remaining rows are skipped.
                    break;
                }
            }
        }
        // At most ten positions: four in the column, one per side, plus two more on the pressed
        // side.
        List<BlockPos> probes = new ArrayList<>();
        probes.add(base.m_7495_());    // 脚下
        probes.add(base);              // 下层
        probes.add(base.m_7494_());    // 上层
        probes.add(base.m_6630_(2));   // 头顶
        for (Direction d : Direction.Plane.HORIZONTAL) {
            probes.add(base.m_121945_(d));          // 侧面下层
            if (press != null && d == press) {      // 贴墙方向再加上层与头顶高度
                probes.add(base.m_7494_().m_121945_(d));
                probes.add(base.m_6630_(2).m_121945_(d));
            }
        }
        // Only solid positions are listed, so the result can be just the header line when nothing
        // nearby is solid.
        for (BlockPos p : probes) {
            BlockState s = level.m_8055_(p);
            boolean solid = !s.m_60812_(level, p).m_83281_();
            if (!solid) continue; // 只打印实体格,减少噪音
            boolean diggable = DiggingManager.isDiggable(s, level, p);
            boolean inReach = DiggingManager.distSqTo(mob, p) <= DiggingManager.armReachSq(mob);
            // A block counts as banned only if it equals banPos while banTicks is still positive.
            boolean banned = st != null && st.banPos != null && st.banPos.equals(p) && st.banTicks > 0;
            boolean claimed = DiggingManager.isClaimed(level, p, (int) level.m_46467_());
            out.add(String.format("  %s %s hard=%.2f dig=%s dist=%.2f reach=%s ban=%s claim=%s",
                    p.m_123344_(), s.m_60734_().m_7705_(),
                    s.m_60800_(level, p), diggable ? "Y" : "n",
                    Math.sqrt(DiggingManager.distSqTo(mob, p)),
                    inReach ? "Y" : "n", banned ? "Y" : "n", claimed ? "Y" : "n"));
        }
        // 门控计数,带阈值分母
        if (st != null) {
            out.add(String.format("  计数: stuck=%d/%d nopath=%d/%d latch=%d fails=%d armDelay=%d/%d skips=%d hardZone=%s",
                    st.stuckTicks, DiggingManager.STUCK_REQUIRED, st.noPathTicks, DiggingManager.NO_PATH_GRACE,
                    st.stallLatch, st.stallFails,
                    st.digArmDelay, DiggingManager.DIG_ARM_DELAY_TICKS,
                    st.precheckSkips,
                    DiggingManager.inHardZone(mob) ? "YES" : "no"));
        }
        return out;
    }

    /** 周围非空气方块 dump 到日志(上限 maxLines,防淹没) */
    public static int dumpBlocks(Level level, BlockPos center, int radius, int maxLines) {
        // Walks every position in the box between the two corners offset by radius on each axis.
        int n = 0;
        for (BlockPos p : BlockPos.m_121940_(center.m_7918_(-radius, -radius, -radius),
                center.m_7918_(radius, radius, radius))) {
            BlockState s = level.m_8055_(p);
            // Skipped positions do not count toward maxLines.
            if (s.m_60795_()) continue;
            // When output is cut off, the result is maxLines, the lines written. With maxLines 0,
            // nothing is logged.
            if (n++ >= maxLines) break;
            DiggingManager.LOGGER.info("[具身智能] BLOCK {} {} hard={} dig={} fluid={}",
                    p.m_123344_(), s.m_60734_().m_7705_(),
                    String.format("%.2f", s.m_60800_(level, p)),
                    DiggingManager.isDiggable(s, level, p) ? "Y" : "n",
                    level.m_6425_(p).m_76178_() ? "n" : "Y");
        }
        // n overshoots by one when the loop breaks: with maxLines 5 and nine candidates n ends at
        // 6 and the result is 5.
        return Math.min(n, maxLines);
    }

    /** status 快照写日志 */
    public static void dumpStatus(Mob mob) {
        DiggingManager.LOGGER.info("[具身智能] STATUS {}", statusLine(mob));
    }

    /** 统计以脚为中心、半径 radius 内手臂可及的实心可挖块数 */
    static int countDiggableNear(Mob mob, int radius) {
        Level level = mob.f_19853_;
        BlockPos base = mob.m_20183_();
        int n = 0;
        for (BlockPos p : BlockPos.m_121940_(base.m_7918_(-radius, -radius, -radius),
                base.m_7918_(radius, radius, radius))) {
            BlockState s = level.m_8055_(p);
            // Positions with an empty collision shape are skipped before isDiggable is asked.
            if (s.m_60812_(level, p).m_83281_()) continue;
            // Reach is the same armReachSq test as probeBlocks, so the radius box only bounds the
            // scan and blocks in its corners may fall outside reach.
            if (DiggingManager.isDiggable(s, level, p)
                    && DiggingManager.distSqTo(mob, p) <= DiggingManager.armReachSq(mob)) n++;
        }
        return n;
    }

}
