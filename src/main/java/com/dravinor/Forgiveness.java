/*
 * Softens fights between mobs of the same type. onHurt rolls the configured chance when a listed
 * mob is hurt by a living attacker of its own type. On success it drops that attacker as target,
 * clears the hurt-by records and stores a deadline in FORGIVE_UNTIL equal to the mob's own tick
 * count plus 60. onChangeTarget later reads that shared map: it cancels any same-type retarget
 * before the deadline and removes the entry once the deadline has passed. The damage itself is
 * never cancelled.
 */
package com.dravinor;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 同种宽恕：减少同种生物之间的互相仇恨。
 *
 * <ul>
 *   <li>受伤判定走 {@link LivingHurtEvent}：同种生物互伤时有 {@code forgiveness-chance} 概率
 *       判定“宽恕”，清除对攻击者的仇恨与受击记录（伤害本身不取消）。{@code chance<=0} 关闭宽恕。</li>
 *   <li>被宽恕的生物 {@code FORGIVE_WINDOW} tick 内拒绝对同种仇恨：由
 *       {@link LivingChangeTargetEvent} 拦截——新目标与自身同种且仍在宽恕窗内 → 取消。</li>
 * </ul>
 */
public final class Forgiveness {
    private Forgiveness() {}

    /** 被宽恕后拒绝同种仇恨的 tick 窗口（约 3 秒）。 */
    private static final int FORGIVE_WINDOW = 60;

    /** 生物 → 宽恕窗截止时的自身 tickCount（WeakHashMap：实体卸载后自动清） */
    private static final Map<Mob, Integer> FORGIVE_UNTIL = new WeakHashMap<>();

    // ==================== 宽恕判定 ====================

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim instanceof Mob mob)) return;
        if (!DraviNor.isForgivenessEntity(mob)) return;
        Entity source = event.getSource().m_7639_();
        if (!(source instanceof LivingEntity attacker)) return;
        if (attacker == mob) return;
        if (mob.m_6095_() != attacker.m_6095_()) return; // 异种不宽恕

        double chance = DraviNor.FORGIVENESS_CHANCE.get();
        if (chance <= 0.0) return; // 关宽恕
        // Forgiveness proceeds only when the roll falls below chance, so with 0.25 rolls from 0.0
        // up to just under 0.25 forgive.
        if (mob.m_217043_().m_188500_() >= chance) return; // 本次未触发

        // 宽恕：清除对攻击者的仇恨与受击记录，并开启宽恕窗
        if (mob.m_5448_() == attacker) mob.m_6710_(null);
        mob.m_6703_(null);
        mob.m_6598_(null);
        // This overwrites any earlier deadline, so forgiving again restarts the window. At tick
        // count 500 the stored value becomes 560.
        FORGIVE_UNTIL.put(mob, mob.f_19797_ + FORGIVE_WINDOW);
    }

    // ==================== 拒绝同种仇恨 ====================

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        LivingEntity newTarget = event.getNewTarget();
        // Clearing the target or targeting itself never needs blocking, and skipping null keeps
        // the type comparison below from dereferencing it.
        if (newTarget == null || newTarget == mob) return;
        Integer until = FORGIVE_UNTIL.get(mob);
        if (until == null) return;
        // Expired entries are removed lazily, only when the mob tries to retarget. With a deadline
        // of 560, tick count 560 already counts as outside the window.
        if (mob.f_19797_ >= until) {
            FORGIVE_UNTIL.remove(mob);
            return; // 宽恕窗已过
        }
        // 宽恕窗内：拒绝与自身同种的仇恨
        if (mob.m_6095_() == newTarget.m_6095_()) {
            event.setCanceled(true);
        }
    }
}
