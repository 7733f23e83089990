/*
 * Runs the per-tick combat of mobs that DraviNor.isKeepDistanceMob accepts. tick reads the
 * target's weapon reach and builds a keep distance from it. It then orbits outside that distance,
 * darts in to strike, backs away, or chases in rush mode. pickCombatAction scores those choices
 * when the utility setting is on; otherwise coin flips decide. Per-mob state is held in DartState,
 * and FACED, MELEE_STRIPPED and LAST_ATTACK are weak maps, so an entry lasts only while its mob is
 * still referenced. Alongside movement, tick may build a wall after a recorded projectile hit and
 * throw a held block, both gated by throwCooldown.
 */
package com.dravinor;

import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;

/**
 * 「保持距离」战斗逻辑：目标持近战武器时在其攻击距离外环绕、伺机突进或后退；
 * 手持可投方块时向目标投掷，被投掷物击中后就地筑墙。
 */
public final class KeepDistance {

    // ── 测试/调试统计（不进配置） ──
    private static long STAT_DARTS = 0;   // 突进次数（被打后反击也计入）
    /**
     * These counters are static and shared by every mob, so statsLine reports totals across all
     * keep-distance mobs since the last resetStats.
     */
    private static long STAT_RUSH = 0;    // 进入黏近盯人模式的累计次数
    private static long STAT_THROWS = 0;  // 投出方块次数

    /** 统计摘要 */
    public static String statsLine() {
        // The leading §7 is a Minecraft formatting code for the chat colour, not part of the
        // visible text.
        return "§7保持距离：突进=" + STAT_DARTS + " 无环绕=" + STAT_RUSH + " 投掷=" + STAT_THROWS;
    }
    /** 重置统计（复测前调用） */
    public static void resetStats() {
        STAT_DARTS = STAT_RUSH = STAT_THROWS = 0;
    }

    /**
     * Only static members exist, so the private constructor keeps the class from being
     * instantiated.
     */
    private KeepDistance() {}

    /** 记录「正被目标注视」的怪物：值为最后一次被注视时的 game-time。 */
    private static final Map<Mob, Long> FACED = new WeakHashMap<>();
    /** 已移除原版近战攻击目标（MeleeAttackGoal）的保持距离怪物。 */
    private static final Set<Mob> MELEE_STRIPPED = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * The timer counts down once per tick call that reaches the orbit logic. A dart starts only
     * when the timer is at or below zero, unless interrupt is set. Each new state therefore waits
     * 80 to 139 calls before its first planned dart.
     */
    private static final class DartState {
        // 初始就有一段空档，避免刚接敌立刻突进
        int timer = 80 + ThreadLocalRandom.current().nextInt(60);
        /**
         * Set when a dart is chosen. The movement toward the target happens on later calls, in the
         * darting branch of the orbit logic.
         */
        boolean darting = false;
        /** 投掷/筑墙冷却（tick） */
        int throwCooldown;
        /** 预判用：目标水平速度的指数平滑估计 + 上一次的坐标 */
        double smVelX, smVelZ, lastX, lastZ;
        /**
         * False until the first velocity update, which only seeds lastX and lastZ so that the
         * first difference is not measured from the origin.
         */
        boolean velInit;
        /** 目标相对怪物→目标方向的横向速度平滑值（用于瞄准侧移） */
        double latBias;
        /** 上一次是否处于后退状态 */
        boolean wasRetreating;
        /** 上次读到的受伤时间戳；变化即刚挨打 */
        long lastHurtTs;
        /** 被打后的反击时长：counterTicks>0 期间即使被注视也继续冲向目标 */
        int counterTicks;
        /** 黏近盯人模式：暂停环绕，直接追击目标 */
        boolean rushMode;
        /** 上一次是否已处于近距离，只在由假转真时判定一次是否进入盯人 */
        boolean wasVeryClose;
    }

    /**
     * Removed in tick whenever the mob has no target, so a later fight starts with a fresh
     * DartState and a new random timer.
     */
    private static final Map<Mob, DartState> STATES = new WeakHashMap<>();

    /** 环绕的角速度（弧度/tick）。 */
    private static final double ANGULAR_SPEED = 0.06;

    /** 该怪物此刻是否正被目标注视。 */
    public static boolean isFaced(Mob mob) {
        // Only the presence of a key is checked; tick adds or removes the key on each call that
        // reaches the facing test.
        return FACED.containsKey(mob);
    }

    /** 近战攻击冷却：同一只怪物上次攻击时的 tickCount。 */
    private static final Map<Mob, Integer> LAST_ATTACK = new WeakHashMap<>();

    /** 效用打法：给每种行动打分，挑最高分的那种。 */
    private static final int ACT_ORBIT = 0;    // 环绕游走（默认保底行动）
    /**
     * These codes are compared only against the return value of pickCombatAction.
     */
    private static final int ACT_DART = 1;     // 快速突进到身边攻击
    private static final int ACT_RUSH = 2;     // 黏近贴身、连续攻击（盯人）
    private static final int ACT_RETREAT = 3;  // 主动后退拉开

    /** 近战攻击是否就绪？冷却配置 ≤0 直接放行；否则按攻速换算的冷却门控。 */
    private static boolean attackReady(Mob mob) {
        // When the configured base cooldown is zero or negative, LAST_ATTACK is never read or
        // written.
        int cd = DraviNor.MELEE_ATTACK_COOLDOWN_TICKS.get();
        if (cd <= 0) return true;
        int effective = meleeCooldownFor(mob);
        Integer last = LAST_ATTACK.get(mob);
        // A stored tickCount is replaced only when an attack is allowed, so refused calls do not
        // push the next allowed attack further back.
        if (last != null && mob.f_19797_ - last < effective) return false;
        LAST_ATTACK.put(mob, mob.f_19797_);
        return true;
    }

