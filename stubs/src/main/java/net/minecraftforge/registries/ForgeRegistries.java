// Stand-in for Forge 43 (net.minecraftforge), a plain stand-in written for this project.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.level.block.Block;

/**
 * The game's registries. The stand-in game registers its own objects here (minecraft namespace);
 * mods add theirs through DeferredRegister when RegisterEvent fires.
 */
public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(new ResourceLocation("minecraft", "block"));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES =
            new ForgeRegistry<>(new ResourceLocation("minecraft", "entity_type"));
    public static final IForgeRegistry<Attribute> ATTRIBUTES =
            new ForgeRegistry<>(new ResourceLocation("minecraft", "attribute"));

    private ForgeRegistries() {}

    /** Stand-in internal: every registry, in the order RegisterEvent fires for them. */
    public static List<IForgeRegistry<?>> all() {
        return List.of(BLOCKS, ATTRIBUTES, ENTITY_TYPES);
    }
}
