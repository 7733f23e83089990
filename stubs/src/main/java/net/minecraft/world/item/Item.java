// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Block;

public class Item {
    public static final Map<ResourceLocation, Item> BY_NAME = new LinkedHashMap<>();
    private static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final ResourceLocation id;
    private final boolean edible;
    private final double attackDamage;
    private final Set<ResourceLocation> tags;

    public Item(String name, boolean edible, double attackDamage, Set<ResourceLocation> tags) {
        this.id = new ResourceLocation(name);
        this.edible = edible;
        this.attackDamage = attackDamage;
        this.tags = tags;
        BY_NAME.put(id, this);
    }

    static void byBlock(Block b, Item i) { BY_BLOCK.put(b, i); }

    public static Item byBlock(Block b) { return BY_BLOCK.getOrDefault(b, Items.AIR); }

    public ResourceLocation id() { return id; }
    public boolean m_41472_() { return edible; }
    public boolean is(TagKey<Item> tag) { return tags.contains(tag.location()); }

    /** Weapons add their attack damage in the main hand. */
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Vanilla's base Item gives no modifiers. Only its weapon subclasses do, and they also add
        // attack speed, which this stub leaves out.
        if (slot != EquipmentSlot.MAINHAND || attackDamage <= 0) return ImmutableMultimap.of();
        return ImmutableMultimap.of(Attributes.f_22281_, new AttributeModifier("Weapon modifier",
                attackDamage, AttributeModifier.Operation.ADDITION));
    }

    @Override public String toString() { return id.m_135815_(); }
}
