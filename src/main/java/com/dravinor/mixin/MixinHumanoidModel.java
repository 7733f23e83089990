package com.dravinor.mixin;

import com.dravinor.JockeyManager;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client-side riding pose for a riding mob that is listed by
 * {@link JockeyManager#isListed}. Runs at the tail of
 * {@code HumanoidModel.setupAnim}, after vanilla has posed the model.
 *
 * Final angles (radians):
 *   legs xRot = -1.4137 (forward sitting), yRot = +/-0.3181 (splayed)
 *   arms xRot = -0.6283 (lowered slightly forward)
 */
@Mixin(HumanoidModel.class)
public abstract class MixinHumanoidModel {

    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void jockey$ridePose(LivingEntity entity, float limbSwing, float limbSwingAmount,
                                 float ageInTicks, float netHeadYaw, float headPitch,
                                 CallbackInfo ci) {
        // Poses only riding Mob instances that are listed. Every other model keeps its vanilla
        // angles.
        if (!entity.m_20159_()) return;
        if (!(entity instanceof Mob mob)) return;
        if (!JockeyManager.isListed(mob)) return;

        HumanoidModel<?> self = (HumanoidModel<?>) (Object) this;

        // Legs forward in a sitting pose, angled slightly apart.
        self.f_102813_.f_104203_ = -1.4137167f;
        self.f_102814_.f_104203_ = -1.4137167f;
        // Since this runs at TAIL, these values override vanilla's angles on every setupAnim call.
        self.f_102813_.f_104204_ =  0.3180982f;
        self.f_102814_.f_104204_ = -0.3180982f;

        // Arms tilted slightly forward.
        self.f_102811_.f_104203_ = -0.6283185f;
        self.f_102812_.f_104203_ = -0.6283185f;
    }
}