    /** 按基础冷却 + 当前攻速换算实际冷却：限制在 4 到 200 tick 之间。 */
    private static int meleeCooldownFor(Mob mob) {
        int base = DraviNor.MELEE_ATTACK_COOLDOWN_TICKS.get();
        // A missing attribute instance is treated as speed 0.
        double spd = mob.m_21051_(Attributes.f_22283_) == null ? 0.0 : mob.m_21051_(Attributes.f_22283_).m_22135_();
        // Speeds at or below 0.05, and a missing attribute (a zombie has none), return the base value
        // unclamped, which also avoids dividing by a near-zero speed.
        if (spd <= 0.05) return base;
        // Worked numbers with base 20: speed 4.0 gives 20 ticks, 1.6 gives 50, and 0.1 gives 800,
        // which is clamped to 200.
        return (int) Math.max(4, Math.min(200, Math.round(base * 4.0 / spd)));
    }

    /**
     * 效用打法切换：每种打法按当前战局打分，挑分最高者执行。
     * <ul>
     *   <li>ORBIT  环绕游走 —— 默认保底</li>
     *   <li>DART   快速突进到身边攻击</li>
     *   <li>RUSH   黏近贴身连续攻击</li>
     *   <li>RETREAT 主动后退拉开</li>
     * </ul>
     * 上次采用的打法会额外加分，形成滞回防止抖动。
     */
    private static int pickCombatAction(Mob mob, LivingEntity tgt, DartState st, double dist, double keep,
            boolean armed, boolean tgtIsPlayer, boolean lowHp, boolean facing, boolean usingItem, boolean veryClose,
            double approach) {
        // The 0.2 floor applies only to the rush score. It keeps a zero or tiny aggression setting
        // from wiping rush out entirely.
        double aggression = Math.max(0.2, DraviNor.CFG_COMBAT_AGGRESSION);
        // When m_21233_ is zero or below, the ratio defaults to 1.0, which adds nothing to rush.
        double tgtHpRatio = tgt.m_21233_() > 0 ? tgt.m_21223_() / tgt.m_21233_() : 1.0;

        // ── RUSH（黏近·连击盯人） ──
        double rush = 12;
        // Example for an unarmed, very close player target at full ratio with aggression 1: rush =
        // 12 + 45 + 30 = 87. Orbit for that target when it is not facing is at most 42 - 8 + 8 -
        // 24 - 12 = 6, so rush wins.
        if (!armed) rush += 45;          // 目标空手：贴脸无碍
        else rush -= 8;                  // 目标持武器：谨慎
        if (!tgtIsPlayer && tgt.m_21233_() < mob.m_21233_()) rush += 18;   // 打得过：追击
        if (veryClose) rush += 30;       // 被逼近身：反击
        if (lowHp) rush += 10;           // 残血：搏命
        rush += (1.0 - tgtHpRatio) * 10; // 对手越残越追
        rush *= aggression;
        // ── ORBIT（环绕游走） ──
        double orbit = 42;
        if (armed) orbit += 14;
        if (facing) orbit += 12;
        else orbit -= 8;
        if (st.timer > 0) orbit += 8;    // 突进计时未到
        if (veryClose) orbit -= 24;
        if (lowHp) orbit += 6;
        if (dist < keep - 0.5) orbit -= 12; // 太近
        if (dist > keep + 4.0) orbit += 6;  // 较远
        // ── DART（突进） ──
        double dart = 8;
        // A target that is facing the mob and not using an item costs dart 20 points. Any other
        // case gains 30.
        if (facing && !usingItem) dart -= 20; // 被注视：不冲
        else dart += 30;
        if (usingItem) dart += 60;       // 目标正在使用物品：冲上去打断
        if (st.timer <= 0) dart += 18;   // 突进计时到
        else dart -= 15;
        if (dist > keep - 2 && dist < keep + 7) dart += 8; // 距离适中
        if (approach > 0.08 && !usingItem) dart -= 25; // 目标正迎面冲来
        if (lowHp) dart -= 30;
        // ── RETREAT（后退拉开） ──
        double retreat = 0;
        // Worked example: dist below keep while facing and lowHp gives 30 + 12 + 25 = 67. The line
        // below adds another 15, for 82 before hysteresis.
        if (dist < keep) retreat += 30 + (facing ? 12 : 0) + (lowHp ? 25 : 0); // 太近：拉开（被注视/残血更急）
        if (approach > 0.08 && dist < keep + 6) retreat += 18; // 目标正迎面冲来
        if (lowHp) retreat += 15;
        // ── 滞回：上次的打法加分 ──
        if (st.rushMode) rush += 10;
        if (st.darting) dart += 10;
        if (st.wasRetreating) retreat += 10;
        // 挑分最高者（等分则保持默认 ORBIT）
        double best = orbit; int action = ACT_ORBIT;
        // The comparisons are strict and run in the order orbit, rush, dart, retreat, so a tie
        // keeps the earlier action. Retreat is checked last, so best need not be updated there.
        if (rush > best) { best = rush; action = ACT_RUSH; }
        if (dart > best) { best = dart; action = ACT_DART; }
        if (retreat > best) { action = ACT_RETREAT; }
        return action;
    }

