// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_;
    public final GoalSelector f_21346_;
    protected LookControl f_21365_;
    protected MoveControl f_21342_;
    protected JumpControl f_21343_;
    protected PathNavigation f_21344_;
    private final Sensing sensing;
    private LivingEntity target;
    private boolean canPickUpLoot;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21345_ = new GoalSelector();
        this.f_21346_ = new GoalSelector();
        this.f_21365_ = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.f_21343_ = new JumpControl(this);
        this.f_21344_ = m_6037_(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.f_46443_) m_8099_();
    }

    protected void m_8099_() { }

    protected PathNavigation m_6037_(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation m_21573_() { return f_21344_; }
    public MoveControl m_21566_() { return f_21342_; }
    public LookControl m_21563_() { return f_21365_; }
    public JumpControl m_21569_() { return f_21343_; }
    public Sensing m_21574_() { return sensing; }
    public LivingEntity m_5448_() { return target; }

    public void m_6710_(LivingEntity newTarget) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, newTarget);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        this.target = event.getNewTarget();
    }

    public boolean m_21531_() { return canPickUpLoot; }
    public void m_21553_(boolean b) { canPickUpLoot = b; }

    public float m_21439_(BlockPathTypes type) {
        return type.m_77124_();
    }


    /**
     * Uses a fixed difficulty of 2 in the subtraction. Minecraft takes the level's current
     * difficulty id there.
     */
    @Override
    public int m_6056_() {
        if (m_5448_() == null) return 3;
        int i = (int) (m_21223_() - m_21233_() * 0.33F);
        i -= (3 - 2) * 4;
        if (i < 0) i = 0;
        return i + 3;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
    }

    /**
     * Picks up items without any mob griefing check. Minecraft's skips pickup when that game rule
     * is off.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!f_19853_.f_46443_ && m_21531_() && m_6084_()) {
            for (ItemEntity item : f_19853_.m_6443_(ItemEntity.class, m_20191_().m_82377_(1.0, 0.0, 1.0),
                    e -> e.m_6084_() && !e.m_32055_().m_41619_() && !e.hasPickUpDelay())) {
                m_7581_(item);
            }
        }
    }

    @Override
    protected void m_6140_() {
        sensing.m_26789_();
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
        f_21342_.m_8126_();
        f_21365_.m_8128_();
        f_21343_.m_8124_();
    }

    /** pickUpItem: takes the stack into the main hand when that is empty; otherwise it runs to its end taking nothing. */
    protected void m_7581_(ItemEntity item) {
        ItemStack stack = item.m_32055_();
        if (m_21205_().m_41619_()) {
            m_8061_(EquipmentSlot.MAINHAND, stack.m_41777_());
            item.m_146870_();
        }
    }

    /**
     * Deals only the attack damage attribute. Minecraft's method also adds enchantment bonus,
     * knockback and fire aspect.
     */
    @Override
    public boolean m_7327_(Entity target) {
        float damage = (float) m_21133_(Attributes.f_22281_);
        boolean hit = target.m_6469_(DamageSource.m_19370_(this), damage);
        if (hit) m_21335_(target);
        return hit;
    }
}
