// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/** A model posed once per drawn entity by setupAnim. */
public abstract class EntityModel<T extends Entity> {
    /** attackTime */
    public float f_102608_;
    /** riding */
    public boolean f_102609_;
    /** young */
    public boolean f_102610_ = true;

    /** setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch) */
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                                 float headPitch);
}
