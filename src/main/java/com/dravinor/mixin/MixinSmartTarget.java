/*
 * Lets a smart-targeting mob drop its current target for a nearer one, checked every
 * TARGET_SWITCH_INTERVAL ticks at the head of Mob.tick. Candidates come from the same
 * goal-selector scan and entity query as the NearestAttackableTargetGoal hook, minus aggro-fix
 * targets. The nearest candidate that beats the current distance is kept. The static TARGET_LOCK
 * map then blocks a switch for TARGET_LOCK_TICKS after the current target was recorded, unless the
 * newcomer is closer by at least TARGET_SWITCH_MARGIN. Optional debug logging reports each scan
 * and each switch.
 */
package com.dravinor.mixin;

import com.dravinor.DraviNor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 在怪物 tick 中实现智能目标切换:
 * 每 N tick 扫描附近 NearestAttackableTargetGoal 可选目标, 切到更近的.
 *
 * <p>只使用 targetType 不包含自身的 NearestAttackableTargetGoal (避免同类互抢).
 */
@Mixin(Mob.class)
public abstract class MixinSmartTarget {
    private static final Logger LOGGER = LogManager.getLogger("embodied_intelligence");

    /**
     * mob -> {locked target's UUID, last lock tick}。{@link WeakHashMap} 让不再引用的 mob 自动释放; the
     * value names the target by UUID, so it holds no entity that would keep a key reachable.
     */
    private static final Map<Mob, Object[]> TARGET_LOCK = new WeakHashMap<>();

    @Inject(method = "tick", at = @At("HEAD"))
    private void target$switchToCloser(CallbackInfo ci) {
        Mob self = (Mob) (Object) this;
        if (self.f_19853_.f_46443_) return;
        LivingEntity current = self.m_5448_();
        if (current == null || !current.m_6084_()) return;
        int interval = DraviNor.TARGET_SWITCH_INTERVAL.get();
        // Example: interval 20 runs the scan on ticks 0, 20, 40 and so on; a zero or negative
        // interval turns switching off and also avoids a modulo by zero.
        if (interval <= 0 || self.f_19797_ % interval != 0) return;
        if (!DraviNor.isSmartTargeter(self)) return;
        // 当前目标是 aggro-fix 目标时不切换
        if (DraviNor.isAggroFixTarget(self, current)) return;

        // 与 MixinNearestAttackableTargetGoal 相同：捕获怪物 target 选择器，并剔除同类目标。
        List<NearestAttackableTargetGoalAccessor> goals = new ArrayList<>();
        for (WrappedGoal wrapped : self.f_21346_.m_148105_()) {
            Goal g = wrapped.m_26015_();
            if (!(g instanceof NearestAttackableTargetGoal)) continue;
            NearestAttackableTargetGoalAccessor acc = (NearestAttackableTargetGoalAccessor) g;
            if (acc.getTargetType().isInstance(self)) continue;
            goals.add(acc);
        }
        if (goals.isEmpty()) return;

        double range = self.m_21133_(Attributes.f_22277_);
        AABB area = self.m_20191_().m_82400_(range);
        List<LivingEntity> candidates = self.f_19853_.m_6443_(LivingEntity.class, area,
                e -> e != current && e != self && e.m_6084_() && e.m_6095_() != self.m_6095_()
                        && !DraviNor.suppressesAttack(self.m_6095_(), e.m_6095_()));

        float curDist = self.m_20270_(current); // 排序基准
        LivingEntity best = null;
        // Seeding bestDist with the current distance means best is set only for a candidate
        // strictly closer than the current target.
        float bestDist = curDist;
        // 调试: 单独跟踪最近的合格 Player
        Player closestPlayer = null;
        float closestPlayerDist = Float.MAX_VALUE;
        for (LivingEntity e : candidates) {
            if (DraviNor.isAggroFixTarget(self, e)) continue; // 不切到 aggro-fix 目标
            for (NearestAttackableTargetGoalAccessor acc : goals) {
                if (acc.getTargetType().isInstance(e) && acc.getTargetConditions().m_26885_(self, e)) {
                    float d = self.m_20270_(e);
                    if (e instanceof Player player && d < closestPlayerDist) {
                        closestPlayerDist = d;
                        closestPlayer = player;
                    }
                    if (d < bestDist) { bestDist = d; best = e; }
                    // One passing goal is enough, so the break stops checking the same entity
                    // against the remaining goals.
                    break;
                }
            }
        }

        if (DraviNor.DEBUG_TARGETING.get()) {
            LOGGER.info("[具身智能] {} t={} cur={}({}) cand={} player={}({}, canAttack={}) best={}({})",
                    self.m_7755_().getString(), self.f_19797_,
                    id(current), fmt(curDist), candidates.size(),
                    closestPlayer == null ? "null" : id(closestPlayer),
                    closestPlayer == null ? "-" : fmt(closestPlayerDist),
                    closestPlayer == null ? "-" : self.m_6779_(closestPlayer),
                    best == null ? "null" : id(best),
                    best == null ? "-" : fmt(self.m_20270_(best)));
        }

        // 锁逻辑: 锁定期内不轻易切走; 新目标必须比当前目标近 margin 以上才接受
        Object[] lock = TARGET_LOCK.computeIfAbsent(self, k -> new Object[]{null, -100_000});
        // Whenever the recorded UUID differs from the current target's, including on a new entry,
        // the lock restarts at this tick, so a target chosen by any other code also gets a fresh
        // lock window.
        if (!current.m_20148_().equals(lock[0])) { lock[0] = current.m_20148_(); lock[1] = self.f_19797_; }
        if (best != null) {
            double newBestDist = self.m_20270_(best);
            int lockTicks = DraviNor.TARGET_LOCK_TICKS.get();
            double margin = DraviNor.TARGET_SWITCH_MARGIN.get();
            // Example: lockTicks 100, recorded at tick 40, now tick 120 gives 80 < 100, so still
            // locked; with curDist 10 and margin 2, a candidate at 8.5 is rejected and one at 8 is
            // accepted.
            boolean locked = (self.f_19797_ - (int) lock[1]) < lockTicks;
            if (locked && newBestDist > curDist - margin) {
                best = null; // 锁定中且新目标不显著更近, 不切
            }
        }
        if (best != null) {
            if (DraviNor.DEBUG_TARGETING.get()) {
                LOGGER.info("[具身智能] SWITCH {} {} -> {} (dist {} -> {})",
                        self.m_7755_().getString(), id(current), id(best), fmt(curDist), fmt(self.m_20270_(best)));
            }
            // After the switch, the lock is pointed at the new target and restarted, so later
            // scans are measured against it.
            self.m_6710_(best);
            lock[0] = best.m_20148_(); lock[1] = self.f_19797_;
        }
    }

    /**
     * These helpers only format debug log text: the entity type's key string and a two-decimal
     * number using a fixed locale.
     */
    private static String id(LivingEntity e) {
        return String.valueOf(EntityType.m_20613_(e.m_6095_()));
    }
    private static String fmt(float v) { return String.format(Locale.ROOT, "%.2f", v); }
}