    /** 目标视线是否大致对准该怪物（水平前向锥 ~30°、16 格内）。 */
    private static boolean isTargetFacing(Mob mob, LivingEntity tgt) {
        // 256 is 16 squared, matching the 16-block limit in the facing test inside tick.
        Vec3 toMob = mob.m_20182_().m_82546_(tgt.m_20182_());   // tgt → mob
        if (toMob.m_82556_() > 256.0) return false;
        Vec3 look = tgt.m_20252_(1.0F);
        Vec3 lookH = new Vec3(look.f_82479_, 0, look.f_82481_);
        Vec3 toMobH = new Vec3(toMob.f_82479_, 0, toMob.f_82481_);
        if (lookH.m_82556_() <= 1.0e-4 || toMobH.m_82556_() <= 1.0e-4) return false;
        // A dot product of at least 0.866 on the flattened, normalised vectors means the look
        // direction is within 30 degrees on either side of the line to the mob.
        return lookH.m_82541_().m_82526_(toMobH.m_82541_()) >= 0.866; // cos 30°
    }

    /** 目标朝怪物逼近的速度（单位方向上的分量，正=逼近）。 */
    private static double approachSpeed(DartState st, Vec3 toMob, double dist) {
        // Guards the division below. The result is the smoothed target velocity projected on the
        // unit vector from target to mob, so positive values mean the target is closing in.
        if (dist <= 1.0e-4) return 0;
        return st.smVelX * (toMob.f_82479_ / dist) + st.smVelZ * (toMob.f_82481_ / dist);
    }

