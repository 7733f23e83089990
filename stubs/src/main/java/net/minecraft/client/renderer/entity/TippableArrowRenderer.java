// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.projectile.Arrow;

/** Draws an arrow. */
public class TippableArrowRenderer extends EntityRenderer<Arrow> {
    public TippableArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
