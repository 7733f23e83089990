// Stand-in for Minecraft 1.19.2's non-humanoid entity models, a plain stand-in written for this project.
package standin.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.LivingEntity;

/** A model with no humanoid limbs (villager, pillager, iron golem): nothing to pose or print. */
public final class PlainModel<T extends LivingEntity> extends EntityModel<T> {
    private final String name;

    public PlainModel(String name) { this.name = name; }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                        float headPitch) { }

    @Override public String toString() { return name; }
}