    /**
     * 每刻调用：注视判定 + 筑墙/投掷 + 环绕、突进、后退与反击。
     */
    public static void tick(Mob mob) {
        // Mobs that fail this check get no state and no persistent marker.
        if (!DraviNor.isKeepDistanceMob(mob)) return;
        // 持久化标记为保持距离怪物
        if (mob.getPersistentData().m_128451_("smKeepDist") != 1) {
            // The marker is written only when it is not already 1, so repeated ticks leave the
            // persistent data untouched.
            mob.getPersistentData().m_128405_("smKeepDist", 1);
        }
        // 首次处理时移除原版近战攻击目标，由本类接管近战
        if (MELEE_STRIPPED.add(mob)) {
            // MELEE_STRIPPED.add returns true only the first time a mob instance is seen. Matching
            // goals are collected first and removed afterwards, so the goal set is not changed
            // while it is being iterated.
            List<WrappedGoal> toRemove = new ArrayList<>();
            for (WrappedGoal wg : mob.f_21345_.m_148105_()) {
                if (wg.m_26015_() instanceof MeleeAttackGoal) toRemove.add(wg);
            }
            for (WrappedGoal wg : toRemove) mob.f_21345_.m_25363_(wg.m_26015_());
        }
        LivingEntity tgt = mob.m_5448_();
        // Clearing both maps drops any facing record and any dart or rush state once the mob loses
        // its target.
        if (tgt == null) { FACED.remove(mob); STATES.remove(mob); return; }
        // 目标是否持近战武器（主手带正的攻击伤害加成）
        boolean targetArmed = false;
        ItemStack mainStack = tgt.m_21205_();
        boolean tgtIsPlayer = tgt instanceof Player;
        // 非玩家目标：每 8 tick 才处理一次
        if (!tgtIsPlayer && mob.f_19797_ % 8 != 0) return;
        // Players start with reach 0 and other targets with 3. A Better Combat attack range for
        // the main-hand stack replaces either value. A RuntimeException from the lookup keeps the
        // default.
        double targetReach = tgtIsPlayer ? 0 : 3;
        try { WeaponAttributes bcAttrs = WeaponRegistry.getAttributes(mainStack); // Better Combat 武器攻击距离
            if (bcAttrs != null) targetReach = bcAttrs.attackRange(); } catch (RuntimeException ignored) {}
        double reachBonus = 0;
        if (!mainStack.m_41619_()) {
            Multimap<Attribute, AttributeModifier> mods = mainStack.m_41638_(EquipmentSlot.MAINHAND);
            for (Map.Entry<Attribute, AttributeModifier> entry : mods.entries()) {
                Attribute attr = entry.getKey(); AttributeModifier mod = entry.getValue();
                // targetArmed becomes true only for an ADDITION modifier with a positive amount on
                // Attributes.f_22281_ in the main-hand slot.
                if (attr == Attributes.f_22281_ && mod.m_22217_() == AttributeModifier.Operation.ADDITION && mod.m_22218_() > 0) targetArmed = true;
                ResourceLocation rl = ForgeRegistries.ATTRIBUTES.getKey(attr);
                // Any attribute whose registry path contains "reach" contributes its ADDITION
                // amount, so negative amounts shrink reachBonus.
                if (rl != null && rl.m_135815_().contains("reach") && mod.m_22217_() == AttributeModifier.Operation.ADDITION) reachBonus += mod.m_22218_();
            }
        }
        // For a non-player target, an empty main hand counts as armed, so a bare-handed monster is
        // still kept at a distance.
        if (!tgtIsPlayer && mainStack.m_41619_()) targetArmed = true;
        // 非玩家目标为非敌对怪或比自己弱时，不必保持距离
        if (!tgtIsPlayer) {
            MobCategory cat = tgt.m_6095_().m_20674_();
            boolean passive = cat != MobCategory.MONSTER;
            boolean weaker = tgt.m_21233_() < mob.m_21233_();
            // This check runs after the armed tests. A non-MONSTER category or a smaller m_21233_
            // clears targetArmed, which sends the mob to the direct chase at the end of tick.
            if (passive || weaker) targetArmed = false;
        }

        DartState st = STATES.computeIfAbsent(mob, k -> new DartState());
        // lowHp is true when m_21223_ is under a quarter of m_21233_. For example, 4.9 against 20
        // counts, and 5.0 does not.
        boolean lowHp = mob.m_21223_() < mob.m_21233_() * 0.25;
        long hurtTs = mob.m_21213_();
        if (hurtTs != st.lastHurtTs && DraviNor.CFG_DEBUG_DIGGING) LogManager.getLogger("embodied_intelligence").info("[具身智能] HURT-DETECT {} ts={} by={}", mob.m_7755_().getString(), hurtTs, (mob.m_21188_()==null?"null":mob.m_21188_().m_7755_().getString()));
        // A fresh DartState starts lastHurtTs at 0, so a nonzero m_21213_ on the first call counts
        // as a change. It triggers a reaction only if m_21188_ is the current target. lastHurtTs
        // is updated every call either way.
        boolean hurtByTarget = hurtTs != st.lastHurtTs && mob.m_21188_() == tgt; st.lastHurtTs = hurtTs;
        // 被目标打中：进入盯人或反击突进
        if (hurtByTarget) {
            // The utility branch passes usingItem as false. Its veryClose argument uses the same
            // keep minus 2.5 rule as the orbit logic.
            if (DraviNor.CFG_COMBAT_UTILITY_AI) {
                double distH = mob.m_20270_(tgt);
                double keepH = targetReach + reachBonus + 0.5;
                Vec3 toH = mob.m_20182_().m_82546_(tgt.m_20182_());
                int actH = pickCombatAction(mob, tgt, st, distH, keepH, targetArmed, tgtIsPlayer, lowHp, isTargetFacing(mob, tgt), false, distH < keepH - 2.5, approachSpeed(st, toH, distH));
                // When the mob is not lowHp it always enters rush, whatever the score was. actH is
                // used only in the lowHp case.
                if (!lowHp) { // 健康被打：直接盯人
                    st.rushMode = true; STAT_RUSH++;
                } else if (actH == ACT_DART) {
                    // 残血且突进得分最高：反击突进
                    st.darting = true; STAT_DARTS++; st.counterTicks = 20; mob.m_21573_().m_26573_();
                } else {
                    // A low-health mob that does not counter-dart pushes the timer up to at least
                    // 20 instead of reacting.
                    st.timer = Math.max(st.timer, 20); // 残血不突进：推迟下次突进
                }
            } else if (!st.rushMode && mob.m_217043_().m_188500_() < 0.5) {
                // Without the utility AI, a mob not yet in rush mode has a 50% chance to enter it;
                // otherwise it counter-darts for 20 calls.
                st.rushMode = true; STAT_RUSH++;
            } else {
                st.darting = true; STAT_DARTS++; st.counterTicks = 20;
                mob.m_21573_().m_26573_();
            }
        }

        // ── 被投掷物击中后筑墙 ──
        // 30 tick 内被击中时，在朝攻击者方向 1.5 格处用手中方块砌两格高的墙
        long projHit = mob.getPersistentData().m_128454_("smProjHit");
        // The hit time and attacker position come from the smProjHit, smProjAtkX and smProjAtkZ
        // persistent keys. A wall is built only within 30 game ticks of that stored time and while
        // throwCooldown is not running.
        if (st.throwCooldown <= 0 && mob.f_19853_.m_46467_() - projHit <= 30) {
            double atkX = mob.getPersistentData().m_128459_("smProjAtkX"), atkZ = mob.getPersistentData().m_128459_("smProjAtkZ");
            double cdx = atkX - mob.m_20185_(), cdz = atkZ - mob.m_20189_();
            double clen = Math.sqrt(cdx * cdx + cdz * cdz);
            if (clen > 2 && clen < 24) { // 攻击者在 2-24 格之间才筑墙
                // Worked example: an attacker 10 blocks along +X gives a unit direction (1, 0), so
                // the wall column is floor(x + 1.5) at the mob's own Z block.
                int cx = (int) Math.floor(mob.m_20185_() + cdx / clen * 1.5), cz = (int) Math.floor(mob.m_20189_() + cdz / clen * 1.5), cy = (int) Math.floor(mob.m_20186_());
                // 优先主手的可投方块，否则副手
                ItemStack hand = (!mob.m_21205_().m_41619_() && PlaceManager.isThrowableBlock(mob.m_21205_())) ? mob.m_21205_() : mob.m_21206_();
                if (!hand.m_41619_() && PlaceManager.isThrowableBlock(hand)) {
                    BlockState wall = ((BlockItem) hand.m_41720_()).m_40614_().m_49966_();
                    // 只在空气格放置
                    boolean placed = false;
                    // The cells tried are one and two blocks above the floored Y of the mob; each
                    // is filled only if it is empty.
                    for (int dy = 1; dy <= 2; dy++) {
                        BlockPos cpos = new BlockPos(cx, cy + dy, cz);
                        if (mob.f_19853_.m_8055_(cpos).m_60795_()) { mob.f_19853_.m_7731_(cpos, wall, 3); placed = true; }
                    }
                    // One item is used whether one or two cells were filled. Nothing is used and
                    // no cooldown starts if both cells were occupied.
                    if (placed) { hand.m_41774_(1); st.throwCooldown = 40; }
                }
            }
        }

        // Non-player targets reach this point only every 8th tick, so for them each sample covers
        // 8 ticks of movement. The 0.08 approach thresholds below are therefore compared against a
        // larger step.
        double pdx = tgt.m_20185_() - st.lastX, pdz = tgt.m_20189_() - st.lastZ;
        // The first call has no earlier position and seeds the average with zero; after that each
        // update keeps 60% of the old value. A steady 0.5 step from 0 gives 0.2, then 0.32, then 0.39.
        if (!st.velInit) { st.smVelX = 0; st.smVelZ = 0; st.velInit = true; }
        else { st.smVelX = st.smVelX * 0.6 + pdx * 0.4; st.smVelZ = st.smVelZ * 0.6 + pdz * 0.4; }
        st.lastX = tgt.m_20185_(); st.lastZ = tgt.m_20189_();

        PlaceManager.pickupBlocks(mob, mob.f_19853_);
        boolean holding = PlaceManager.isThrowableBlock(mob.m_21206_())
                || PlaceManager.isThrowableBlock(mob.m_21205_());
        // The cooldown counts down once per call that gets past the 8-tick filter. For non-player
        // targets, each count is therefore 8 game ticks.
        if (st.throwCooldown > 0) st.throwCooldown--;

        if (DraviNor.THROW_BLOCKS.get() && holding && !isFaced(mob) && st.throwCooldown <= 0) {
            double atk = PlaceManager.attackDamageAttr(mob);
            // maxR grows linearly with the mob's attack value. For example, base 10, 1 per point
            // and attack 4 give 14, which is compared with a squared distance of 196.
            double maxR = DraviNor.CFG_THROW_BASE_RANGE + atk * DraviNor.CFG_THROW_RANGE_PER_ATTACK;
            if (mob.m_20280_(tgt) <= maxR * maxR) {
                Vec3 aim = new Vec3(tgt.m_20185_(), tgt.m_20227_(0.8), tgt.m_20189_());
                Vec3 aimVel = new Vec3(st.smVelX, 0, st.smVelZ); // 目标的平滑水平速度
                // 瞄准侧移：按目标横向速度把落点沿水平法线偏移
                double ddx = tgt.m_20185_() - mob.m_20185_(), ddz = tgt.m_20189_() - mob.m_20189_();
                double dlen = Math.sqrt(ddx * ddx + ddz * ddz);
                // The sideways shift is latBias times 8 blocks. A bias of 0.1 moves the aim point
                // 0.8 blocks; biases of 0.02 or less are ignored.
                if (dlen > 1.0e-4 && Math.abs(st.latBias) > 0.02) {
                    double nx = -ddz / dlen, nz = ddx / dlen; // 怪物→目标方向的水平法线
                    aim = aim.m_82520_(nx * st.latBias * 8.0, 0, nz * st.latBias * 8.0);
                }
                // 32 格内已有 8 个及以上投掷物时不再投
                boolean crowded = mob.f_19853_.m_6443_(ThrowingBlockEntity.class, mob.m_20191_().m_82400_(32D), e -> e.m_6084_()).size() >= 8;
                // 需看得见目标，且投掷路径上没有友军
                if (!crowded && mob.m_21574_().m_148306_(tgt) && !throwPathBlocked(mob, tgt, aim)) {
                    // The smoothed horizontal velocity goes along with the aim point; vertical
                    // velocity is passed as 0.
                    PlaceManager.throwAt(mob, aim, aimVel, false);
                    STAT_THROWS++;
                    // When no throw happens, throwCooldown stays at zero and the throw is
                    // attempted again on the next call.
                    st.throwCooldown = DraviNor.CFG_THROW_COOLDOWN_TICKS * (tgtIsPlayer ? 1 : 3); // 非玩家目标冷却×3
                    // 残血：冷却减半
                    if (lowHp) st.throwCooldown /= 2;
                }
            }
        }

        // 目标当前是否在使用物品（吃喝/拉弓/举盾等）
        boolean usingItem = false;
        // A RuntimeException from the target leaves usingItem false.
        try { usingItem = tgt.m_6117_(); } catch (RuntimeException ignored) {}

        // 检测是否被注视
        boolean targetFacing = false;
        Vec3 toMob = mob.m_20182_().m_82546_(tgt.m_20182_());
        // dist is the full 3D distance from target to mob. It is reused by the facing test, the
        // lateral bias, the approach checks and the dart logic below.
        double dist = toMob.m_82553_();
        if (dist <= 16.0) {
            Vec3 look = tgt.m_20252_(1.0F);
            Vec3 lookH = new Vec3(look.f_82479_, 0, look.f_82481_);
            Vec3 toMobH = new Vec3(toMob.f_82479_, 0, toMob.f_82481_);
            if (lookH.m_82556_() > 1.0e-4 && toMobH.m_82556_() > 1.0e-4) {
                double dot = lookH.m_82541_().m_82526_(toMobH.m_82541_());
                if (dot >= 0.866) targetFacing = true; // ~30°
            }
        }
        // The game time stored here is not read by isFaced, which only checks whether the key is
        // present.
        if (targetFacing) FACED.put(mob, mob.f_19853_.m_46467_());
        else FACED.remove(mob);

        // 平滑记录目标相对怪物方向的横向速度
        if (dist > 1.0e-4) {
            // latV is the smoothed velocity projected on a horizontal normal to the target-to-mob
            // line. Each call keeps 90% of the old bias, so a steady latV of 0.1 lifts the bias
            // from 0 to 0.01, then 0.019.
            double latV = st.smVelX * (-toMob.f_82481_ / dist) + st.smVelZ * (toMob.f_82479_ / dist);
            st.latBias = st.latBias * 0.9 + latV * 0.1;
        }

        // ── 保持距离：目标持近战武器且不在盯人模式 ──
        if (targetArmed && !st.rushMode) {
            // Example: a Better Combat range of 2.5 with no reach bonus gives keep 3.0, so
            // veryClose means closer than 0.5. A non-player target without Better Combat data
            // gives 3.5, so veryClose means under 1.0.
            double keep = targetReach + reachBonus + 0.5;

            boolean veryClose = dist < keep - 2.5;
            // 刚进入近距离的那一次判定是否转入盯人
            if (veryClose && !st.wasVeryClose && !st.rushMode && !lowHp) {
                // The rush decision is made only on the call where veryClose turns true.
                // wasVeryClose stops a repeat roll while the mob stays close.
                if (DraviNor.CFG_COMBAT_UTILITY_AI) {
                    int actClose = pickCombatAction(mob, tgt, st, dist, keep, targetArmed, tgtIsPlayer, lowHp, targetFacing, usingItem, true, approachSpeed(st, toMob, dist));
                    if (actClose == ACT_RUSH) { st.rushMode = true; STAT_RUSH++; }
                } else if (mob.m_217043_().m_188500_() < 0.5) { st.rushMode = true; STAT_RUSH++; }
            }
            st.wasVeryClose = veryClose;

            // 突进中：未被注视或仍在反击时长内则冲向目标，到达攻击距离后出手并重置计时
            if (st.darting) {
                // counterTicks falls on every darting call, so a counter dart of 20 lasts at most
                // 20 calls even if the target looks away.
                if (st.counterTicks > 0) st.counterTicks--;
                if (!targetFacing || st.counterTicks > 0) {
                    mob.m_21573_().m_26519_(tgt.m_20185_(), tgt.m_20186_(), tgt.m_20189_(), 1.0);
                    // The reach is compared against a squared distance. With width 0.6 for both
                    // mobs it is 1.2 squared plus 0.6, which is 2.04, or about 1.43 blocks.
                    double reachSq = mob.m_20205_() * 2.0F * mob.m_20205_() * 2.0F + tgt.m_20205_();
                    if (mob.m_20280_(tgt) <= reachSq) {
                        if (attackReady(mob)) {
                            mob.m_7327_(tgt); mob.m_6674_(InteractionHand.MAIN_HAND);
                        }
                        // The timer resets on arrival even when attackReady refused the swing, so
                        // the next dart waits another 80 to 139 calls.
                        st.darting = false; st.timer = 80 + ThreadLocalRandom.current().nextInt(60);
                        mob.m_21573_().m_26573_();
                    }
                    // Returning here skips the timer countdown, the new-dart check and orbit
                    // movement while the dart is in progress.
                    return;
                }
                // A dart that the target is watching ends early with a shorter timer of 40 instead
                // of the 80 to 139 used after a strike.
                st.darting = false; st.timer = 40; // 被注视：放弃突进
            }

            if (st.timer > 0) st.timer--;

            // 目标在近处使用物品时打断
            boolean interrupt = usingItem && dist < keep + 4.0;
            boolean utilityDart = true;
            if (DraviNor.CFG_COMBAT_UTILITY_AI) {
                int actDart = pickCombatAction(mob, tgt, st, dist, keep, targetArmed, tgtIsPlayer, lowHp, targetFacing, usingItem, veryClose, approachSpeed(st, toMob, dist));
                utilityDart = actDart == ACT_DART || st.darting || usingItem;
            }
            // The grouping reads as follows: the timer has expired and the target is not facing or
            // is using an item, or interrupt is set. Both paths also need utilityDart and not
            // lowHp.
            if (utilityDart && (st.timer <= 0 && (!targetFacing || usingItem) || interrupt) && !lowHp) {
                // 目标正迎面逼近时推迟突进
                if (dist > 1.0e-4) {
                    double approach = st.smVelX * (toMob.f_82479_ / dist) + st.smVelZ * (toMob.f_82481_ / dist);
                    // Only a target closing at more than 0.08 per sample and still outside the
                    // very-close band delays the dart. An item-using target never delays it.
                    if (approach > 0.08 && dist > keep - 2.5 && !usingItem) { st.timer = 40; return; }
                }
                st.darting = true; STAT_DARTS++;
                // An item-using target sets at least 10 counter ticks, so the dart continues for a
                // while even under its gaze.
                if (usingItem) st.counterTicks = Math.max(st.counterTicks, 10);
                return;
            }

            double dx = mob.m_20185_() - tgt.m_20185_();
            double dz = mob.m_20189_() - tgt.m_20189_();
            double curDist = Math.sqrt(dx * dx + dz * dz);
            // A mob standing exactly on the target's horizontal position has no defined angle, so
            // nothing moves this call.
            if (curDist < 1.0e-4) return;
            double curAngle = Math.atan2(dz, dx);
            double dir = Math.floorMod(mob.m_20148_().hashCode(), 2) == 0 ? 1 : -1;

            // 残血时后退到两倍保持距离外，否则退到保持距离外
            boolean retreating = lowHp ? (curDist < keep * 2.0) : (curDist < keep);
            // 目标快速逼近时也后退
            if (!retreating && curDist < keep + 6.0 && dist > 1.0e-4) {
                // A target closing at more than 0.08 per sample also triggers retreat within keep
                // + 6. Low-health mobs already retreat inside 2 × keep, so with keep 3 that means
                // under 6 blocks.
                double approachFast = st.smVelX * (toMob.f_82479_ / dist) + st.smVelZ * (toMob.f_82481_ / dist);
                if (approachFast > 0.08) retreating = true;
            }
            if (!retreating && DraviNor.CFG_COMBAT_UTILITY_AI) {
                int actRetreat = pickCombatAction(mob, tgt, st, curDist, keep, targetArmed, tgtIsPlayer, lowHp, targetFacing, usingItem, false, approachSpeed(st, toMob, dist));
                if (actRetreat == ACT_RETREAT) retreating = true;
            }

            // 同伴协调环绕：围住同一目标的保持距离怪物在圆上等角分散
            List<Mob> fellows = new ArrayList<>();
            // The list includes the mob itself. It holds only keep-distance mobs that are alive
            // and aim at the same target, inside the target's box grown by keep + 2.
            fellows.add(mob);
            for (Mob m : mob.f_19853_.m_6443_(Mob.class, tgt.m_20191_().m_82400_(keep + 2.0),
                    e -> e != mob && e.m_6084_() && DraviNor.isKeepDistanceMob(e) && tgt.equals(e.m_5448_()))) {
                fellows.add(m);
            }
            // Sorting by UUID gives every fellow the same order, so each one gets a distinct slot
            // without any shared data. If indexOf found nothing, the slot would fall back to 0.
            fellows.sort(Comparator.comparing(m -> m.m_20148_())); // 稳定编号（按 UUID 排序）
            int slotIdx = Math.max(0, fellows.indexOf(mob)), slotN = Math.max(1, fellows.size());

            // 同一目标的所有同伴使用相同的环绕方向
            double groupDir = Math.floorMod(tgt.m_20148_().hashCode(), 2) == 0 ? 1 : -1;
            // Phase advances 0.06 rad per game tick, so a full lap takes about 105 ticks. Taking
            // the time modulo 2,000,000 keeps the product bounded. With 4 fellows, the slots sit
            // at phase plus 0, π/2, π and 3π/2.
            double phase = mob.f_19853_.m_46467_() % 2000000L * ANGULAR_SPEED * groupDir;
            double nextAngle = retreating ? curAngle : (phase + 2 * Math.PI * slotIdx / slotN);

            double px = tgt.m_20185_() + Math.cos(nextAngle) * keep;
            double pz = tgt.m_20189_() + Math.sin(nextAngle) * keep;

            if (retreating) {
                // 沿远离目标的方向后退，若不安全则依次尝试偏转 ±0.6、±1.2 弧度
                Vec3 away = new Vec3(mob.m_20185_() - tgt.m_20185_(), 0, mob.m_20189_() - tgt.m_20189_());
                if (away.m_82556_() > 1.0e-4) {
                    Vec3 n1 = away.m_82541_();
                    double sx = n1.f_82479_, sz = n1.f_82481_;
                    Vec3 chosen = null;
                    // Straight away from the target is tried first, then smaller deflections
                    // before larger ones, alternating sides. The first direction that passes
                    // retreatSafe is used.
                    for (double a : new double[]{0.0, 0.6, -0.6, 1.2, -1.2}) {
                        double ca = Math.cos(a), sa = Math.sin(a);
                        // Rotates the unit away vector by angle a in the horizontal plane. It
                        // stays unit length, so retreatSafe steps one block per sample.
                        double rdx = sx * ca - sz * sa, rdz = sx * sa + sz * ca;
                        if (retreatSafe(mob, rdx, rdz)) { chosen = new Vec3(rdx, 0, rdz); break; }
                    }
                    if (chosen != null) {
                        // The step is set directly as horizontal velocity with a length equal to
                        // the value of Attributes.f_22279_, not through navigation.
                        Vec3 rdir = chosen.m_82541_().m_82490_(mob.m_21133_(Attributes.f_22279_));
                        Vec3 dv = mob.m_20184_();
                        // 前方一格是台阶（脚下有方块、上面两格是空气）时起跳
                        double fx = mob.m_20185_() + chosen.f_82479_ * 0.8, fz = mob.m_20189_() + chosen.f_82481_ * 0.8;
                        int bx = (int) Math.floor(fx), bz = (int) Math.floor(fz), by = (int) Math.floor(mob.m_20186_());
                        BlockState foot = mob.f_19853_.m_8055_(new BlockPos(bx, by, bz));
                        BlockState head = mob.f_19853_.m_8055_(new BlockPos(bx, by + 1, bz));
                        BlockState above = mob.f_19853_.m_8055_(new BlockPos(bx, by + 2, bz));
                        // The upward velocity of 0.42 is set only when the mob passes m_20096_.
                        // The block 0.8 ahead at foot level must be non-air, with two air blocks
                        // above it.
                        if (!foot.m_60795_() && head.m_60795_() && above.m_60795_() && mob.m_20096_()) {
                            mob.m_20334_(rdir.f_82479_, 0.42, rdir.f_82481_);
                        } else {
                            mob.m_20334_(rdir.f_82479_, dv.f_82480_, rdir.f_82481_);
                        }
                        mob.f_19812_ = true;
                    } else {
                        // 所有方向都不安全：停止水平移动
                        Vec3 dv = mob.m_20184_();
                        mob.m_20334_(0, dv.f_82480_, 0);
                    }
                }
                // Both exits record the retreat flag, which feeds the +10 hysteresis for retreat
                // in pickCombatAction on the next scoring.
                st.wasRetreating = retreating;
                return;
            }

            st.wasRetreating = retreating;

            // 朝环绕点移动
            mob.m_21563_().m_24946_(px, mob.m_20188_(), pz);
            // A new path is issued when m_26571_ is true or on even tickCount values. That keeps
            // the orbit point updated without re-pathing every tick.
            if (mob.m_21573_().m_26571_() || mob.f_19797_ % 2 == 0)
                mob.m_21573_().m_26519_(px, mob.m_20186_(), pz, 1.0);
            return;
        }

        // 盯人模式中，距离拉开且环绕得分最高时退出盯人
        if (DraviNor.CFG_COMBAT_UTILITY_AI && st.rushMode && targetArmed && !lowHp) {
            // Rush mode ends only through this check. It requires the utility AI, an armed target,
            // no lowHp, a gap over keep + 0.5, and orbit winning the score.
            double keepR = targetReach + reachBonus + 0.5;
            double distR = mob.m_20270_(tgt);
            if (distR > keepR + 0.5) {
                boolean canOrbit = pickCombatAction(mob, tgt, st, distR, keepR, true, tgtIsPlayer, lowHp, targetFacing, usingItem, false, approachSpeed(st, toMob, distR)) == ACT_ORBIT;
                // Setting the timer to 40 after leaving rush delays the first dart of the orbit
                // phase.
                if (canOrbit) { st.rushMode = false; st.timer = 40; }
            }
        }
        // 直接追击目标，进入攻击距离后出手
        mob.m_21573_().m_26519_(tgt.m_20185_(), tgt.m_20186_(), tgt.m_20189_(), 1.0);
        // Reached by unarmed targets, by rush mode, and when rush was just left on this call. The
        // same reach formula as the dart applies.
        double reachSq = mob.m_20205_() * 2.0F * mob.m_20205_() * 2.0F + tgt.m_20205_();
        if (mob.m_20280_(tgt) <= reachSq) {
            if (attackReady(mob)) {
                mob.m_7327_(tgt); mob.m_6674_(InteractionHand.MAIN_HAND);
            }
            // Navigation stops whenever the mob is within reach, even if attackReady refuses the
            // swing.
            mob.m_21573_().m_26573_();
        }
    }

