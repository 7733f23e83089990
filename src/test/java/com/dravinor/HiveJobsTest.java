package com.dravinor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

/** Jobs 18-21: diggers working together, driven through the server console. */
class HiveJobsTest {
    /** The x of each `entity <id>` reply, in order. */
    static double[] xs(String out, int id) {
        return Console.entityRows(out, id).stream().mapToDouble(r -> r[0]).toArray();
    }

    @Test
    void hiveMindSharesSightingsDigNoiseAndEmptySpots() throws Exception {
        // the zombie at 40 is out of follow range of Steve, but within broadcast range of the one at 10
        String shared = Console.run("debugDigging = true\nclimbEntities = []\n",
                "player Steve 0.5 64 0.5", "summon zombie 10.5 64 0.5", "summon zombie 40.5 64 0.5", "entity 3", "tick 40", "entity 3",
                "kill Steve", "tick 40");
        assertTrue(shared.contains("MEM BROADCAST Zombie -> (0.5,64.0,0.5)"), shared);
        double[] far = xs(shared, 3);
        assertTrue(far[1] < far[0] - 1, shared);
        // the first zombie finds Steve's spot empty and the other one drops it
        assertTrue(shared.contains("MEM CHECKED-CLEAR Zombie had=(0.5,64.0,0.5)"), shared);
        assertTrue(shared.contains("MEM CHECKED-EMPTY Zombie -> (0.5,64.0,0.5) rx=1 cleared=1"), shared);

        // no senders: only the digging noise tells the idle zombie where Steve hides
        String noise = Console.run("debugDigging = true\nclimbEntities = []\nbroadcastEntities = []\n",
                "player Steve 0.5 64 0.5", "fill -2 64 -2 2 65 2 oak_planks", "fill -1 64 -1 1 65 1 air",
                "summon zombie 6.5 64 0.5", "summon zombie 30.5 64 0.5", "tick 1", "damage 2 1 by Steve", "tick 100", "entity 3",
                "tick 60", "entity 3");
        assertFalse(noise.contains("MEM BROADCAST"), noise);
        assertTrue(noise.contains("DIG SOUND Zombie -> (0.5,64.0,0.5)"), noise);
        double[] idle = xs(noise, 3);
        assertTrue(idle[0] == 30.5 && idle[1] < 29, noise);
    }

    @Test
    void idleDiggerDigsTheNearestWantedBlockInRange() throws Exception {
        // the barrel is nearer but blacklisted; the chest at 30 is out of range; "chets" is a typo
        String out = Console.run("debugDigging = true\nclimbEntities = []\ndiggingBlacklist = [\"minecraft:barrel\"]\n"
                        + "diggingTargetBlocks = [\"minecraft:chest\", \"minecraft:barrel\", \"minecraft:chets\"]\n",
                "summon zombie 0.5 64 0.5", "setblock 0 64 -3 barrel", "setblock 6 64 0 chest", "setblock 30 64 0 chest",
                "tick 300", "block 6 64 0", "block 30 64 0", "block 0 64 -3");
        assertTrue(out.contains("diggingTargetBlocks 含不存在的 ID") && out.contains("minecraft:chets"), out);
        assertTrue(out.contains("SEEK-START Zombie → 6, 64, 0 (minecraft:chest)"), out);
        assertTrue(out.contains("Block at 6, 64, 0: minecraft:air"), out);
        assertTrue(out.contains("Block at 30, 64, 0: minecraft:chest"), out);
        assertTrue(out.contains("Block at 0, 64, -3: minecraft:barrel"), out);

        // a bedrock wall stands between the zombie and the chest: it walks around instead of digging the bedrock
        out = Console.run("debugDigging = true\nclimbEntities = []\ndiggingTargetBlocks = [\"minecraft:chest\"]\n",
                "summon zombie 3.5 64 0.5", "fill 5 64 -1 5 65 1 bedrock", "setblock 6 64 0 chest", "tick 200", "block 6 64 0");
        assertFalse(out.contains("(minecraft:bedrock)"), out);
        assertTrue(out.contains("Block at 6, 64, 0: minecraft:air"), out);
    }

    @Test
    void idleDiggerHelpsTheNearestDiggingMob() throws Exception {
        // Steve is shut in a planks box; the hurt zombie digs in, the idle one next to it helps
        String out = Console.run("debugDigging = true\nclimbEntities = []\nbroadcastReceiverEntities = []\n",
                "player Steve 0.5 64 0.5", "fill -2 64 -2 2 65 2 oak_planks", "fill -1 64 -1 1 65 1 air",
                "summon zombie 6.5 64 0.5", "summon zombie 4.5 64 2.5", "tick 1", "damage 2 1 by Steve", "entity 3", "tick 200",
                "entity 3", "block 2 64 0");
        assertTrue(out.contains("DIG ASSIST Zombie -> 2, 64, 0 (co-dig)"), out);
        assertTrue(out.contains("STATE Zombie IDLE:IDLE->ASSIST"), out);
        double[] helper = xs(out, 3);
        assertTrue(helper[1] < helper[0], out);
        assertTrue(out.contains("Block at 2, 64, 0: minecraft:air"), out);
    }

    @Test
    void flowFieldIsBuiltOnlyOnceEnoughDiggersHuntOnePlayer() throws Exception {
        String out = Console.run("debugDigging = true\nclimbEntities = []\n",
                "player Steve 0.5 64 0.5", "summon zombie 12.5 64 0.5", "summon zombie 0.5 64 12.5", "tick 40", "block 0 200 0",
                "summon zombie -11.5 64 0.5", "tick 120", "entity 2", "entity 3", "entity 4");
        int mark = out.indexOf("Block at 0, 200, 0");
        assertFalse(out.substring(0, mark).contains("FLOW FIELD"), out);
        assertTrue(out.substring(mark).contains("FLOW FIELD for Steve mobs=3"), out);
        // and the three close in on Steve
        for (int id = 2; id <= 4; id++) assertTrue(out.matches("(?s).*Entity " + id + " \\S+ at -?[0-4]\\.\\d+ 64.00 -?[0-4]\\.\\d+ .*"), out);

        // Mobs walk the field toward its center: dropping from the cell above costs a fall, coming up from below a
        // climb with no wall beside it. Built in open air, where no config value is read.
        FlowField air = FlowField.build(new ServerLevel(1, s -> { }), new BlockPos(0, 100, 0), 1, 1, 0);
        assertEquals(20, air.cost(new BlockPos(0, 101, 0)));
        assertEquals(80, air.cost(new BlockPos(0, 99, 0)));
    }
}
