/*
 * Keeps a static table of flow fields, one per player UUID, built only for players with enough
 * digging mobs targeting them. tick is called per level and drops or rebuilds that level's fields.
 * nextStep and cost look up the field of a mob's player target so DiggingNavigation can follow it,
 * and costAt searches every field for a position.
 */
package com.dravinor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FlowFieldManager {

    /**
     * At most four players, ranked by digger count, can get a new or rebuilt field per tick of a
     * level.
     */
    private static final int MAX_FIELDS = 4;
    private static final int RADIUS_Y = 10;
    private static final Logger LOGGER = LogManager.getLogger("embodied_intelligence");
    // One field per targeted player.
    private static final Map<UUID, Entry> FIELDS = new HashMap<>();

    /**
     * Stores the level with each field so that tick removes and rebuilds only that level's fields.
     */
    private static final class Entry {
        final FlowField field;
        final int mobCount;
        final Level level;

        Entry(FlowField field, int mobCount, Level level) {
            this.field = field;
            this.mobCount = mobCount;
            this.level = level;
        }
    }

    private FlowFieldManager() {}

    /**
     * Runs only on a ServerLevel, and only on ticks divisible by the interval. The config values
     * are clamped to an interval of at least 1, at least 2 mobs and a radius of at least 8.
     */
    public static void tick(Level level) {
        if (!(level instanceof ServerLevel)) return;
        if (!DraviNor.FLOW_FIELD_ENABLED.get()) return;
        long interval = Math.max(1, DraviNor.FLOW_FIELD_INTERVAL.get());
        if (level.m_46467_() % interval != 0) return;
        int minMobs = Math.max(2, DraviNor.FLOW_FIELD_MIN_MOBS.get());
        int radiusXZ = Math.max(8, DraviNor.FLOW_FIELD_RADIUS.get());

        Map<UUID, Integer> counts = new HashMap<>();
        Map<UUID, Player> holders = new HashMap<>();
        for (Player p : level.m_6907_()) {
            if (!p.m_6084_()) continue;
            // Counts live diggers within 48 blocks of the player's box whose m_5448_ is that
            // player.
            List<Mob> mobs = level.m_6443_(Mob.class, p.m_20191_().m_82400_(48),
                    m -> m.m_6084_() && DraviNor.isDigger(m) && m.m_5448_() == p);
            if (mobs.size() >= minMobs) {
                counts.put(p.m_20148_(), mobs.size());
                holders.put(p.m_20148_(), p);
            }
        }
        // Fields of this level whose player no longer draws enough diggers here are dropped;
        // other levels' fields are left to their own ticks. Players ranked below MAX_FIELDS keep
        // any field they have, but it is not rebuilt.
        FIELDS.entrySet().removeIf(e -> e.getValue().level == level && !counts.containsKey(e.getKey()));

        // Orders players by digger count, highest first, so the four most crowded players get
        // fields.
        counts.entrySet().stream()
                .sorted((a, b) -> Integer.compare(b.getValue(), a.getValue()))
                .limit(MAX_FIELDS)
                .forEach(en -> {
                    Player p = holders.get(en.getKey());
                    if (p == null) return;
                    Entry e = FIELDS.get(en.getKey());
                    // A field is rebuilt only when it is new, was built in another level, or
                    // m_123331_ between its center and the player exceeds 16. Until then, block
                    // changes since builtTick are not reflected.
                    if (e == null || e.level != level || e.field.center().m_123331_(p.m_20183_()) > 16) {
                        FlowField f = FlowField.build(level, p.m_20183_(), radiusXZ, RADIUS_Y, level.m_46467_());
                        FIELDS.put(en.getKey(), new Entry(f, en.getValue(), level));
                        if (DraviNor.DEBUG_DIGGING.get()) {
                            LOGGER.info("[具身智能] FLOW FIELD for {} mobs={} center={}",
                                    p.m_7755_().getString(), en.getValue(), p.m_20183_());
                        }
                    }
                });
    }

    /**
     * Returns null when fields are disabled, the mob's target is not a player, or that player has
     * no field.
     */
    public static BlockPos nextStep(Mob mob) {
        if (!DraviNor.FLOW_FIELD_ENABLED.get()) return null;
        if (!(mob.m_5448_() instanceof Player)) return null;
        Entry e = FIELDS.get(mob.m_5448_().m_20148_());
        if (e == null) return null;
        return e.field.nextStep(mob.m_20183_());
    }

    /**
     * Returns the cost from the first field that reaches p in HashMap iteration order, or −1 when
     * none does. Which field answers is not fixed when fields overlap.
     */
    public static int costAt(BlockPos p) {
        if (!DraviNor.FLOW_FIELD_ENABLED.get()) return -1;
        for (Entry e : FIELDS.values()) {
            if (e != null && e.field != null && e.field.reachable(p)) {
                int c = e.field.cost(p);
                if (c != FlowField.UNREACHABLE) return c;
            }
        }
        return -1;
    }

    /**
     * Returns −1 rather than UNREACHABLE, so DiggingNavigation can test fieldCost >= 0.
     */
    public static int cost(Mob mob) {
        if (!DraviNor.FLOW_FIELD_ENABLED.get()) return -1;
        if (!(mob.m_5448_() instanceof Player)) return -1;
        Entry e = FIELDS.get(mob.m_5448_().m_20148_());
        if (e == null) return -1;
        int c = e.field.cost(mob.m_20183_());
        return c == FlowField.UNREACHABLE ? -1 : c;
    }
}
