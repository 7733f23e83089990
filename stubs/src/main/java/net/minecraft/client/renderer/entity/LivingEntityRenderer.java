// Stand-in for Minecraft 1.19.2 and Forge 43, a plain stand-in written for this project.
package net.minecraft.client.renderer.entity;

import java.util.Locale;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import standin.client.FrameLog;

/**
 * Draws a living entity with its model: posts Forge's RenderLivingEvent.Pre (a cancelled event
 * draws nothing), then poses the model with setupAnim as vanilla does (riding and young flags,
 * walk animation from animationPosition/animationSpeed, age, head yaw and pitch) and prints the
 * pose-stack offset the event handlers applied and, for humanoid models, the limb angles.
 */
public class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected final M model;
    private final String name;

    /**
     * The game's constructor takes a shadow radius as its third argument; this stub takes a name
     * instead, printed in each frame line.
     */
    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, String name) {
        super(context);
        this.model = model;
        this.name = name;
    }

    /** getModel */

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
                        int packedLight) {
        float[] before = poseStack.m_85850_().m_85861_().translation();
        // Forge's renderer also posts RenderLivingEvent.Post after drawing; this stub posts only
        // Pre.
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poseStack, buffers,
                packedLight))) {
            FrameLog.print("[frame] entity " + entity.m_19879_() + " skipped: RenderLivingEvent.Pre cancelled");
            return;
        }
        float[] after = poseStack.m_85850_().m_85861_().translation();
        FrameLog.entity(entity, partialTick, before, after, name, describe(entity));

        poseStack.m_85836_();
        boolean sit = entity.m_20159_() && entity.m_20202_() != null;
        // The game sets attackTime from getAttackAnim; this stub always poses with no attack
        // swing.
        model.f_102608_ = 0F;
        model.f_102609_ = sit;
        model.f_102610_ = entity.m_6162_();
        float bodyYaw = lerpDegrees(partialTick, entity.f_20884_, entity.f_20883_);
        float headYaw = lerpDegrees(partialTick, entity.f_20886_, entity.f_20885_);
        float headPitch = entity.f_19860_ + (entity.m_146909_() - entity.f_19860_) * partialTick;
        float limbSwing = 0F, limbSwingAmount = 0F;
        if (!sit && entity.m_6084_()) {
            limbSwingAmount = Math.min(1F, entity.f_20923_ + (entity.f_20924_ - entity.f_20923_) * partialTick);
            limbSwing = entity.f_20925_ - entity.f_20924_ * (1F - partialTick);
            if (entity.m_6162_()) limbSwing *= 3F;
        }
        float ageInTicks = entity.f_19797_ + partialTick;
        // The game calls prepareMobModel before setupAnim; this stub skips that step.
        model.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, headYaw - bodyYaw, headPitch);
        if (model instanceof HumanoidModel<?> h) {
            FrameLog.print(String.format(Locale.ROOT, "[frame] pose %d %s riding=%s young=%s %s %s %s %s swing %.3f",
                    entity.m_19879_(), model.getClass().getSimpleName(), model.f_102609_, model.f_102610_,
                    part("rightArm", h.f_102811_), part("leftArm", h.f_102812_),
                    part("rightLeg", h.f_102813_), part("leftLeg", h.f_102814_), limbSwingAmount));
        }
        poseStack.m_85849_();
    }

    private static String part(String name, ModelPart p) {
        return String.format(Locale.ROOT, "%s x=%.4f y=%.4f z=%.4f", name, p.f_104203_, p.f_104204_, p.f_104205_);
    }

    private static float lerpDegrees(float t, float from, float to) {
        float d = to - from;
        while (d < -180F) d += 360F;
        while (d >= 180F) d -= 360F;
        return from + t * d;
    }

    @Override
    protected String describe(T entity) {
        return (entity.m_6162_() ? "baby " : "") + "model " + model.getClass().getSimpleName()
                + (model.getClass() == standin.client.PlainModel.class ? " " + model : "");
    }
}
