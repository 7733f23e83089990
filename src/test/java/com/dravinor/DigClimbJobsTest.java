package com.dravinor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** Jobs 12-15: digging, dig-aware paths, wall climbing, climb edges and deep falls, driven through the console. */
class DigClimbJobsTest {
    private static List<String> repeat(int n, String... lines) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.addAll(List.of(lines));
        return out;
    }

    /** Job 12: a pen of stone (too hard) with a sand gap (blacklisted) holds the zombie; a dirt gap is dug through. */
    @Test
    void digsThroughDirtButNotBlacklistedOrTooHardBlocks() throws Exception {
        List<String> lines = new ArrayList<>(List.of("player Steve 0 64 0", "summon zombie 9 64 0", "tick 10",
                "fill -3 64 -3 3 66 3 bedrock", "fill -2 64 -2 2 66 2 air", "fill 3 64 -2 3 66 2 stone",
                "fill 3 64 0 3 66 0 sand", "tick 160", "entity 2", "fill 3 64 0 3 66 0 dirt"));
        lines.addAll(repeat(4, "tick 3", "entity 2"));
        lines.add("/ei why");
        lines.addAll(repeat(8, "tick 3", "entity 2"));
        lines.addAll(List.of("tick 200", "block 3 64 0", "block 3 65 0", "block 3 66 0", "block 3 64 1",
                "entity Steve"));
        String out = Console.run("diggingBlacklist = [\"minecraft:sand\"]\ndiggingMaxHardness = 1.0\nclimbEntities = []\n",
                lines.toArray(String[]::new));
        String before = out.substring(0, out.indexOf("> fill 3 64 0 3 66 0 dirt"));
        assertFalse(before.contains("[crack]"), before);
        assertTrue(before.contains("Entity 2 minecraft:zombie at 4.30 64.00"), before);

        assertTrue(out.contains("[crack] 3, 64, 0 stage 5"), out);
        assertTrue(out.contains("[sound] minecraft:block.gravel.hit blocks at (3.5, 64.5, 0.5)"), out);
        assertTrue(out.contains("break minecraft:dirt at 3, 64, 0"), out);
        assertTrue(out.contains("Block at 3, 64, 0: minecraft:air"), out);
        assertTrue(out.contains("Block at 3, 65, 0: minecraft:air"), out);
        assertTrue(out.contains("Block at 3, 64, 1: minecraft:stone"), out);
        assertFalse(out.contains("[crack] 3, 64, 1") || out.contains("[crack] 3, 64, -1"), out);
        // while the feet block cracks the zombie stays put and looks down at it (pitch well below the player's eyes)
        String digging = out.substring(out.indexOf("[crack] 3, 64, 0 stage 1"), out.indexOf("[crack] 3, 64, 0 stage 9"));
        List<double[]> still = Console.entityRows(digging, 2);
        assertTrue(still.size() >= 2, digging);
        for (double[] r : still) {
            assertEquals(still.get(0)[0], r[0], 1e-9, digging);
            assertEquals(still.get(0)[2], r[2], 1e-9, digging);
            assertTrue(r[5] > 30, "pitch " + r[5] + "\n" + digging);
        }
        assertTrue(out.contains("- 挖掘承诺: pos=3, 6"), out);
        assertTrue(out.contains("[hurt] Steve (1) by mob"), out);
    }

    /** Job 13: diggers' paths run through soft (BREACH) and harder (DANGER_OTHER) walls, never through obsidian or for non-diggers. */
    @Test
    void digPathsRunThroughDirtAndIronButAroundObsidianAndForNonDiggers() throws Exception {
        List<String> lines = new ArrayList<>();
        String[][] setups = { {"Steve", "0", "dirt", "zombie"}, {"Alex", "100", "iron_block", "zombie"},
                {"Bob", "200", "obsidian", "zombie"}, {"Cat", "300", "dirt", "husk"} };
        for (String[] s : setups) {
            int z = Integer.parseInt(s[1]);
            lines.add("player " + s[0] + " 0 64 " + z);
            lines.add("fill 4 64 " + (z - 14) + " 4 66 " + (z + 14) + " " + s[2]);
            lines.add("summon " + s[3] + " 8 64 " + z);
        }
        lines.add("tick 2");
        for (int i = 0; i < 4; i++) lines.add("damage " + (2 * i + 2) + " 1 by " + setups[i][0]);
        lines.addAll(List.of("tick 3", "/ei status", "tick 100", "entity 2", "entity 4", "entity 6", "entity 8"));
        String out = Console.run("diggingEntities = [\"minecraft:zombie\"]\nclimbEntities = []\n", lines.toArray(String[]::new));
        assertTrue(Pattern.compile("target=Steve dist=\\S+ dy=0.0 path=ok").matcher(out).find(), out);
        for (int id : new int[] {2, 4}) {
            double[] through = Console.entityRows(out, id).get(0);
            assertTrue(through[0] > 4.9 && Math.abs(through[2] - (id == 2 ? 0.5 : 100.5)) < 0.5, out);
        }
        // there they dig (the cheapest block in reach, which may be the floor under the wall)
        assertTrue(out.contains("[crack] "), out);
        assertTrue(Math.abs(Console.entityRows(out, 6).get(0)[2] - 200) > 4, out);
        assertTrue(Math.abs(Console.entityRows(out, 8).get(0)[2] - 300) > 4, out);
    }

    /** Job 14: a digger (DiggingNavigation) and a non-digger climber (WallClimberNavigation) go up a 4-high bedrock wall;
     *  the husk gets over a 1-high step on its way, starts up the wall from flat ground (Steve's block is beyond jump
     *  reach) and, airborne at the top row, gets over onto Steve's level. */
    @Test
    void climbersGoUpBedrockWallAtConfiguredSpeedWithStepSounds() throws Exception {
        List<String> lines = new ArrayList<>(List.of("player Steve 4.5 68 0.5", "fill 3 64 -3 5 67 3 bedrock",
                "fill 0 64 -3 0 64 3 stone", "summon zombie 10 64 0", "summon husk -3 64 0", "tick 2",
                "damage 2 1 by Steve", "damage 3 1 by Steve", "tick 1", "/ei status"));
        lines.addAll(repeat(100, "tick 1", "entity 2", "entity 3"));
        String out = Console.run("climbChance = 1.0\nclimbUpSpeed = 0.25\ndiggingEntities = [\"minecraft:zombie\"]\n"
                + "climbEntities = [\"minecraft:zombie\", \"minecraft:husk\"]\n", lines.toArray(String[]::new));
        // without climb edges A* finds no way up
        assertTrue(out.contains("dy=4.0 path=partial"), out);
        List<double[]> z = Console.entityRows(out, 2);
        int steady = 0;
        for (int i = 1; i < z.size(); i++) {
            double dy = z.get(i)[1] - z.get(i - 1)[1];
            // 0.25 scaled by health 19/20, less gravity and drag, is 0.158 a tick (vanilla's 0.2 would give 0.118)
            if (z.get(i)[0] > 6.29 && Math.abs(dy - 0.158) < 0.01) steady++;
        }
        assertTrue(steady >= 10, out);
        assertTrue(z.get(z.size() - 1)[1] >= 68.0, out);
        assertTrue(out.contains("[sound] minecraft:block.stone.step neutral"), out);
        List<double[]> h = Console.entityRows(out, 3);
        // the husk climbs by vanilla's WallClimberNavigation pressing toward the target's block
        assertTrue(h.stream().anyMatch(r -> r[0] > 2.69 && r[1] > 66.5), out);
        assertEquals(68.0, h.get(h.size() - 1)[1], 1e-9, out);
        assertTrue(out.contains("[hurt] Steve (1) by mob"), out);
    }

    /** Job 15: climbPathfinding gives a full path up the wall, followed onto the top; diggers' paths drop 6 blocks where
     *  a hurt husk's may not. */
    @Test
    void climbEdgesReachTheTopAndDiggersFallFurther() throws Exception {
        String out = Console.run("climbChance = 1.0\nclimbPathfinding = true\ndiggingEntities = [\"minecraft:zombie\"]\n"
                        + "climbEntities = [\"minecraft:zombie\"]\n",
                "player Steve 3 68 0", "fill 3 64 -3 3 67 3 bedrock", "summon zombie 8 64 0", "tick 2",
                "damage 2 1 by Steve", "tick 2", "/ei status", "tick 120", "entity 2",
                "player Alex 100 64 0", "fill 90 64 -2 94 69 2 stone", "summon zombie 92 70 0", "summon husk 92 70 1",
                "tick 2", "damage 4 10 by Alex", "damage 5 10 by Alex", "tick 100", "entity 4", "entity 5");
        assertTrue(out.contains("dy=4.0 path=ok"), out);
        // the path advances while the zombie is up the wall: it gets on top and keeps hitting Steve
        assertEquals(68.0, Console.entityRows(out, 2).get(0)[1], 1e-9, out);
        assertTrue(out.contains("[hurt] Steve (1) by mob for 3.0, health 14.0"), out);
        // at half health vanilla allows a 3-block drop; the digger's 12 takes it down to Alex
        double[] digger = Console.entityRows(out, 4).get(0), husk = Console.entityRows(out, 5).get(0);
        assertEquals(64.0, digger[1], 1e-9, out);
        assertTrue(out.contains("[hurt] Alex (3) by mob for 3.0"), out);
        assertEquals(70.0, husk[1], 1e-9, out);
    }
}
