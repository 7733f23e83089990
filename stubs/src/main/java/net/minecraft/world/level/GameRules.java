// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<BooleanValue> f_46132_ = new Key<>("mobGriefing");

    /**
     * Only mobGriefing is known, so any other key reads false. Vanilla holds every registered rule
     * with its default.
     */
    private final Map<String, Boolean> values = new HashMap<>(Map.of("mobGriefing", true));

    public boolean m_46207_(Key<BooleanValue> key) { return values.getOrDefault(key.name, false); }
    public void set(String name, boolean value) { values.put(name, value); }
    public boolean has(String name) { return values.containsKey(name); }

    public static final class Key<T> {
        final String name;

        Key(String name) { this.name = name; }
    }

    public static class BooleanValue {
    }
}
