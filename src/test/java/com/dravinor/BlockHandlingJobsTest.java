package com.dravinor;

import static com.dravinor.CombatJobsTest.entity;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Jobs 23, 24 and 27: placing blocks, picking blocks up, the pickup pop sound. */
class BlockHandlingJobsTest {
    private static final String PLACE = "climbEntities = []\nthrowBlocks = false\n";

    @Test
    void trappedDiggerPillarsUpWithHeldBlocks() throws Exception {
        // A bedrock pit it can neither dig nor climb; the player stands two blocks past its rim.
        String[] pit = {"player Steve 3.5 64 0.5", "fill -2 59 -2 2 63 2 bedrock", "fill -1 61 -1 1 63 1 air",
                "summon zombie 0.5 61 0.5", "give 2 cobblestone 16", "tick 100", "entity 2", "block 1 61 0"};
        String out = Console.run(PLACE, pit);
        assertTrue(out.contains("[sound] minecraft:block.stone.place neutral at (1.5, 61.5, 0.5)"), out);
        assertTrue(out.contains("Block at 1, 61, 0: minecraft:cobblestone"), out);
        assertTrue(entity(out, 2)[1] >= 62, out); // standing on its own block
        // placeBlocks off, throwBlocks on (so the place manager still runs): it builds nothing.
        out = Console.run("climbEntities = []\nplaceBlocks = false\n", pit);
        assertFalse(out.contains("block.stone.place"), out);
        assertTrue(entity(out, 2)[1] < 62, out);
    }

    @Test
    void diggerInAShaftPillarsUpOnBlocksPlacedUnderItsJumps() throws Exception {
        String out = Console.run(PLACE, "player Steve 2.5 64 0.5", "fill -1 59 -1 1 63 1 bedrock", "fill 0 60 0 0 63 0 air",
                "summon zombie 0.5 60 0.5", "give 2 cobblestone 16", "tick 2", "damage 2 1 by Steve", "tick 100", "block 0 63 0");
        assertTrue(out.contains("Block at 0, 63, 0: minecraft:cobblestone"), out);
    }

    @Test
    void lowHealthDiggerWallsOffThePlayer() throws Exception {
        String out = Console.run(PLACE, "player Steve 6.5 64 0.5", "summon zombie 0.5 64 0.5", "give 2 cobblestone 16",
                "tick 20", "block 3 64 0", "damage 2 15", "tick 40", "block 3 64 0", "block 3 65 0");
        // Healthy, it walks up; at a quarter health it puts a two-high wall between them.
        assertTrue(out.split("> damage")[0].contains("Block at 3, 64, 0: minecraft:air"), out);
        assertTrue(out.contains("Block at 3, 64, 0: minecraft:cobblestone"), out);
        assertTrue(out.contains("Block at 3, 65, 0: minecraft:cobblestone"), out);
    }

    @Test
    void kitingZombieWallsTowardTheShooterOfAnArrow() throws Exception {
        // The player faces the zombie (yaw 90 looks west), so it neither throws nor darts.
        String out = Console.run("keepDistanceEntities = [\"minecraft:zombie\"]\nkeepDistanceChance = 1.0\ndiggingEntities = []\n",
                "player Steve 6.5 64 0.5", "give Steve iron_sword", "tp Steve 6.5 64 0.5 90 0", "summon zombie 0.5 64 0.5",
                "give 2 cobblestone 8", "tick 60", "entity 2", "block 4 65 0",
                "summon minecraft:arrow 5.5 65.5 0.9 motion -2 0 0.1 owner Steve", "tick 5", "entity 2", "block 4 65 0", "block 4 66 0");
        String after = out.split("summon minecraft:arrow")[1];
        assertTrue(after.contains("[hurt] Zombie (2) by arrow"), out);
        assertTrue(out.contains("main 8 cobblestone") && after.contains("main 7 cobblestone"), out);
        assertTrue(out.contains("Block at 4, 65, 0: minecraft:air"), out);
        assertTrue(after.contains("Block at 4, 65, 0: minecraft:cobblestone"), out);
        assertTrue(after.contains("Block at 4, 66, 0: minecraft:cobblestone"), out);
    }

    @Test
    void diggerPicksUpHardBlockIntoEmptyHandButNotDirt() throws Exception {
        String out = Console.run(null, "summon zombie 0.5 64 0.5", "give 1 iron_sword",
                "summon item 1.5 64 0.5", "give 2 dirt 3", "tick 40", "entity 1",
                "summon item 0.5 64 1.5", "give 3 cobblestone 2", "tick 40", "entity 1", "entity 2");
        String[] parts = out.split("give 3 cobblestone 2");
        assertTrue(parts[0].contains("main 1 iron_sword off 0 air"), out); // dirt is too soft
        assertFalse(parts[0].contains("entity.item.pickup"), out); // nor does vanilla's pickUpItem take it into the full hand: no pop
        assertTrue(parts[1].contains("main 1 iron_sword off 2 cobblestone"), out);
        assertTrue(parts[1].contains("[sound] minecraft:entity.item.pickup neutral at (0.5, 64.0, 0.5) volume 0.35"), out);
        assertTrue(parts[1].contains("Entity 2 minecraft:item at 1.50 64.00 0.50 item 3 dirt"), out);
    }

    @Test
    void zombieAndVillagerPopWhenTheyPickItemsUp() throws Exception {
        // Not a digger: the zombie picks up through vanilla's pickUpItem; the villager takes only food.
        String out = Console.run("diggingEntities = []\npickupSoundVolume = 0.5\n", "summon zombie 0.5 64 0.5",
                "summon item 0.5 64 0.9", "give 2 cobblestone 4", "summon villager 30.5 64 0.5",
                "summon item 30.5 64 0.5", "give 4 cobblestone 2", "tick 20", "entity 3",
                "summon item 30.5 64 0.5", "give 5 bread 2", "tick 20", "entity 3", "entity 1");
        String[] parts = out.split("give 5 bread 2");
        assertTrue(parts[0].contains("[sound] minecraft:entity.item.pickup neutral at (0.5, 64.0, 0.5) volume 0.50"), out);
        assertFalse(parts[0].contains("pickup neutral at (30.5"), out); // refused the cobblestone: no pop
        assertTrue(parts[0].contains("Entity 3 minecraft:villager at 30.50 64.00 0.50 health 20.0/20.0 main 0 air"), out);
        assertTrue(parts[1].contains("[sound] minecraft:entity.item.pickup neutral at (30.5, 64.0, 0.5) volume 0.50"), out);
        assertTrue(parts[1].contains("main 2 bread"), out);
        assertTrue(out.contains("main 4 cobblestone"), out);
        assertEquals(2, out.split("entity.item.pickup").length - 1, out);
    }
}
