/*
 * Tests that start a server through Console and check its output. Console.run takes config text
 * and a list of commands and returns the whole output. Console.start opens a session instead:
 * commands are sent one at a time, await or stop returns the output, and files under c.dir can be
 * edited while it runs. The assertions look for expected phrases and count matching lines with
 * count. The first test also checks the written config file against the options that the main
 * source file declares.
 */
package com.dravinor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** Jobs 1 to 11: loading, the config file and its checks, and every /embodiedintelligence subcommand. */
class LoadAndCommandsTest {
    /**
     * Counts lines, not occurrences, so a line holding part twice adds one.
     */
    private static long count(String text, String part) {
        return text.lines().filter(l -> l.contains(part)).count();
    }

    @Test
    void loadWritesEveryOptionWithItsCommentAndAppliesTheMixins() throws Exception {
        try (Console c = Console.start(null, false)) {
            c.send("player Steve 0 64 0");
            c.send("summon zombie 3 64 0");
            c.send("summon embodied_intelligence:thrown_block 0 70 5");
            c.send("tick 40");
            c.send("/ei why");
            String out = c.stop();
            // the default jockey list names an entity of a mod that is not installed
            assertTrue(out.contains("配置 jockeyEntities 含不存在的 ID") && out.contains("crimson_steves_mobs:creesteve"), out);
            assertTrue(out.contains("Summoned entity.thrown_block"), out);
            // the per-mob tick hook gave the zombie a dig state, and it chased and hit the player
            assertTrue(out.contains("状态=CHASE"), out);
            assertTrue(out.contains("[hurt] Steve"), out);

            // Reads the config file that the running server wrote under its own directory.
            String file = Files.readString(c.dir.resolve("config/embodied_intelligence-common.toml"));
            // The path is resolved against the test process's working directory, three levels up.
            String source = Files.readString(Path.of("../../../src/main/java/com/dravinor/DraviNor.java"));
            // Matches only .define(, .defineInRange( and .defineList( with a quoted name, so
            // options declared any other way are not counted.
            Matcher m = Pattern.compile("\\.define(?:InRange|List)?\\(\"(\\w+)\"").matcher(source);
            int options = 0;
            List<String> lines = file.lines().map(String::trim).toList();
            while (m.find()) {
                options++;
                int at = -1;
                // Keeps the last line that starts with "name =" after trimming. The check below
                // needs at > 0, so the option can never be the file's first line.
                for (int i = 0; i < lines.size(); i++) if (lines.get(i).startsWith(m.group(1) + " =")) at = i;
                assertTrue(at > 0, "missing option " + m.group(1));
                assertTrue(lines.get(at - 1).startsWith("#"), "no comment above " + m.group(1));
            }
            // Without this floor, a regex that matched almost nothing would let the loop pass
            // while checking little.
            assertTrue(options > 80, "found " + options);
        }
    }

    @Test
    void startCheckReportsUnknownIdsPerListAndBadHostilityRules() throws Exception {
        // The trailing empty string ends the text with a newline. No commands are sent, so only
        // the start-up check runs.
        String out = Console.run(String.join("\n",
                "climbEntities = [\"minecraft:zombie\", \"minecraft:zombiee\"]",
                "diggingBlacklist = [\"minecraft:obsidian\", \"stonee\"]",
                "jockeyEntities = [\"zombie\"]",
                "hostilityRules = [\"minecraft:iron_golem;minecraft:zombie\", \"minecraft:golem;zombie\", \"zombie\"]", ""));
        assertTrue(out.contains("配置 climbEntities 含不存在的 ID（这些条目不会生效，可能是拼写错误或相关模组未安装）: [minecraft:zombiee]"), out);
        assertTrue(out.contains("配置 diggingBlacklist 含不存在的 ID（这些条目不会生效，可能是拼写错误或相关模组未安装）: [stonee]"), out);
        // The fully valid rule is not listed, and the two rules with an unknown part are reported
        // whole.
        assertTrue(out.contains("配置 hostilityRules 含不存在的生物 ID: [minecraft:golem;zombie, zombie]"), out);
        // A bare "zombie" without a namespace counts as a known ID here.
        assertFalse(out.contains("jockeyEntities 含不存在"), out);
    }

