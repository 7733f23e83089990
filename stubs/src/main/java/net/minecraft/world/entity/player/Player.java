// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final String name;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public Abilities m_150110_() { return abilities; }
    public boolean m_7500_() { return abilities.instabuild; }
    public void setCreative(boolean c) { abilities.instabuild = c; abilities.invulnerable = c; }
    @Override public Component m_7755_() { return Component.m_237113_(name); }
    @Override public float m_20192_() { return 1.62F; }

    /** canBeSeenAsEnemy: an invulnerable (creative) player is no enemy. */
    @Override
    public boolean m_142066_() {
        return !abilities.invulnerable && super.m_142066_();
    }

    /** Players move only when told to; they still fall. */
    @Override
    public void m_8107_() {
        f_20900_ = 0;
        f_20902_ = 0;
        super.m_8107_();
    }
}
