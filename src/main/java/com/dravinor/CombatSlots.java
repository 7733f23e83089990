package com.dravinor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Shared combat slots: mobs converging on one target compete for a small pool of attack
 * slots. A mob that releases its slot must wait a cooldown before requesting one again.
 * Slots are kept in a WeakHashMap keyed by the target.
 */
public final class CombatSlots {

    public static final int MOB_LIMIT = 3;
    /** Mobs allowed to hold an attack slot on one target at once. */
    public static final int ATTACK_LIMIT = 1;
    /** Ticks a released mob must wait before requesting a slot again. */
    public static final int COOLING_TICKS = 60;
    public static final int MAX_CHASE_TIME = 100;

    private CombatSlots() {}

    private static final Map<LivingEntity, Slots> MANAGERS = new WeakHashMap<>();

    public static final class Slots {
        public final Set<Mob> attackers = new HashSet<>();
        public final Map<Mob, Long> cooling = new HashMap<>();
    }

    public static Slots get(LivingEntity target) {
        return MANAGERS.computeIfAbsent(target, k -> new Slots());
    }

    /**
     * Can {@code mob} hold a slot toward {@code target} this tick? Refused while the mob is
     * inside its cooldown, or while the target's set is full. Already-holding mobs keep
     * their slot.
     */
    public static boolean requestSlot(LivingEntity target, Mob mob) {
        Slots s = get(target);
        // Dead holders and cooling mobs are pruned on each request, so a killed attacker frees its
        // slot without a release and no dead mob stays behind.
        s.attackers.removeIf(m -> !m.m_6084_());
        s.cooling.keySet().removeIf(m -> !m.m_6084_());
        Long cool = s.cooling.get(mob);
        // Example: released at tick 1000, the mob is refused through tick 1059 and may ask again
        // from tick 1060.
        if (cool != null && mob.f_19853_.m_46467_() - cool < COOLING_TICKS) return false;
        s.cooling.remove(mob);
        // Checked before the limit, so a holder keeps its slot even when the set is full.
        if (s.attackers.contains(mob)) return true;
        if (s.attackers.size() >= ATTACK_LIMIT) return false;
        s.attackers.add(mob);
        return true;
    }

    /** Release a held slot and start the cooling timer. */
    public static void release(LivingEntity target, Mob mob) {
        Slots s = get(target);
        // Only a mob that actually held a slot starts cooling. Releasing without a slot has no
        // effect.
        if (s.attackers.remove(mob)) s.cooling.put(mob, mob.f_19853_.m_46467_());
    }
}
