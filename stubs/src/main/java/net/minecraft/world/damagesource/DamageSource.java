// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    public static final DamageSource f_19318_ = new DamageSource("generic", null, null);

    public final String f_19326_;
    private final Entity direct;
    private final Entity owner;

    public DamageSource(String id, Entity direct, Entity owner) {
        this.f_19326_ = id;
        this.direct = direct;
        this.owner = owner;
    }

    public static DamageSource m_19361_(Entity thrown, Entity owner) { return new DamageSource("thrown", thrown, owner); }
    public static DamageSource m_19346_(Entity arrow, Entity owner) { return new DamageSource("arrow", arrow, owner); }
    public static DamageSource m_19370_(LivingEntity mob) { return new DamageSource("mob", mob, mob); }

    /** getEntity: the one responsible (the owner of a projectile). */
    public Entity m_7639_() { return owner; }
    /** getDirectEntity: what actually hit. */
    public Entity m_7640_() { return direct; }
    @Override public String toString() { return f_19326_; }
}
