// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean m_41619_() { return this == f_41583_ || item == Items.AIR || count <= 0; }
    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int c) { if (this != f_41583_) count = c; }
    public void m_41774_(int n) { m_41764_(count - n); }
    public ItemStack m_41777_() { return m_41619_() ? f_41583_ : new ItemStack(item, count); }
    /**
     * Both this and the next method ask the stored item even when the stack is empty. Vanilla goes
     * through getItem, which gives air for an empty stack.
     */
    public boolean m_204117_(TagKey<Item> tag) { return item.is(tag); }
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) { return item.m_7167_(slot); }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
