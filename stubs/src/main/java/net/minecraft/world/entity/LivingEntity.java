// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public float f_20923_, f_20924_, f_20925_;
    public boolean f_20899_;
    public float f_20900_, f_20901_, f_20902_;
    public int f_20916_;
    public int f_19802_;

    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> items = new HashMap<>();
    private float health;
    private float speed;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private int noJumpDelay;
    protected boolean dead;
    public int f_20919_;
    public boolean swinging;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Map.Entry<Attribute, Double> e : type.attributes().entrySet()) {
            attributes.put(e.getKey(), new AttributeInstance(e.getValue()));
        }
        this.health = m_21233_();
    }

    // ---- attributes, health, effects ----
    public AttributeInstance m_21051_(Attribute a) { return attributes.get(a); }
    public double m_21133_(Attribute a) {
        AttributeInstance inst = attributes.get(a);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + a.name());
        return inst.m_22135_();
    }
    public float m_21223_() { return health; }
    public void m_21153_(float h) { health = Mth.m_14036_(h, 0, m_21233_()); }
    public float m_21233_() {
        AttributeInstance inst = attributes.get(Attributes.f_22276_);
        return inst == null ? 20.0F : (float) inst.m_22135_();
    }
    /** No effect is ever given in the stand-in's world. */
    public Collection<MobEffectInstance> m_21220_() { return List.of(); }
    public boolean m_6084_() { return !m_213877_() && health > 0; }
    public boolean m_6162_() { return false; }
    public boolean m_6117_() { return false; }
    public RandomSource m_217043_() { return f_19796_; }
    public float m_6113_() { return speed; }
    public void m_7910_(float s) { speed = s; }
    public void m_21564_(float z) { f_20902_ = z; }
    public void m_6862_(boolean j) { f_20899_ = j; }

    // ---- items ----
    public ItemStack m_6844_(EquipmentSlot slot) { return items.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { items.put(slot, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public void m_6674_(InteractionHand hand) { swinging = true; }

    // ---- combat ----
    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public void m_6703_(LivingEntity e) {
        lastHurtByMob = e;
        lastHurtByMobTimestamp = f_19797_;
    }
    public void m_6598_(Player p) { }
    public boolean m_6779_(LivingEntity target) { return target.m_142066_(); }
    public boolean m_142066_() { return !m_5833_() && m_142065_(); }
    public boolean m_142065_() { return !m_5833_() && m_6084_(); }
    public boolean m_7327_(Entity target) {
        m_21335_(target);
        return false;
    }
    public void m_21335_(Entity target) { }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_20147_() || f_19853_.f_46443_ || !m_6084_()) return false;
        if (this instanceof Player p && p.m_150110_().invulnerable) return false;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20916_ = 10;
        }
        if (source.m_7639_() instanceof LivingEntity attacker) m_6703_(attacker);
        if (health <= 0) m_6667_(source);
        return true;
    }

    /**
     * Health falls by the full amount, with no armor or absorption cut, and no LivingDamageEvent
     * is posted. Minecraft reduces damage by armor and posts that event before lowering health.
     */
    protected void m_6475_(DamageSource source, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        amount = event.getAmount();
        if (amount <= 0) return;
        health = Math.max(0, health - amount);
        f_19853_.onHurt(this, source, amount);
    }

    /**
     * Only flags the death and tells the level. Minecraft's method also posts a LivingDeathEvent
     * and drops loot.
     */
    public void m_6667_(DamageSource source) {
        if (dead) return;
        dead = true;
        f_19853_.onDeath(this, source);
    }

    // ---- ticking ----
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19802_ > 0) f_19802_--;
        if (f_20916_ > 0) f_20916_--;
        m_8107_();
        f_20884_ = f_20883_;
        // A dead mob lies there for 20 ticks before it is removed.
        if (dead && !m_213877_() && !(this instanceof Player) && ++f_20919_ >= 20) m_146870_();
    }

    public void m_8107_() {
        if (noJumpDelay > 0) noJumpDelay--;
        if (!f_19853_.f_46443_ && !dead) m_6140_();
        if (f_20899_ && m_20096_() && noJumpDelay == 0) {
            Vec3 v = m_20184_();
            m_20334_(v.f_82479_, 0.42, v.f_82481_);
            noJumpDelay = 10;
        }
        f_20900_ *= 0.98F;
        f_20902_ *= 0.98F;
        m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
    }

    protected void m_6140_() { }

    /**
     * Friction is fixed at 0.6 and gravity at 0.08, with no water, lava or flight handling.
     * Minecraft takes friction from the block underfoot and moves differently in fluids.
     */
    public void m_7023_(Vec3 input) {
        float blockFriction = 0.6F;
        float f = m_20096_() ? blockFriction * 0.91F : 0.91F;
        Vec3 v = m_21074_(input, blockFriction);
        double dy = v.f_82480_ - 0.08;
        m_20334_(v.f_82479_ * f, dy * 0.98, v.f_82481_ * f);
        m_21043_(this, false);
    }

    public Vec3 m_21074_(Vec3 input, float friction) {
        float speedNow = m_20096_() ? m_6113_() * (0.21600002F / (friction * friction * friction)) : 0.02F;
        moveRelative(speedNow, input);
        m_20256_(handleOnClimbable(m_20184_()));
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 v = m_20184_();
        if ((f_19862_ || f_20899_) && m_6147_()) {
            v = new Vec3(v.f_82479_, 0.2D, v.f_82481_);
        }
        return v;
    }

    private Vec3 handleOnClimbable(Vec3 v) {
        if (!m_6147_()) return v;
        double x = Mth.m_14008_(v.f_82479_, -0.15, 0.15);
        double z = Mth.m_14008_(v.f_82481_, -0.15, 0.15);
        return new Vec3(x, Math.max(v.f_82480_, -0.15), z);
    }

    private void moveRelative(float amount, Vec3 input) {
        double len = input.m_82556_();
        if (len < 1.0E-7) return;
        Vec3 in = (len > 1 ? input.m_82541_() : input).m_82490_(amount);
        double sin = Math.sin(Math.toRadians(m_146908_())), cos = Math.cos(Math.toRadians(m_146908_()));
        Vec3 add = new Vec3(in.f_82479_ * cos - in.f_82481_ * sin, in.f_82480_, in.f_82481_ * cos + in.f_82479_ * sin);
        m_20256_(m_20184_().m_82549_(add));
    }

    /**
     * Always false in this stub. Minecraft's checks for a climbable block such as a ladder or vine
     * at the entity's position.
     */
    public boolean m_6147_() {
        return false;
    }

    public void m_21043_(LivingEntity entity, boolean includeVertical) {
        entity.f_20923_ = entity.f_20924_;
        double dx = entity.m_20185_() - entity.f_19854_;
        double dy = includeVertical ? entity.m_20186_() - entity.f_19855_ : 0.0;
        double dz = entity.m_20189_() - entity.f_19856_;
        float speedNow = Math.min((float) Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0F, 1.0F);
        entity.f_20924_ += (speedNow - entity.f_20924_) * 0.4F;
        entity.f_20925_ += entity.f_20924_;
    }
}
