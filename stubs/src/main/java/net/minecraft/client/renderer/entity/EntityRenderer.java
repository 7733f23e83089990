// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import standin.client.FrameLog;

/**
 * Draws one kind of entity. The stand-in draws nothing: it prints what it would draw, with the
 * pose stack's position (world coordinates) and how far the pose was moved from the entity.
 */
public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) { }

    /** render(entity, yaw, partialTick, poseStack, buffers, packedLight) */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
                        int packedLight) {
        float[] at = poseStack.m_85850_().m_85861_().translation();
        FrameLog.entity(entity, partialTick, at, at, getClass().getSimpleName(), describe(entity));
    }

    /** Stand-in internal: what this renderer shows of the entity, printed after its name. */
    protected String describe(T entity) { return ""; }
}
