/*
 * Replaces the pick of NearestAttackableTargetGoal's target search for mobs DraviNor marks as
 * smart targeters. After the vanilla search returns a non-null target, the mob's goal selector is
 * scanned for its NearestAttackableTargetGoals. Living entities inside the mob's follow-range box
 * are gathered and checked against those goals' class and conditions. The better() ordering then
 * picks one winner, which is written back into the shadowed field. If no candidate qualifies, the
 * vanilla pick stays.
 */
package com.dravinor.mixin;

import com.dravinor.DraviNor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 挂在 {@link NearestAttackableTargetGoal} 的 {@code findTarget} 尾部：
 * 把怪物身上所有 NearestAttackableTargetGoal 认可的候选（跨目标类型）一并拉进来后再决胜，
 * 结果写回 {@code f_26050_}。
 *
 * <ul>
 *   <li>候选范围 = {@code mob.getAttributeValue(FOLLOW_RANGE)}</li>
 *   <li>候选过滤：任一 goal 的 targetType 匹配且 {@code targetConditions.test(mob, e)} 通过即合格</li>
 *   <li>排序：贴脸（≤3 格）→ 距离（差 ≥2 格）→ 血量低 → 移速低（仅非玩家之间）→ 负面效果多 → 距离</li>
 *   <li>找不到合格候选时保留原目标。</li>
 * </ul>
 */
@Mixin(NearestAttackableTargetGoal.class)
public abstract class MixinNearestAttackableTargetGoal {

    @Shadow private LivingEntity f_26050_;

    @Inject(method = "findTarget", at = @At("RETURN"))
    private void target$healthPriority(CallbackInfo ci) {
        // Returning on a null pick means this hook can only replace a target, never supply one
        // where vanilla found none.
        if (f_26050_ == null) return;
        Mob mob = ((TargetGoalAccessor) this).getMob();
        if (mob == null) return;
        if (!DraviNor.isSmartTargeter(mob)) return;

        // 收集这只怪身上所有 NearestAttackableTargetGoal，保留其 targetType 以供候选过滤
        List<NearestAttackableTargetGoalAccessor> goals = new ArrayList<>();
        for (WrappedGoal wrapped : mob.f_21346_.m_148105_()) {
            Goal g = wrapped.m_26015_();
            if (!(g instanceof NearestAttackableTargetGoal)) continue;
            NearestAttackableTargetGoalAccessor acc = (NearestAttackableTargetGoalAccessor) g;
            if (acc.getTargetType().isInstance(mob)) continue; // 跳过目标类型包含自身的 goal
            goals.add(acc);
        }
        if (goals.isEmpty()) return;

        // 范围用 mob 自己的 follow_range
        double range = mob.m_21133_(Attributes.f_22277_);
        AABB area = mob.m_20191_().m_82400_(range);

        // Dead entities, the mob itself, entities of the mob's own type and types DraviNor says
        // this type holds back from are dropped before any goal check.
        List<LivingEntity> candidates = mob.f_19853_.m_6443_(LivingEntity.class, area,
                e -> e.m_6084_() && e != mob && e.m_6095_() != mob.m_6095_()
                        && !DraviNor.suppressesAttack(mob.m_6095_(), e.m_6095_()));

        LivingEntity best = null;
        for (var e : candidates) {
            if (!isEligible(mob, e, goals)) continue;
            // A linear maximum: an eligible entity replaces best only when better() says it wins,
            // so on a complete tie the earlier entity in query order stays.
            if (best == null || better(mob, e, best)) best = e;
        }

        // 候选里没找到目标就保持原 f_26050_，不要覆盖成 null
        if (best != null) f_26050_ = best;
    }

    private static boolean isEligible(Mob mob, LivingEntity e, List<NearestAttackableTargetGoalAccessor> goals) {
        // 任一 goal 的 targetType 匹配且 targetConditions 测试通过即合格
        for (var g : goals) {
            if (g.getTargetType().isInstance(e)
                    && g.getTargetConditions().m_26885_(mob, e)) return true;
        }
        return false;
    }

    /** A 是否胜过 B：贴脸 → 距离 → 血量 → 移速 → 负面效果数 → 距离。 */
    private static boolean better(Mob mob, LivingEntity a, LivingEntity b) {
        double da = mob.m_20270_(a);
        double db = mob.m_20270_(b);
        // 贴脸（≤3格）的优先
        boolean aMelee = da <= 3.0;
        boolean bMelee = db <= 3.0;
        // Example: a at 2.5 and b at 3.5 returns true for a at once; a at 2.5 and b at 2.9 are
        // both melee and go on to the closeness test below.
        if (aMelee != bMelee) return aMelee;

        // 近距等距 (diff < 2) 时走 tiebreaker，否则直接按距离
        if (Math.abs(da - db) < 2.0) {
            // hp tiebreak
            if (a.m_21223_() != b.m_21223_()) return a.m_21223_() < b.m_21223_();
            // 移速 tiebreak：只对 mob vs mob 启用；任一玩家就跳过
            boolean ap = a instanceof Player, bp = b instanceof Player;
            if (!ap && !bp) {
                double la = a.m_21133_(Attributes.f_22279_);
                double lb = b.m_21133_(Attributes.f_22279_);
                if (la != lb) return la < lb;
            }
            // 负面效果 tiebreak
            if (countHarmful(a) != countHarmful(b)) return countHarmful(a) > countHarmful(b);
            // Falls back to plain closeness when hp, speed and harmful-effect count all tie; equal
            // distances return false, so b keeps its place.
            return da < db;  // 最后近距
        }

        // Example: a at 5 and b at 8 differ by 3, so a wins on distance alone even if b has much
        // lower hp.
        return da < db;
    }

    /** 身上负面效果的个数。 */
    private static int countHarmful(LivingEntity e) {
        // Counts active effect instances whose effect is in the HARMFUL category; better() can
        // call this up to four times per comparison.
        int n = 0;
        for (MobEffectInstance inst : e.m_21220_()) {
            if (inst.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) n++;
        }
        return n;
    }
}
