// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

/**
 * The zombie family's model (zombie, husk, drowned; the stand-in also uses it for the zombie
 * villager and the zombified piglin, whose models pose their arms the same way). After the
 * humanoid setupAnim, the arms are raised forward as zombies hold them: x -PI/2.25
 * (-PI/1.5 when aggressive), y -/+ 0.1, with the idle bob of ageInTicks on top.
 */
public class ZombieModel<T extends LivingEntity> extends HumanoidModel<T> {
    private static final float PI = (float) Math.PI;

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                        float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // the stand-in client does not sync the aggressive flag or the attack swing
        float raised = -PI / 2.25F;
        f_102811_.f_104205_ = 0;
        f_102812_.f_104205_ = 0;
        f_102811_.f_104204_ = -0.1F;
        f_102812_.f_104204_ = 0.1F;
        f_102811_.f_104203_ = raised;
        f_102812_.f_104203_ = raised;
        float roll = (float) Math.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
        float pitch = (float) Math.sin(ageInTicks * 0.067F) * 0.05F;
        f_102811_.f_104205_ += roll;
        f_102812_.f_104205_ -= roll;
        f_102811_.f_104203_ += pitch;
        f_102812_.f_104203_ -= pitch;
    }
}
