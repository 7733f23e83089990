// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private boolean baby;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    @Override public boolean m_6162_() { return baby; }
    public void m_6863_(boolean b) { baby = b; m_6210_(); }
}
