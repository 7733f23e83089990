// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.PathfinderMob;

public class Dolphin extends PathfinderMob {
    public Dolphin(EntityType<? extends Dolphin> type, Level level) { super(type, level); }

    /** pickUpItem: this kind takes only what it wants (food) into its inventory (the main hand here). */
    @Override
    protected void m_7581_(ItemEntity item) {
        if (!item.m_32055_().m_41720_().m_41472_()) return;
        if (m_21205_().m_41619_()) m_8061_(EquipmentSlot.MAINHAND, item.m_32055_().m_41777_());
        item.m_146870_();
    }
}
