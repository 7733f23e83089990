/*
 * Checks how DraviNor matches registry IDs against config ID lists. A config file with full,
 * path-only, misspelt, blank and upper-case entries is written before the mod loads, so
 * DIGGING_ENTITIES and DIGGING_BLACKLIST hold exactly those strings; the tests then ask matchesId,
 * idInList and unknownIds about them.
 */
package com.dravinor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.fml.ModLoader;
import standin.server.Main;

/** The rules every config ID list rests on, through DraviNor with its config file loaded. */
class ConfigIdRulesTest {
    @BeforeAll
    static void load() throws Exception {
        Files.createDirectories(Path.of("config"));
        // The file goes in the working folder's config directory and must exist before
        // ModLoader.load below reads it.
        Files.writeString(Path.of("config/embodied_intelligence-common.toml"), String.join("\n",
                "diggingEntities = [\"minecraft:zombie\", \"husk\", \"minecraft:zombee\", \"  \", \"Minecraft:Zombie\"]",
                "diggingBlacklist = [\"minecraft:obsidian\", \"dirtt\"]", ""));
        // Registering vanilla first gives unknownIds the zombie, husk and obsidian entries that
        // the valid names resolve to.
        Main.registerVanilla();
        ModLoader.load(Path.of(System.getProperty("modJar")), Dist.DEDICATED_SERVER);
    }

    @Test
    void idMatchesByFullIdOrPathOnly() {
        ResourceLocation zombie = new ResourceLocation("minecraft", "zombie");
        assertTrue(DraviNor.matchesId(zombie, "minecraft:zombie"));
        assertTrue(DraviNor.matchesId(zombie, "zombie"));
        // An entry with a namespace must match it; only a bare path ignores the namespace.
        assertFalse(DraviNor.matchesId(zombie, "othermod:zombie"));
        assertFalse(DraviNor.matchesId(zombie, "husk"));
    }

    @Test
    void listMembershipTakesFullAndShortEntries() {
        assertTrue(DraviNor.idInList(new ResourceLocation("minecraft", "zombie"), DraviNor.DIGGING_ENTITIES));
        assertTrue(DraviNor.idInList(new ResourceLocation("minecraft", "husk"), DraviNor.DIGGING_ENTITIES));
        // The bare "husk" entry matches a husk from any namespace.
        assertTrue(DraviNor.idInList(new ResourceLocation("othermod", "husk"), DraviNor.DIGGING_ENTITIES));
        assertFalse(DraviNor.idInList(new ResourceLocation("minecraft", "drowned"), DraviNor.DIGGING_ENTITIES));
        // A null ID is in no list.
        assertFalse(DraviNor.idInList(null, DraviNor.DIGGING_ENTITIES));
    }

    @Test
    void unknownIdsReportTyposAndUnparsableButSkipBlanks() {
        // The blank entry is skipped, while "Minecraft:Zombie" is reported because upper case is
        // not a valid ResourceLocation, even though "minecraft:zombie" is listed.
        assertEquals(List.of("minecraft:zombee", "Minecraft:Zombie"), DraviNor.unknownIds(DraviNor.DIGGING_ENTITIES, false));
        assertEquals(List.of("dirtt"), DraviNor.unknownIds(DraviNor.DIGGING_BLACKLIST, true));
    }
}