    /** 沿 (dx, dz) 方向前方 3 格内是否安全：无危险方块，且没有 3 格以上的落差。 */
    private static boolean retreatSafe(Mob mob, double dx, double dz) {
        Level level = mob.f_19853_;
        // Tests the floored feet level and the level above for listed blocks, over three samples
        // one block apart along the given direction.
        int by = (int) Math.floor(mob.m_20186_());
        for (int d = 1; d <= 3; d++) {
            int bx = (int) Math.floor(mob.m_20185_() + dx * d);
            int bz = (int) Math.floor(mob.m_20189_() + dz * d);
            // 脚部与头部高度的危险方块
            for (int dy = 0; dy <= 1; dy++) {
                BlockState bs = level.m_8055_(new BlockPos(bx, by + dy, bz));
                Block b = bs.m_60734_();
                if (b == Blocks.f_49991_
                        || b == Blocks.f_50083_
                        || b == Blocks.f_50084_
                        || b == Blocks.f_50128_
                        || b == Blocks.f_50685_)
                    return false;
            }
            BlockState ground = level.m_8055_(new BlockPos(bx, by - 1, bz));
            // An air block under a sample counts as a drop. The direction is refused when the
            // three blocks beneath that are also air, which means four empty levels in total.
            if (ground.m_60795_()) {               // 下方是空气(悬崖边)
                int drop = 0;
                for (int dy = 2; dy <= 4; dy++) {
                    if (level.m_8055_(new BlockPos(bx, by - dy, bz)).m_60795_()) drop++;
                    else break;
                }
                if (drop >= 3) return false;
            }
        }
        // Returns true only when none of the three samples hit a listed block or a deep drop.
        return true;
    }

