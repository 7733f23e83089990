package com.dravinor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** Jobs 22, 25, 26, 38 and issue 9: throwing, keeping distance, dodging, attack slots. */
class CombatJobsTest {
    private static final String KITE = "keepDistanceEntities = [\"minecraft:zombie\"]\nkeepDistanceChance = 1.0\ndiggingEntities = []\n";
    /** The last `entity` reply for this id: {x, y, z, health, ...}. */
    static double[] entity(String out, int id) {
        List<double[]> rows = Console.entityRows(out, id);
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    static double flatDist(double[] a, double x, double z) { return Math.hypot(a[0] - x, a[2] - z); }

    @Test
    void diggerThrowsHeldBlocksAtPlayerOnLedgeButNotSoftOnes() throws Exception {
        // Zombie 2 holds cobblestone; zombie 3 holds dirt, softer than pickupMinHardness, and must not throw.
        String out = Console.run("climbEntities = []\n",
                "player Steve 0 64 0", "fill 4 64 -2 6 66 2 bedrock", "tp Steve 5 67 0",
                "summon zombie -3 64 0", "give 2 cobblestone 16", "summon zombie -3 64 -3", "give 3 dirt 16",
                "tick 100", "entity Steve");
        assertTrue(entity(out, 1)[3] < 20, out);
        assertTrue(out.contains("[hurt] Steve (1) by thrown"), out);
        assertTrue(out.contains("[sona] Steve (1) infection 1 from Zombie (2)"), out);
        assertFalse(out.contains("from Zombie (3)"), out);

        // Blind throws at the spot where the player died: a dirt ledge breaks, a stone one only cracks.
        for (String ledge : List.of("dirt", "stone")) {
            out = Console.run("climbEntities = []\n", "player Steve 0 64 0", "fill 4 64 -3 8 66 3 " + ledge,
                    "tp Steve 6.5 67 0.5", "summon zombie -3.5 64 0.5", "give 2 cobblestone 16", "tick 30",
                    "kill Steve", "tick 60");
            assertTrue(out.contains("[entity-event]"), out); // a thrown block burst
            assertEquals(ledge.equals("dirt"), out.contains("break minecraft:" + ledge), out);
        }
    }

    @Test
    void kitingZombieThrowsHeldBlocksOnlyWithThrowBlocksOn() throws Exception {
        for (boolean on : new boolean[] {true, false}) {
            String out = Console.run(KITE + "throwBlocks = " + on + "\n", "player Steve 6.5 64 0.5", "give Steve iron_sword",
                    "summon zombie 0.5 64 0.5", "give 2 cobblestone 8", "tick 100", "/ei features");
            assertEquals(on, out.contains("[hurt] Steve (1) by thrown"), out);
            assertEquals(!on, out.contains("投掷=0"), out); // the kiting throw counter
        }
        // far from the world's origin the target's speed starts at rest, so the first throws still lead right
        String far = Console.run(KITE, "player Steve 206.5 64 200.5", "give Steve iron_sword",
                "summon zombie 200.5 64 200.5", "give 2 cobblestone 8", "tick 60");
        assertTrue(far.contains("[hurt] Steve (1) by thrown"), far);
        // with eight thrown blocks in the air it holds its throw but still closes in and hits
        List<String> crowded = new ArrayList<>(List.of("player Steve 3.5 64 0.5", "summon zombie 0.5 64 0.5", "give 2 cobblestone 8"));
        for (int i = 0; i < 8; i++) crowded.add("summon embodied_intelligence:thrown_block " + (2 * i - 8) + ".5 70 20.5 motion 0 1 0");
        crowded.add("tick 40");
        String held = Console.run(KITE, crowded.toArray(String[]::new));
        assertTrue(held.contains("[hurt] Steve (1) by mob"), held);
        assertFalse(held.contains("by thrown"), held);
    }

    @Test
    void kitingZombieHitsUnarmedPlayerOncePerSecond() throws Exception {
        // Issue 9: zombies have no attack speed; the custom melee uses the base 20-tick cooldown.
        List<String> lines = new ArrayList<>(List.of("player Steve 3.5 64 0.5", "summon zombie 0.5 64 0.5"));
        for (int i = 0; i < 16; i++) lines.add("tick 5");
        String out = Console.run(KITE, lines.toArray(String[]::new));
        assertFalse(out.contains("[error]"), out);
        List<Integer> hitChunks = new ArrayList<>();
        String[] chunks = out.split("> tick 5");
        for (int i = 1; i < chunks.length; i++) if (chunks[i].contains("[hurt] Steve (1) by mob")) hitChunks.add(i);
        assertTrue(hitChunks.size() >= 3, out);
        for (int i = 1; i < hitChunks.size(); i++) assertEquals(4, hitChunks.get(i) - hitChunks.get(i - 1), out);
    }

    @Test
    void kitingZombieKeepsSwordReachRetreatsAndRushesWhenHit() throws Exception {
        // Better Combat gives the iron sword 3.0 reach, so the zombie keeps 3.5 blocks away.
        String out = Console.run(KITE, "player Steve 6.5 64 0.5", "give Steve iron_sword", "summon zombie 0.5 64 0.5",
                "tick 60", "entity 2", "tp Steve 4 64 1", "tick 20", "entity 2", "damage 2 1 by Steve", "tick 40", "/ei features");
        String[] parts = out.split("> tp Steve 4 64 1");
        assertTrue(flatDist(entity(parts[0], 2), 6.5, 0.5) > 3.0, out);
        assertFalse(parts[0].contains("[hurt] Steve"), out);
        // The player steps up to it: it backs off to its distance again.
        assertTrue(flatDist(entity(parts[1], 2), 4, 1) > 2.5, out);
        assertFalse(parts[1].split("> damage")[0].contains("[hurt] Steve"), out);
        // Hit while healthy: it stops orbiting (rush counter) and hits the armed player.
        assertTrue(out.contains("无环绕=1"), out);
        assertTrue(out.split("> damage 2 1 by Steve")[1].contains("[hurt] Steve (1) by mob"), out);
    }

    @Test
    void listedZombieSidestepsArrowAndFeaturesCountIt() throws Exception {
        String out = Console.run("dodgeEntities = [\"minecraft:zombie\"]\ndiggingEntities = []\n",
                "player Steve 0 64 0 creative", "summon zombie 10 64 0", "tick 20",
                // Flying away from the zombie: no threat.
                "summon minecraft:arrow 8 65 0 motion -2 0.1 0 owner Steve", "tick 10", "/ei features",
                "summon minecraft:arrow 0 65 0 motion 2 0.1 0 owner Steve", "tick 10", "entity 2", "/ei features");
        String[] parts = out.split("owner Steve");
        assertTrue(parts[1].contains("判定命中=0 躲开=0"), out);
        assertTrue(parts[2].contains("判定命中=1 躲开=1"), out);
        assertTrue(Math.abs(entity(out, 2)[2]) > 0.4, out); // pushed sideways off the arrow's line
        assertFalse(out.contains("[hurt] Zombie"), out);
    }

    @Test
    void arrowStuckInAWallIsNoThreatToTheZombieBehindIt() throws Exception {
        String out = Console.run("dodgeEntities = [\"minecraft:zombie\"]\ndiggingEntities = []\n",
                "player Steve 0 64 -60 creative", "summon zombie 9 64 20.5", "fill 5 64 18 5 67 22 bedrock", "tick 20",
                "summon minecraft:arrow 0 65 20.5 motion 2 0.1 0 owner Steve", "tick 10", "entity 2", "entity 3", "/ei features");
        assertEquals(5.0, entity(out, 3)[0], 1e-9, out);
        assertEquals(20.5, entity(out, 2)[2], 1e-9, out);
        assertTrue(out.contains("判定命中=0 躲开=0"), out);
    }

    @Test
    void combatSlotsLimitHolderReleaseAndCooling() {
        // A public call for other mods; nothing in this mod calls it, so it is driven directly.
        ServerLevel level = new ServerLevel(1, s -> { });
        Zombie target = EntityType.ZOMBIE.m_20615_(level);
        Mob a = EntityType.ZOMBIE.m_20615_(level), b = EntityType.ZOMBIE.m_20615_(level);
        assertTrue(CombatSlots.requestSlot(target, a));
        assertFalse(CombatSlots.requestSlot(target, b)); // one slot per target
        assertTrue(CombatSlots.requestSlot(target, a)); // the holder keeps it
        CombatSlots.release(target, b); // held nothing: no cooling
        CombatSlots.release(target, a);
        assertTrue(CombatSlots.requestSlot(target, b));
        assertFalse(CombatSlots.requestSlot(target, a)); // cooling
        b.m_146870_(); // a dead holder frees its slot
        for (int i = 0; i < 59; i++) level.tick();
        assertFalse(CombatSlots.requestSlot(target, a));
        level.tick();
        assertTrue(CombatSlots.requestSlot(target, a));
        // a mob that dies while cooling is dropped at the next request
        CombatSlots.release(target, a);
        a.m_146870_();
        assertTrue(CombatSlots.requestSlot(target, EntityType.ZOMBIE.m_20615_(level)));
        assertFalse(CombatSlots.get(target).cooling.containsKey(a));
    }
}
