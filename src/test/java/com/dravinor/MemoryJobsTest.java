package com.dravinor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/**
 * Jobs 16 and 17 (with issue 8): a zombie sees Steve, Steve is walled in by bedrock until the zombie loses him,
 * then leaves for a hidden box; later the pen is opened. A mob that still remembers walks into the pen.
 */
class MemoryJobsTest {
    private static final String[] SCENE = {
            "player Steve 0 64 0", "summon zombie 9 64 0", "tick 10",
            "fill -2 64 -2 2 66 2 bedrock", "fill -1 64 -1 1 66 1 air",
            "fill -2 64 23 2 67 27 bedrock", "fill -1 64 24 1 66 26 air",
            "tick 90", "/ei why", "tp Steve 0 64 25",
            "gamerule mobGriefing false", "tick 1", "gamerule mobGriefing true", "tick 1", "/ei why",
            "tick 80", "fill 2 64 0 2 65 0 air", "tick 150", "entity 2", "/ei why" };

    /** Whether the zombie ended inside the pen, at the remembered spot. */
    private static boolean walkedIn(String out) {
        Matcher m = Pattern.compile("Entity 2 minecraft:zombie at (\\S+) \\S+ (\\S+)").matcher(out);
        assertTrue(m.find(), out);
        return Math.abs(Double.parseDouble(m.group(1))) < 1.8 && Math.abs(Double.parseDouble(m.group(2))) < 1.8;
    }

    private static String run(String config) throws Exception {
        return Console.run("climbEntities = []\ndiggingMaxHardness = 1.0\n" + config, SCENE);
    }

    /** Job 16: the digger's memory survives a rebuild of its dig state from persistent data, leads it in, and is dropped there. */
    @Test
    void diggerWalksToPersistedLastSeenSpotAndDropsIt() throws Exception {
        String out = run("");
        int lost = out.indexOf("- 目标=无");
        assertTrue(lost > 0 && out.indexOf("- 记忆: has=true src=t:", lost) > 0, out);
        assertTrue(out.contains("age=29t pos=(0.0,64.0,0.0)"), out);
        // mobGriefing off drops the dig state; the new one reads the point back, its age restarting
        String rebuilt = out.substring(out.indexOf("> gamerule mobGriefing true"));
        assertTrue(rebuilt.contains("has=true src=t:") && rebuilt.contains("age=1t pos=(0.0,64.0,0.0)"), out);
        assertTrue(walkedIn(out), out);
        String end = out.substring(out.lastIndexOf("> /ei why"));
        assertTrue(end.contains("has=false"), out);
    }

    /** Job 16: expired memory (diggingMemoryTicks) is given up and the opened pen no longer draws the digger. */
    @Test
    void diggerMemoryExpires() throws Exception {
        String out = run("diggingMemoryTicks = 60\n");
        assertTrue(!walkedIn(out), out);
        String end = out.substring(out.lastIndexOf("> /ei why"));
        assertTrue(end.contains("has=false") && end.contains("放弃记录: 0, 64, 0"), out);
    }

    /** Job 16: with diggingMemoryTicks 0 memory is dropped at once, and no trail point on the stack is restored either. */
    @Test
    void zeroMemoryLimitRestoresNoStackPoint() throws Exception {
        String out = Console.run("climbEntities = []\ndiggingMaxHardness = 1.0\ndiggingMemoryTicks = 0\ndebugDigging = true\n",
                "player Steve 0 64 0", "summon zombie 9 64 0", "tick 10", "tp Steve 0 64 -10", "tick 5",
                "fill -2 64 -12 2 66 -8 bedrock", "fill -1 64 -11 1 66 -9 air", "tick 100");
        assertTrue(out.contains("MEM PUSH Zombie trail=true stack=1") && out.contains("MEM EXPIRE Zombie age=1 stack=1"), out);
        assertFalse(out.contains("MEM RESTORE"), out);
    }

    /** Job 17 / issue 8: a memory-only zombie keeps its point for targetMemoryTicks, whatever diggingMemoryTicks says. */
    @Test
    void memoryOnlyMobFollowsTargetMemoryTicks() throws Exception {
        String mem = "diggingEntities = [\"minecraft:husk\"]\nmemoryEntities = [\"minecraft:zombie\"]\n";
        String kept = run(mem + "targetMemoryTicks = 400\ndiggingMemoryTicks = 20\n");
        // no digger near: /ei why says so, the zombie still walks in on its memory
        assertTrue(kept.contains("32 格内没有挖掘怪"), kept);
        assertTrue(walkedIn(kept), kept);
        String dropped = run(mem + "targetMemoryTicks = 60\ndiggingMemoryTicks = 12000\n");
        assertTrue(!walkedIn(dropped), dropped);
    }
}