    /** 投掷路径上（每格检查一次，半径 1.2 格）是否有友军。 */
    private static boolean throwPathBlocked(Mob mob, LivingEntity target, Vec3 aim) {
        Level level = mob.f_19853_;
        // The ray starts at the mob raised by 0.6 of m_20192_ and ends at the aim point, which may
        // include the sideways shift.
        Vec3 from = mob.m_20182_().m_82520_(0, mob.m_20192_() * 0.6, 0);
        Vec3 to = new Vec3(aim.f_82479_, aim.f_82480_, aim.f_82481_);
        double len = to.m_82546_(from).m_82553_();
        // Paths shorter than one block are never treated as blocked.
        if (len < 1.0) return false;
        Vec3 dir = to.m_82546_(from).m_82490_(1.0 / len);
        // Samples are taken at every whole block along the ray. For example, a 5.5-block path
        // checks distances 1 through 5, each with a 2.4-block cube.
        for (double d = 1.0; d < len; d += 1.0) {
            Vec3 p = from.m_82549_(dir.m_82490_(d));
            AABB box = new AABB(
                    p.f_82479_ - 1.2, p.f_82480_ - 1.2, p.f_82481_ - 1.2,
                    p.f_82479_ + 1.2, p.f_82480_ + 1.2, p.f_82481_ + 1.2);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                    e1 -> e1 != mob && e1 != target && e1.m_6084_() && isFriendly(mob, e1))) {
                // Any matching entity in any sample box blocks the throw at once.
                return true;
            }
        }
        return false;
    }

    /** 「友军」判定：同种族或都是保持距离怪。 */
    private static boolean isFriendly(Mob mob, LivingEntity other) {
        // Same entity type counts as friendly. When the mob is a keep-distance mob, as it is on
        // every call from tick, any other keep-distance mob also counts.
        if (other.m_6095_() == mob.m_6095_()) return true;
        return DraviNor.isKeepDistanceMob(mob) && DraviNor.isKeepDistanceMob(other);
    }
}
