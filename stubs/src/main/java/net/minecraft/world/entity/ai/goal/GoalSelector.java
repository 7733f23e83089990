// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Goals by priority: a goal starts when it can and no running goal of equal or better priority holds one of its flags. */
public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();

    public void m_25352_(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); }

    public void m_25363_(Goal goal) {
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (w.m_26015_() == goal) {
                if (w.running) { w.running = false; goal.m_8041_(); }
                goals.remove(w);
            }
        }
    }

    public Set<WrappedGoal> m_148105_() { return goals; }

    /**
     * Ignores whether a running goal can be interrupted and has no disabled flags. Minecraft's
     * selector lets a strictly better goal take a flag only from an interruptable one.
     */
    public void m_25373_() {
        for (WrappedGoal w : goals) {
            if (w.running && !w.m_26015_().m_8045_()) { w.running = false; w.m_26015_().m_8041_(); }
        }
        List<WrappedGoal> sorted = new ArrayList<>(goals);
        sorted.sort((a, b) -> Integer.compare(a.m_26012_(), b.m_26012_()));
        for (WrappedGoal w : sorted) {
            if (w.running || blocked(w) || !w.m_26015_().m_8036_()) continue;
            for (WrappedGoal o : sorted) {
                if (o.running && o != w && shares(o, w)) { o.running = false; o.m_26015_().m_8041_(); }
            }
            w.running = true;
            w.m_26015_().m_8056_();
        }
        for (WrappedGoal w : sorted) if (w.running) w.m_26015_().m_8037_();
    }

    private boolean blocked(WrappedGoal w) {
        for (WrappedGoal o : goals) {
            if (o.running && o != w && o.m_26012_() <= w.m_26012_() && shares(o, w)) return true;
        }
        return false;
    }

    private static boolean shares(WrappedGoal a, WrappedGoal b) {
        for (Goal.Flag f : a.m_26015_().m_7684_()) if (b.m_26015_().m_7684_().contains(f)) return true;
        return false;
    }
}