    @Test
    void editingTheFileWhileRunningReloadsValuesAndRechecksIds() throws Exception {
        try (Console c = Console.start(null, false)) {
            c.send("player Steve 0 64 0");
            c.send("op Steve");
            c.send("summon zombie 3 64 0");
            c.send("/ei mobs");
            // The zombie must first show as a digger, so that digger=n later can only come from
            // the reload.
            assertTrue(c.await("digger=Y").contains("digger=Y"));
            Path file = c.dir.resolve("config/embodied_intelligence-common.toml");
            // The (?m) line match keeps the option's indentation and puts a real husk ID next to a
            // misspelled one.
            String text = Files.readString(file).replaceAll("(?m)^(\\s*)diggingEntities = .*$", "$1diggingEntities = [\"husk\", \"huskk\"]");
            Files.writeString(file, text);
            // Sets the modification time 2000 ms after the current time, so the edit reads as
            // newer than the file as first written.
            Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 2000));
            c.send("/ei mobs");
            // With only husks listed, the zombie is no longer a digger.
            String out = c.await("digger=n");
            c.stop();
            assertTrue(out.contains("配置 diggingEntities 含不存在的 ID（这些条目不会生效，可能是拼写错误或相关模组未安装）: [huskk]"), out);
        }
    }

    @Test
    void subcommandsReportOnNearbyDiggersThroughEveryAlias() throws Exception {
        String out = Console.run(null,
                "player Steve 0 64 0", "op Steve",
                "summon zombie 4 64 0", "summon zombie -4 64 0", "summon villager 0 64 6",
                "tick 2",
                "/embodiedintelligence status", "/ei why", "/smartmobs features", "/ei features-reset",
                "/ei dump", "/ei probe", "/ei blocks 1", "/ei blocks", "/ei blocks 12", "/ei mobs");
        assertTrue(out.contains("[chat] [具身智能] 附近 24 格内挖掘怪 2 只："), out);
        assertEquals(2, count(out, "[chat] - Zombie hp="));
        assertTrue(out.contains("[chat] [具身智能] why -> Zombie (距离"), out);
        assertTrue(out.contains("[chat] [具身智能] 功能开关："), out);
        assertTrue(out.contains("弹射物闪避：扫描=0"), out);
        assertTrue(out.contains("[chat] [具身智能] 行为计数已清零"), out);
        assertEquals(2, count(out, "[具身智能] STATUS Zombie"));
        assertTrue(out.contains("[chat] [具身智能] 已把 2 只怪的状态写入日志"), out);
        assertTrue(out.contains("[chat] [具身智能] 关键方块探测（附近 2 只挖掘怪）："), out);
        assertEquals(2, count(out, "[chat] 怪 Zombie @"));
        // the cube around the player's feet, air left out: radius 1 holds the 9 stone blocks below,
        // the default radius 8 the 8 stone layers below
        assertTrue(out.contains("已写入 9 个方块(半径 1，上限 4000)"), out);
        // The cube is 2r+1 wide: radius 1 gives 3*3*1 = 9 stone blocks, radius 8 gives 17*17*8 =
        // 2312, and radius 12 gives 25*25*12 = 7500, above the cap of 4000.
        assertTrue(out.contains("已写入 2312 个方块(半径 8，上限 4000)"), out);
        // radius 12 holds more than the cap: the reply counts the lines written
        assertTrue(out.contains("已写入 4000 个方块(半径 12，上限 4000)"), out);
        // One BLOCK log line is written for each block reported, across all three calls: 6321 in
        // all.
        assertEquals(9 + 2312 + 4000, count(out, "[具身智能] BLOCK "));
        // mobs: the player first, then the nearer zombies, the villager last, with digger flags
        String mobs = out.substring(out.lastIndexOf("128 格内生物"));
        assertTrue(mobs.startsWith("128 格内生物 4 只："), mobs);
        assertTrue(mobs.indexOf("minecraft:player Steve") < mobs.indexOf("minecraft:zombie"), mobs);
        assertTrue(mobs.indexOf("minecraft:zombie") < mobs.indexOf("minecraft:villager"), mobs);
        assertTrue(mobs.contains("minecraft:villager Villager (0.0, 64.0, 6.0) 你距=6.0 hp=100% digger=n"), mobs);
    }

    @Test
    void withNoDiggerNearbyAndBadInputTheCommandsSaySo() throws Exception {
        List<String> lines = new java.util.ArrayList<>(List.of("player Steve 0 64 0", "op Steve"));
        // The villagers stand 2 blocks apart on z=40, from x=2 to x=124. None of them digs, so
        // status and why find no digger.
        for (int i = 1; i <= 62; i++) lines.add("summon villager " + (i * 2) + " 64 40");
        lines.addAll(List.of("/ei status", "/ei why", "/ei blocks 99", "/ei mobs"));
        String out = Console.run(null, lines.toArray(String[]::new));
        // Steve is no operator here: the log-filling, counter-resetting and entity-listing subcommands are not there for him
        String guest = Console.run(null, "player Steve 0 64 0", "summon zombie 40 64 0", "/ei why", "/ei nothing",
                "/ei features-reset", "/ei dump", "/smartmobs blocks 2", "/embodiedintelligence mobs", "/ei status");
        // The five refused commands are nothing, features-reset, dump, blocks and mobs. Both why
        // and status still reply.
        assertEquals(5, count(guest, "[error] Incorrect argument for command"), guest);
        assertFalse(guest.contains("行为计数已清零") || guest.contains("已把") || guest.contains("128 格内生物"), guest);
        assertTrue(guest.contains("[chat] [具身智能] 附近 24 格内挖掘怪 0 只："), guest);
        // The two outputs are joined, so the checks below cover both runs. The two "32 格内没有挖掘怪"
        // lines come from the first run's why and from the guest why, whose zombie stands 40
        // blocks away.
        out += guest;
        assertTrue(out.contains("[chat] [具身智能] 附近 24 格内挖掘怪 0 只："), out);
        assertTrue(out.contains("[chat] (没有挖掘怪——先确认附近有怪、且它已锁定你)"), out);
        assertEquals(2, count(out, "[chat] 32 格内没有挖掘怪"));
        assertTrue(out.contains("[error] Integer must not be more than 32, found 99"), out);
        assertFalse(out.contains("已写入"), out);
        // 63 living entities: 60 lines, then the rest counted
        assertTrue(out.contains("[chat] ... 其余 3 只已省略(离你更远)"), out);
    }
}
