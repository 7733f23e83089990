package com.dravinor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 33 (with its job 34 debug lines): baby jockeys on players and on mobs, driven through the server console. */
class JockeyJobsTest {
    @Test
    void babiesRideBackSeatOrMountSteerGetOffAtLowHealthAndRemount() throws Exception {
        String out = Console.run("debugDigging = true\nclimbEntities = []\ndiggingEntities = []\n",
                "player Steve 0.5 64 0.5", "summon zombie 0.5 64 3.5 baby", "tick 2", "entity 2",
                "tp Steve 0.5 64 0.5 90 0", "tick 1", "entity 2", "damage 2 11", "tick 2", "entity 2",
                // far from any player: the baby takes the nearest grown mob, and the next one when that dies (after its death and the remount cooldown)
                "summon pillager 100.5 64 0.5", "summon pillager 101.3 64 0.5", "summon zombie 100.5 64 0.5 baby", "tick 2",
                "entity 5", "kill 3", "tick 70", "entity 5",
                // a player in sight: the rider drives its mount toward him
                "player Alex 125.5 64 0.5", "tick 60", "entity 4");
        // on the player's back seat, 0.35 behind him whichever way he faces, and targeting him
        assertTrue(out.contains("JOCKEY PAIR-PLAYER Zombie -> Steve"), out);
        assertTrue(out.contains("Entity 2 minecraft:zombie at 0.50 64.85 0.15 health 20.0/20.0 baby"), out);
        assertTrue(out.matches("(?s).*Entity 2 minecraft:zombie at 0.85 64.85 0.50 .* target 1 vehicle 1 .*"), out);
        // below half health it gets off
        assertTrue(out.contains("JOCKEY LOW-HP DISMOUNT Zombie (血量 45%)"), out);
        assertTrue(out.matches("(?s).*Entity 2 minecraft:zombie at [^\\n]* health 9.0/20.0 [^\\n]* vehicle none .*"), out);
        assertTrue(out.contains("JOCKEY PAIR-MOB Zombie -> Pillager"), out);
        assertTrue(out.matches("(?s).*Entity 5 [^\\n]* vehicle 3 .*JOCKEY REMOUNT Zombie -> Pillager.*Entity 5 [^\\n]* vehicle 4 .*"), out);
        double x = Double.parseDouble(out.replaceAll("(?s).*Entity 4 minecraft:pillager at (\\S+) .*", "$1"));
        assertTrue(x > 105, out);

        // a rider stays on its player even with a free grown mob within the remount radius
        out = Console.run("debugDigging = true\nclimbEntities = []\ndiggingEntities = []\nrideOnMobRadius = 3.0\n",
                "player Steve 0.5 64 0.5", "summon zombie 0.5 64 3.5 baby", "summon pillager 2.5 64 0.5", "tick 20", "entity 2");
        assertFalse(out.contains("JOCKEY REMOUNT"), out);
        assertTrue(out.matches("(?s).*Entity 2 [^\\n]* vehicle 1 .*"), out);
    }
}
