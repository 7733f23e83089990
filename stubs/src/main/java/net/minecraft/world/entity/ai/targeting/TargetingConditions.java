// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    private double range = -1;
    private boolean checkLineOfSight = true;
    private Predicate<LivingEntity> selector;

    public static TargetingConditions m_148352_() { return new TargetingConditions(); }

    public TargetingConditions m_26883_(double r) { range = r; return this; }
    public TargetingConditions m_26888_(Predicate<LivingEntity> s) { selector = s; return this; }
    public TargetingConditions m_148355_() { checkLineOfSight = false; return this; }

    /** test(attacker, target): alive and seeable, allowed by the selector and the attacker, in range and in sight. */
    public boolean m_26885_(LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.m_142065_()) return false;
        if (selector != null && !selector.test(target)) return false;
        if (attacker == null) return true;
        if (!attacker.m_6779_(target)) return false;
        if (range > 0 && attacker.m_20280_(target) > range * range) return false;
        return !checkLineOfSight || !(attacker instanceof Mob mob) || mob.m_21574_().m_148306_(target);
    }
}
