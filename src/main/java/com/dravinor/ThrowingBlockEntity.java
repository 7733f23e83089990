/*
 * Implements a projectile that mobs throw: it carries an item stack for its look, damages the
 * entity it strikes and removes itself after its first hit of any kind. On the server, the
 * inherited hit dispatch first runs the entity-damage handler for entity hits, then reports block
 * hits to DiggingManager. It then broadcasts an entity event that makes clients spawn break
 * particles, and finally discards the entity. Two flags block re-entry into the hit and tick
 * paths, and each is cleared in a finally block.
 */
package com.dravinor;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * 投掷方块实体：怪物抛出的方块。
 *
 * <p>命中生物时造成伤害；任何命中后都会播放碎裂粒子并移除自身，命中方块时记录给投掷者。
 */
public class ThrowingBlockEntity extends ThrowableItemProjectile {

    /**
     * This flag is set for the duration of one hit dispatch, so a nested hit arriving during it is
     * ignored and damage and the block report run once per dispatch.
     */
    private boolean hitProcessing = false;
    /** 防 m_8119_ 重入。 */
    private boolean ticking = false;

    public ThrowingBlockEntity(EntityType<? extends ThrowingBlockEntity> type, Level level) {
        super(type, level);
    }

    /**
     * This constructor is used when a mob throws: the shooter becomes the owner, and the stack
     * decides both the projectile's look and the particles shown on impact.
     */
    public ThrowingBlockEntity(Level level, LivingEntity shooter, ItemStack stack) {
        super(DraviNor.THROWN_BLOCK.get(), shooter, level);
        this.m_37446_(stack);
    }

    @Override
    protected Item m_7881_() {
        // This is the fallback item used when no stack has been set, such as for instances built
        // by the type-only constructor.
        return Items.f_42329_;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // Damage and the infection hand-off run only server-side; the client copy only shows the
        // hit.
        if (!this.f_19853_.f_46443_) {
            Entity hitEntity = result.m_82443_();
            DamageSource source = DamageSource.m_19361_(this, this.m_37282_());
            // 伤害取投掷者的攻击力，没有则用配置值
            float damage = this.m_37282_() instanceof Mob attacker
                    && attacker.m_21051_(Attributes.f_22281_) != null
                    ? (float) attacker.m_21051_(Attributes.f_22281_).m_22135_()
                    : DraviNor.THROW_DAMAGE.get().floatValue();
            // An owner mob whose attack attribute is 3.0 deals 3.0 damage; a non-Mob owner, a
            // missing owner or a mob without that attribute falls back to the configured
            // THROW_DAMAGE.
            hitEntity.m_6469_(source, damage);
            // Sona 已加载且投掷感染开启时，把命中交给 Sona 的 InfectionManager.onAttacked 裁决。
            if (DraviNor.SONA_LOADED && DraviNor.THROW_INFECTION.get()
                    && hitEntity instanceof LivingEntity living
                    && this.m_37282_() instanceof LivingEntity thrower) {
                SonaCompat.onThrownHit(living, thrower);
            }
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        if (this.hitProcessing) return;
        this.hitProcessing = true;
        try {
            // The inherited dispatch calls the entity-hit handler above for entity hits, so damage
            // is applied before this method reports anything or removes the entity.
            super.m_6532_(result);
            if (!this.f_19853_.f_46443_) {
                // Only block hits from a Mob owner are recorded, with the struck block's position;
                // entity hits and throws without a Mob owner skip this step.
                if (result instanceof BlockHitResult bhr && this.m_37282_() instanceof Mob ownerMob) {
                    DiggingManager.recordThrowHit(ownerMob, this.f_19853_, bhr.m_82425_());
                }
                // Event id 3 is broadcast before the entity is discarded, so each client runs the
                // particle branch of the handler below.
                this.f_19853_.m_7605_(this, (byte) 3);
                this.m_146870_();
            }
        } finally {
            this.hitProcessing = false;
        }
    }

    @Override
    public void m_8119_() {
        // 防重入
        if (this.ticking) return;
        this.ticking = true;
        try {
            super.m_8119_();
        } finally {
            this.ticking = false;
        }
    }

    @Override
    public void m_7822_(byte id) {
        if (id == 3) {
            if (this.f_19853_ instanceof ClientLevel clientLevel) {
                ItemStack stack = this.m_7846_();
                // Eight item-break particles spawn at the projectile's position; random floats in
                // [0, 1) give a sideways speed in [-0.15, 0.15) and an upward speed in [0.2, 0.5).
                for (int i = 0; i < 8; i++) {
                    clientLevel.m_7106_(new ItemParticleOption(ParticleTypes.f_123752_, stack),
                            this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            (this.f_19796_.m_188501_() - 0.5) * 0.3,
                            this.f_19796_.m_188501_() * 0.3 + 0.2,
                            (this.f_19796_.m_188501_() - 0.5) * 0.3);
                }
            }
        } else {
            // Other event ids keep the inherited handling.
            super.m_7822_(id);
        }
    }
}
