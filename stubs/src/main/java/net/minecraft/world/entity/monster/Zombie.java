// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.world.entity.monster;

import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The zombie family: vanilla's goals and attributes; they pick up loot. */
public class Zombie extends Monster {
    private boolean baby;

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        // Vanilla leaves this to spawn time, a chance scaled by local difficulty; in this stub
        // every zombie picks up loot.
        m_21553_(true);
    }

    public static Map<Attribute, Double> attributes(double damage) {
        return Map.of(Attributes.f_22276_, 20.0, Attributes.f_22277_, 35.0, Attributes.f_22279_, 0.23,
                Attributes.f_22281_, damage, Attributes.f_22284_, 2.0);
    }

    @Override
    protected void m_8099_() {
        // Vanilla uses ZombieAttackGoal here, and its hurt-by goal alerts zombified piglins.
        f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, false));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, false));
        f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    @Override public boolean m_6162_() { return baby; }
    public void m_6863_(boolean b) { baby = b; m_6210_(); }
    @Override public double m_6049_() { return m_6162_() ? 0.0 : -0.45; }
}
