package com.dravinor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** Jobs 28-32 and issue 7: who a mob takes as its target, driven through the server console. */
class TargetingJobsTest {
    /** The target shown by each `entity <id>` reply, in order ("none" or an id). */
    static String targets(String out, int id) {
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("Entity " + id + " \\S+ at .* target (\\S+)").matcher(out);
        while (m.find()) sb.append(sb.length() == 0 ? "" : ",").append(m.group(1));
        return sb.toString();
    }

    @Test
    void hostilityRuleStopsThePreyUntilTheRuleIsRemoved() throws Exception {
        String before, after;
        try (Console c = Console.start("hostilityRules = [\"minecraft:iron_golem;minecraft:zombie\", \"iron_golem;zombei\"]\n"
                + "diggingEntities = []\nclimbEntities = []\n", false)) {
            for (String l : new String[] {"player Steve 0.5 64 60.5", "summon zombie 0.5 64 0.5", "summon iron_golem 8.5 64 0.5",
                    "tick 1", "damage 2 1 by 3", "tick 20", "entity 2", "entity 3", "tp Steve 0.5 64 -2.5"}) c.send(l);
            for (int i = 0; i < 8; i++) { c.send("tick 10"); c.send("entity 2"); }
            c.send("block 0 200 0");
            before = c.await("Block at 0, 200, 0");
            // the user drops the rule (keeping only the unknown one) while the server runs
            Files.writeString(c.dir.resolve("config/embodied_intelligence-common.toml"),
                    "hostilityRules = [\"iron_golem;zombei\"]\ndiggingEntities = []\nclimbEntities = []\n");
            for (String l : new String[] {"tp Steve 0.5 64 90.5", "summon zombie 0.5 64 4.5", "tick 60"}) c.send(l);
            after = c.stop().substring(before.length());
        }
        // the golem goes for the zombie and hits it; the zombie, also hurt by it through the console, never takes it
        assertTrue(targets(before, 3).startsWith("2"), before);
        assertTrue(before.contains("[hurt] Zombie (2) by mob for 15.0"), before);
        String zombie = targets(before, 2);
        assertTrue(zombie.startsWith("none,1") && !zombie.contains("3"), zombie);
        assertFalse(before.contains("[hurt] Iron Golem"), before);
        // an unknown ID in a rule is only reported, at start and at reload
        assertTrue(before.contains("hostilityRules 含不存在的生物 ID: [iron_golem;zombei]"), before);
        assertTrue(after.contains("hostilityRules 含不存在的生物 ID: [iron_golem;zombei]"), after);
        // without the rule the zombies fight back
        assertTrue(after.contains("[hurt] Iron Golem (3) by mob"), after);
        // no debug option is on: no decision lines
        assertFalse((before + after).contains("[具身智能] STATE") || (before + after).contains("SWITCH"));
    }

    @Test
    void smartSwitchingTakesNearerTargetsPastLockAndMarginButKeepsAggroFixTargets() throws Exception {
        String out = Console.run("debugTargeting = true\ntargetLockTicks = 40\ndiggingEntities = []\nclimbEntities = []\n",
                "player Steve 20.5 64 0.5", "player Alex -40.5 64 0.5", "summon zombie 0.5 64 0.5", "tick 20", "entity 3",
                // Alex on the same line, 1 block nearer than Steve: within the margin, so only after the lock
                "tp 3 0.5 64 0.5", "tp Alex 19.5 64 0.5", "tick 24", "entity 3", "tick 20", "entity 3",
                // Steve 3 blocks away: far more than the margin nearer, so it wins inside the new lock
                "tp 3 0.5 64 0.5", "tp Steve 3.5 64 0.5", "tick 8", "entity 3",
                // Steve marked as an aggro-fix target by another mod: kept, though Alex comes right up
                "data 3 Hatred Steve", "tp Steve 8.5 64 0.5", "tp 3 0.5 64 0.5", "tp Alex 0.5 64 1.5", "tick 16", "entity 3");
        assertEquals("1,1,2,1,1", targets(out, 3), out);
        assertTrue(out.contains("t=40 cur=minecraft:player(17.83) cand=1 player=minecraft:player(16.83, canAttack=true) best=minecraft:player"), out);
        assertEquals(2, out.split("SWITCH Zombie minecraft:player -> minecraft:player").length - 1, out);
        assertTrue(out.contains("(dist 18.20 -> 2.20)"), out);
        // the scan stops at once for an aggro-fix target
        assertFalse(out.contains(" t=80 "), out);
    }

