// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.item.ItemEntity;

/** Draws an item lying in the world. */
public class ItemEntityRenderer extends EntityRenderer<ItemEntity> {
    public ItemEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected String describe(ItemEntity entity) { return "item " + entity.m_32055_(); }
}
