/*
 * Corrects where riding listed mobs are drawn on the client. Before each such mob renders, the
 * handler shifts the pose stack so the model appears at a seat computed from the mount's position
 * and yaw for the current partial tick. Player mounts use the same 0.35 back and 0.85 up offsets
 * as JockeyManager.backSeatPos; other mounts add the two riding-height values. Only the drawn
 * position moves, not the entity's stored position.
 */
package com.dravinor;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 骑师客户端渲染位置修正。
 *
 * <p>渲染 {@link JockeyManager#isListed 清单内}的骑乘中骑师前，把姿态栈平移到按坐骑插值位置
 * 算出的座位：坐骑是玩家时用背搭位（与服务端 {@code backSeatPos} 同一公式），
 * 其他坐骑用原版乘客高度。</p>
 */
@Mod.EventBusSubscriber(modid = "embodied_intelligence", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class JockeyRideRender {
    private JockeyRideRender() {}

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (!(event.getEntity() instanceof Mob mob) || !mob.m_20159_()) return;
        if (!JockeyManager.isListed(mob)) return;
        Entity vehicle = mob.m_20202_();
        if (vehicle == null) return;
        float pt = event.getPartialTick();
        Vec3 vPos = vehicle.m_20318_(pt);
        float yaw = Mth.m_14189_(pt, vehicle.f_19859_, vehicle.m_146908_());
        double yawRad = Math.toRadians(yaw);
        // 玩家坐骑用背搭偏移 (0.35, 0.85)，与服务端 backSeatPos 一致；其他坐骑用坐骑乘客高度 + 骑师骑乘偏移
        boolean playerMount = vehicle instanceof Player;
        double ox = playerMount ? 0.35 : 0.0;
        double oy = playerMount ? 0.85 : vehicle.m_6048_() + mob.m_6049_();
        double targetX = vPos.f_82479_ + Math.sin(yawRad) * ox;
        double targetY = vPos.f_82480_ + oy;
        double targetZ = vPos.f_82481_ - Math.cos(yawRad) * ox;
        Vec3 rPos = mob.m_20318_(pt);
        // The shift is the gap between the seat and the rider's own interpolated position. A seat
        // x of 10.35 with a rendered x of 10.0 moves the model by 0.35; when the two already
        // match, the shift is zero.
        event.getPoseStack().m_85837_(targetX - rPos.f_82479_, targetY - rPos.f_82480_, targetZ - rPos.f_82481_);
    }
}
