// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * The two-armed, two-legged model (zombies, piglins, players). setupAnim swings the limbs with
 * the walk and, while riding, seats the model: legs forward (x -1.4137167) and splayed
 * (y +/- PI/10, z +/- 0.07853982), arms tilted forward by PI/5.
 */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    /** head */
    public final ModelPart f_102808_ = new ModelPart();
    /** body */
    public final ModelPart f_102810_ = new ModelPart();
    /** rightArm */
    public final ModelPart f_102811_ = new ModelPart();
    /** leftArm */
    public final ModelPart f_102812_ = new ModelPart();
    /** rightLeg */
    public final ModelPart f_102813_ = new ModelPart();
    /** leftLeg */
    public final ModelPart f_102814_ = new ModelPart();

    private static final float PI = (float) Math.PI;

    /** setupAnim: declared here, descriptor (Lnet/minecraft/world/entity/LivingEntity;FFFFF)V. */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                        float headPitch) {
        f_102808_.reset();
        f_102808_.f_104204_ = netHeadYaw * (PI / 180F);
        f_102808_.f_104203_ = headPitch * (PI / 180F);
        f_102810_.reset();
        f_102811_.reset();
        f_102812_.reset();
        f_102813_.reset();
        f_102814_.reset();

        float phase = limbSwing * 0.6662F;
        f_102811_.f_104203_ = (float) Math.cos(phase + PI) * limbSwingAmount;
        f_102812_.f_104203_ = (float) Math.cos(phase) * limbSwingAmount;
        f_102813_.f_104203_ = (float) Math.cos(phase) * 1.4F * limbSwingAmount;
        f_102814_.f_104203_ = (float) Math.cos(phase + PI) * 1.4F * limbSwingAmount;

        if (f_102609_) {
            f_102811_.f_104203_ += -PI / 5F;
            f_102812_.f_104203_ += -PI / 5F;
            f_102813_.f_104203_ = -1.4137167F;
            f_102813_.f_104204_ = PI / 10F;
            f_102813_.f_104205_ = 0.07853982F;
            f_102814_.f_104203_ = -1.4137167F;
            f_102814_.f_104204_ = -PI / 10F;
            f_102814_.f_104205_ = -0.07853982F;
        }
    }
}
