package com.dravinor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 35 to 37 and the debug-packet half of 34, on the integrated client; the thrown block drawn by the client. */
class ClientJobsTest {
    /** The lines of one frame: from the frame command's echo to the frame's end line. */
    private static List<String> frame(String out, int nth) {
        String[] parts = out.split("> frame\n", -1);
        String f = parts[nth + 1];
        return f.substring(0, f.indexOf("[frame] end")).lines().toList();
    }

    private static long count(List<String> lines, String part) {
        return lines.stream().filter(l -> l.contains(part)).count();
    }

    @Test
    void debugOverlayDrawsGoalProgressAndLabelAndDropsOldEntries() throws Exception {
        try (Console c = Console.start("debugDigging = true\n", true)) {
            c.send("player Steve 0 64 0");
            c.send("summon zombie 5 64 0");
            c.send("tick 12");
            // wall the player in once the zombie has seen it
            c.send("fill 3 64 -3 3 67 3 dirt");
            c.send("fill -3 64 -3 -3 67 3 dirt");
            c.send("fill -3 64 3 3 67 3 dirt");
            c.send("fill -3 64 -3 3 67 -3 dirt");
            c.send("tick 40");
            c.send("frame");
            c.await("[frame] end");
            // debugging off: no more packets; the entries age out on a client tick after 500 ms
            Path config = c.dir.resolve("config/embodied_intelligence-common.toml");
            Files.writeString(config, Files.readString(config).replace("debugDigging = true", "debugDigging = false"));
            c.send("tick 1");
            c.send("frame");
            c.await("Ticked 1 (game time 53)");
            Thread.sleep(700);
            c.send("tick 1");
            c.send("frame");
            String out = c.stop();

            List<String> first = frame(out, 0);
            // goal line from the zombie's eyes (red), progress line (green to orange) and the state label above it
            assertEquals(1, count(first, "color 1.00,0.05,0.05,0.90 width 3.0 depth off"), out);
            assertTrue(first.stream().anyMatch(l -> l.matches("\\[frame\\] line .* color 0\\.\\d\\d,\\d\\.\\d\\d,0\\.10,0\\.90 .*")
                    || l.contains("color 1.00,0.30,0.10,0.90")), out);
            assertEquals(1, count(first, "[frame] text \""), out);
            assertFalse(out.contains("render state left changed"), out);
            // entries younger than 500 ms stay; after that the next client tick drops them
            assertEquals(1, count(frame(out, 1), "[frame] text \""), out);
            assertEquals(0, count(frame(out, 2), "[frame] text \""), out);
            assertEquals(0, count(frame(out, 2), "[frame] line"), out);
        }
    }

    @Test
    void babyZombieJockeySitsOnTheBackSeatWithTheRidingPoseAndIsTickedByTheLocalPlayer() throws Exception {
        try (Console c = Console.start("debugDigging = true\n", true)) {
            c.send("player Steve 0 64 0");
            c.send("summon zombie 0 64 2 baby");
            c.send("tick 3");
            c.send("frame");
            c.send("tick 98");
            String out = c.stop();
            assertTrue(out.contains("[client] passengers of 1: [2]"), out);
            List<String> f = frame(out, 0);
            // back seat: 0.35 behind the player (yaw 0 faces +z), 0.85 up
            assertEquals(1, count(f, "[frame] entity 2 minecraft:zombie pos (0.00,64.85,-0.35) offset (0.00,0.00,0.00)"), out);
            // legs forward and splayed by the mod's pose (0.3181; vanilla's riding pose is 0.3142)
            assertEquals(1, count(f, "rightLeg x=-1.4137 y=0.3181"), out);
            assertEquals(1, count(f, "leftLeg x=-1.4137 y=-0.3181"), out);
            // the local player's tick dispatches its passenger's ride tick on the client
            assertTrue(out.contains("JOCKEY LP-TICK isVehicle=true passengers=1 tick=40"), out);
            assertTrue(out.contains("JOCKEY CLIENT-DISPATCH Zombie"), out);
        }
    }

    @Test
    void thrownBlockIsDrawnByItsRegisteredRendererAndBreaksIntoParticles() throws Exception {
        try (Console c = Console.start(null, true)) {
            c.send("player Steve 0 64 0");
            c.send("summon embodied_intelligence:thrown_block 0 66 4 motion 0 0.1 -0.6");
            c.send("tick 1");
            c.send("frame");
            c.send("tick 10");
            String out = c.stop();
            assertTrue(frame(out, 0).get(1).contains("[frame] entity 2 embodied_intelligence:thrown_block")
                    && frame(out, 0).get(1).contains("renderer ThrownItemRenderer"), out);
            assertFalse(out.contains("no entity renderer registered"), out);
            assertTrue(out.contains("[hurt] Steve (1) by thrown"), out);
            assertEquals(8, out.lines().filter(l -> l.startsWith("[client-particle] minecraft:item")).count(), out);
        }
    }
    /** Job 35: a climber's progress line ends at the centre of the block it is in, also at negative x. */
    @Test
    void climbProgressLineEndsInTheClimbersBlockAtNegativeX() throws Exception {
        try (Console c = Console.start("debugDigging = true\nclimbChance = 1.0\nclimbEntities = [\"minecraft:zombie\"]\n", true)) {
            for (String l : new String[] {"player Steve -37 68 0", "fill -37 64 -3 -37 67 3 bedrock", "summon zombie -32 64 0",
                    "tick 2", "damage 2 1 by Steve", "tick 60"}) c.send(l);
            for (int i = 0; i < 10; i++) { c.send("tick 3"); c.send("frame"); }
            String out = c.stop();
            // the zombie climbs at x -35.70, in block -36
            assertTrue(out.matches("(?s).*->\\(-35\\.50,6\\d\\.50,0\\.50\\) color 0\\.20,1\\.00,0\\.10.*"), out);
            assertFalse(out.contains("->(-34.50,"), out);
        }
    }

    /** Job 14's climb animation: a climber going straight up a wall swings its limbs as if walking. */
    @Test
    void climbingZombieSwingsItsLimbsGoingStraightUp() throws Exception {
        try (Console c = Console.start("climbChance = 1.0\nclimbEntities = [\"minecraft:zombie\"]\n", true)) {
            c.send("player Steve 3 68 0");
            c.send("fill 3 64 -3 3 67 3 bedrock");
            c.send("summon zombie 8 64 0");
            c.send("tick 2");
            c.send("damage 2 1 by Steve");
            for (int i = 0; i < 60; i++) {
                c.send("tick 1");
                c.send("frame");
            }
            String out = c.stop();
            boolean swungOnTheWall = false;
            for (int i = 0; i < 60; i++) {
                List<String> f = frame(out, i);
                String pos = f.stream().filter(l -> l.startsWith("[frame] entity 2 ")).findFirst().orElseThrow();
                String pose = f.stream().filter(l -> l.startsWith("[frame] pose 2 ")).findFirst().orElseThrow();
                String[] xyz = pos.replaceAll(".* pos \\(([^)]*)\\).*", "$1").split(",");
                double x = Double.parseDouble(xyz[0]), y = Double.parseDouble(xyz[1]);
                double swing = Double.parseDouble(pose.replaceAll(".* swing ", ""));
                // pressed against the wall (x stays put) and halfway up: only the vertical movement drives the swing
                if (x < 4.35 && y > 65.5 && y < 67.5 && swing > 0.3) swungOnTheWall = true;
            }
            assertTrue(swungOnTheWall, out);
        }
    }
}
