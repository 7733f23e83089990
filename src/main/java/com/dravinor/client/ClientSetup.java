package com.dravinor.client;

import com.dravinor.DraviNor;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only mod-bus setup: every entity type needs a renderer on a Forge client. */
@Mod.EventBusSubscriber(modid = "embodied_intelligence", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The thrown block is drawn as its item, like snowballs and eggs.
        event.registerEntityRenderer(DraviNor.THROWN_BLOCK.get(), ThrownItemRenderer::new);
    }
}