    @Test
    void healthPriorityPicksTheWeakerOfCloseCandidatesButMeleeRangeFirst() throws Exception {
        String out = Console.run("diggingEntities = []\nclimbEntities = []\n",
                "player Steve 4.5 64 0.5", "summon villager 0.5 64 6.0", "damage 2 15", "summon zombie 0.5 64 0.5",
                "player Alex 202.5 64 0.5", "summon villager 196.5 64 0.5", "damage 5 15", "summon zombie 200.5 64 0.5",
                "tick 30", "entity 3", "entity 6");
        // Steve is 1.5 nearer, but within 2 blocks the hurt villager wins
        assertTrue(targets(out, 3).equals("2"), out);
        // within 3 blocks comes first: Alex at 2, not the hurt villager at 4
        assertTrue(targets(out, 6).equals("4"), out);
    }

    @Test
    void healthPriorityOnlyForSmartTargeters() throws Exception {
        // Alex, hurt and half a block farther than Steve, is no pick when zombies do not target smartly
        for (String cfg : new String[] {"smartTargeting = false\n", "targetingEntities = [\"husk\"]\n"}) {
            String out = Console.run(cfg + "diggingEntities = []\nclimbEntities = []\n", "player Steve 10.5 64 0.5",
                    "player Alex -10.0 64 0.5", "damage Alex 8", "summon zombie 0.5 64 0.5", "tick 20", "entity 3");
            assertEquals("1", targets(out, 3), out);
        }
    }

    @Test
    void preyPassesOverItsPennedHunterForPlayers() throws Exception {
        String out = Console.run("diggingEntities = []\nclimbEntities = []\n", "fill 4 62 -1 6 63 1 air",
                "summon iron_golem 5.5 62 0.5", "player Steve -11.5 64 0.5", "summon zombie 0.5 64 0.5", "tick 20", "entity 3",
                // Alex 8 blocks away: nearer than Steve, farther than the golem in its pit
                "tp 3 0.5 64 0.5", "player Alex 0.5 64 8.5", "tick 8", "entity 3", "entity 1");
        assertEquals("2,4", targets(out, 3), out);
        assertEquals("3", targets(out, 1), out);
    }

    @Test
    void creativePlayersAreTargetsUntilTheOptionIsTurnedOff() throws Exception {
        String before, after;
        try (Console c = Console.start("diggingEntities = []\nclimbEntities = []\n", false)) {
            for (String l : new String[] {"player Steve 0.5 64 0.5 creative", "summon zombie 10.5 64 0.5", "tick 20", "entity 2",
                    "block 0 200 0"}) c.send(l);
            before = c.await("Block at 0, 200, 0");
            Files.writeString(c.dir.resolve("config/embodied_intelligence-common.toml"), "targetCreativePlayers = false\n");
            for (String l : new String[] {"tick 2", "entity 2", "summon zombie -9.5 64 0.5", "tick 40", "entity 2", "entity 3"}) c.send(l);
            after = c.stop().substring(before.length());
        }
        assertEquals("1", targets(before, 2), before);
        assertEquals("none,none", targets(after, 2), after);
        assertEquals("none", targets(after, 3), after);
    }

    @Test
    void forgivenessRefusesSameKindRetaliationOnlyForListedMobs() throws Exception {
        String out = Console.run("forgivenessChance = 1.0\nforgivenessEntities = [\"minecraft:husk\"]\ndiggingEntities = []\nclimbEntities = []\n",
                "summon husk 0.5 64 0.5", "summon husk 2.5 64 0.5", "summon zombie 40.5 64 0.5", "summon zombie 42.5 64 0.5",
                "tick 1", "damage 1 2 by 2", "damage 3 2 by 4", "tick 10", "entity 1", "entity 3",
                "damage 1 2 by 2", "tick 10", "entity 1");
        assertEquals("none,none", targets(out, 1), out);
        assertEquals("4", targets(out, 3), out);
    }
}
