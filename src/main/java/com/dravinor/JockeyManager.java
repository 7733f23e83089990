/*
 * Runs mobs that ride other entities as jockeys on the server side. onJoinLevel pairs a freshly
 * spawned listed mob with a nearby player or adult mob. tick, called per mob, recovers from a
 * vanished mount, dismounts at low health, pins riders to a player's back, steers a mob mount
 * toward the rider's goal and, for mobs on foot, searches for a new mount. Two weak maps hold
 * shared state: STEER_TRACK keeps each rider's stuck-detection window, and DISMOUNT_COOLDOWN keeps
 * the game time before which remounting is refused. Each dismount path in tick clears the former
 * and writes the latter.
 */
package com.dravinor;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 骑师机制运行期逻辑：生成时配对坐骑 / 每 tick 控向与吸附 / 低血量下车 / 重栓 / 调试日志。
 */
public final class JockeyManager {
    private JockeyManager() {}

    private static final Logger LOGGER = LogManager.getLogger("embodied_intelligence");

    /**
     * 刚下车的骑师冷却（截止的世界 game time，WeakHashMap：卸载自动清）：冷却内不重栓，
     * 免得下车即重新骑上。
     */
    private static final Map<Mob, Long> DISMOUNT_COOLDOWN = new WeakHashMap<>();

    /**
     * 骑师控向跟踪（服务器侧，WeakHashMap）：记录骑师 → [窗口起点到目标的距离, 窗口内已过 tick]。
     * 每 {@code STEER_PROGRESS_WINDOW} tick 检查一次目标距离是否缩短，未推进则判“卡住”→下车 + 冷却。
     */
    private static final Map<Mob, double[]> STEER_TRACK = new WeakHashMap<>();

    /** 控向卡住判定窗口（tick，约 3s） */
    private static final int STEER_PROGRESS_WINDOW = 60;
    /** 窗口内距离至少缩短这么多才算在推进 */
    private static final double STEER_PROGRESS_MIN = 0.5;

    // ==================== 调试 ====================

    /** 骑师调试日志：输出乘客与坐骑的位置及乘客血量比例。 */
    public static void jockeyDebug(String tag, Entity passenger) {
        Entity vehicle = passenger.m_20202_();
        // The ratio falls back to -1 when the passenger is not living or has zero max health, so
        // the log then shows -100%.
        float hpRatio = passenger instanceof LivingEntity living && living.m_21233_() > 0.0F
                ? living.m_21223_() / living.m_21233_() : -1.0F;
        LOGGER.info("[具身智能] JOCKEY {} {} pos=({},{},{}) veh={} vehPos=({},{},{}) hp={}%",
                tag, passenger.m_7755_().getString(),
                String.format("%.1f", passenger.m_20185_()), String.format("%.1f", passenger.m_20186_()),
                String.format("%.1f", passenger.m_20189_()),
                vehicle == null ? "null" : vehicle.m_7755_().getString(),
                vehicle == null ? 0 : String.format("%.1f", vehicle.m_20185_()),
                vehicle == null ? 0 : String.format("%.1f", vehicle.m_20186_()),
                vehicle == null ? 0 : String.format("%.1f", vehicle.m_20189_()),
                String.format("%.0f", hpRatio * 100));
    }

    /** 搭车实体的 tick 状态调试日志（本处不查开关） */
    public static void jockeyDebugLP(boolean isVehicle, int passengerCount, int tick) {
        LOGGER.info("[具身智能] JOCKEY LP-TICK isVehicle={} passengers={} tick={}",
                isVehicle, passengerCount, tick);
    }

    // ==================== 共用判定 ====================

    /** 该实体是否在 jockey-entities 清单内（完整 id 或路径名，忽略大小写） */
    public static boolean isListed(Mob mob) {
        // An entry "minecraft:zombie" or "ZOMBIE" both match an entity with id minecraft:zombie,
        // since the full id and its path are each compared ignoring case. A null id matches
        // nothing.
        ResourceLocation id = EntityType.m_20613_(mob.m_6095_());
        if (id == null) return false;
        String full = id.toString();
        for (String s : DraviNor.JOCKEY_ENTITIES.get()) {
            if (s.equalsIgnoreCase(full) || s.equalsIgnoreCase(id.m_135815_())) return true;
        }
        return false;
    }

    // ==================== 生成钩：新生成的清单生物入世时尝试骑乘 ====================

    @SubscribeEvent
    public static void onJoinLevel(EntityJoinLevelEvent event) {
        // Only fresh spawns count: the feature switch, the m_5776_ side check and loadedFromDisk
        // filter out everything else, so mobs reloaded from saved chunks are not paired again. The
        // side check also precedes the ServerLevel cast below.
        if (!DraviNor.RIDE_ON_MOB.get()) return;
        if (event.getLevel().m_5776_()) return;
        if (event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!mob.m_6084_() || mob.m_20159_()) return;
        if (!isListed(mob)) return;
        ResourceLocation id = EntityType.m_20613_(mob.m_6095_());
        // Any path containing "creep" counts as creeper-like, e.g. a path "big_creeper".
        boolean isCreeper = id != null && id.m_135815_().contains("creep");
        if (!isCreeper && !mob.m_6162_()) return;
        // 只有苦力怕类或幼体才按 jockey-chance 掷概率
        if (mob.m_217043_().m_188500_() > DraviNor.JOCKEY_CHANCE.get()) return;
        // 优先骑上 16 格内最近的可攻击玩家
        Player player = event.getLevel().m_5788_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 16, p -> p instanceof Player pl && pl.m_6084_() && !pl.m_7500_() && !pl.m_5833_());
        if (player != null && player.m_6084_()) {
            // The packet below lets the player's client see the new passenger at once instead of
            // waiting for a later sync.
            mob.m_20329_(player);
            // 立即以该玩家为攻击目标
            mob.m_6710_(player);
            if (player instanceof ServerPlayer sp) {
                ((ServerLevel) mob.f_19853_).m_7726_().m_8394_(sp, new ClientboundSetPassengersPacket(sp));
            }
            if (DraviNor.DEBUG_DIGGING.get()) {
                LOGGER.info("[具身智能] JOCKEY PAIR-PLAYER {} -> {}", mob.m_7755_().getString(), player.m_7755_().getString());
            }
            return;
        }
        // 附近没有玩家：骑上 5 格内最近的非玩家成年活体
        LivingEntity best = null;
        // bestSq starts at 25, which trims the cube query of half-size 5 to a sphere. A candidate
        // in a corner at distance 6 has distSq 36 and is rejected, while one at distance 3 (9)
        // replaces an earlier best at 4 (16).
        double bestSq = 5.0 * 5.0;
        for (LivingEntity candidate : event.getLevel().m_6443_(LivingEntity.class, mob.m_20191_().m_82400_(5.0),
                e -> e != mob && e.m_6084_() && !e.m_20160_() && !e.m_6162_() && !(e instanceof Player))) {
            double distSq = mob.m_20280_(candidate);
            if (distSq < bestSq) {
                bestSq = distSq;
                best = candidate;
            }
        }
        if (best != null) {
            mob.m_20329_(best);
            if (DraviNor.DEBUG_DIGGING.get()) {
                LOGGER.info("[具身智能] JOCKEY PAIR-MOB {} -> {}", mob.m_7755_().getString(), best.m_7755_().getString());
            }
            // 16 格内有可攻击玩家则以其为目标
            Player targetPlayer = event.getLevel().m_5788_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 16,
                    p -> p instanceof Player pl && pl.m_6084_() && !pl.m_7500_() && !pl.m_5833_());
            // The mob mount is kept even when no player is near; only the attack target depends on
            // finding one.
            if (targetPlayer != null && targetPlayer.m_6084_()) mob.m_6710_(targetPlayer);
        }
    }

    // ==================== 核心控制（每 tick） ====================

    /** 背搭位（吸附稳定坐标）：主人背后 0.35 + 腰约 0.85 */
    public static double[] backSeatPos(Player carrier) {
        // Yaw is in degrees and is converted first. The seat lies 0.35 along (sin yaw, -cos yaw)
        // and 0.85 up: at yaw 0 it sits at z - 0.35 with x unchanged, at yaw 90 at x + 0.35.
        // JockeyRideRender repeats these offsets, so a change here needs the same change there.
        double yaw = Math.toRadians(carrier.m_146908_());
        return new double[] {
                carrier.m_20185_() + Math.sin(yaw) * 0.35,
                carrier.m_20186_() + 0.85,
                carrier.m_20189_() - Math.cos(yaw) * 0.35};
    }

    /**
     * Per-tick driver for one mob, run in this order: repair a broken ride, low-health dismount,
     * seat pinning, steering with stuck detection, then the remount search for mobs on foot.
     * Low-health and stuck dismounts return at once, and the cooldown every dismount writes keeps
     * the remount search blocked until it expires.
     */
    public static void tick(Mob mob) {
        if (!DraviNor.RIDE_ON_MOB.get()) return;
        Entity vehicle = mob.m_20202_();
        // 异常状态自恢复（坐骑凭空消亡等）
        if (mob.m_20159_() && (vehicle == null || !vehicle.m_6084_() || vehicle.m_213877_())) {
            mob.m_8127_();
            STEER_TRACK.remove(mob);
            DISMOUNT_COOLDOWN.put(mob, mob.f_19853_.m_46467_() + 40L);
        }
        if (mob.m_20159_()) {
            // 低血量自动下车（阈值 jockey-low-hp-ratio），并冷却 100 tick
            float hpRatio = mob.m_21223_() / Math.max(1.0F, mob.m_21233_());
            if (hpRatio <= DraviNor.JOCKEY_LOW_HP_RATIO.get()) {
                DISMOUNT_COOLDOWN.put(mob, mob.f_19853_.m_46467_() + 100L);
                // The mount must be captured before m_8127_ ends the ride, so a former player
                // mount can still be sent its updated passenger list.
                Entity oldVehicle = mob.m_20202_();
                mob.m_8127_();
                STEER_TRACK.remove(mob);
                if (oldVehicle instanceof ServerPlayer sp) {
                    ((ServerLevel) mob.f_19853_).m_7726_().m_8394_(sp, new ClientboundSetPassengersPacket(sp));
                }
                if (DraviNor.DEBUG_DIGGING.get()) {
                    LOGGER.info("[具身智能] JOCKEY LOW-HP DISMOUNT {} (血量 {}%)",
                            mob.m_7755_().getString(), String.format("%.0f", hpRatio * 100));
                }
                return;
            }
            // 背搭玩家：每 tick 把骑师固定在背后座位并对齐朝向；每 40 tick 重发乘客包校正客户端
            if (vehicle instanceof ServerPlayer sp) {
                double[] back = backSeatPos(sp);
                // The position is overwritten every tick so the rider cannot drift off the seat.
                // All yaw writes take the carrier's yaw so the rider faces where the player faces.
                mob.m_7678_(back[0], back[1], back[2], sp.m_146908_(), mob.m_146909_());
                mob.m_146922_(sp.m_146908_());
                mob.f_20883_ = sp.m_146908_();
                mob.f_20884_ = sp.m_146908_();
                // With f_19797_ rising by one per tick, the resend fires at 40, 80, 120 and so on.
                if (mob.f_19797_ % 40 == 0) {
                    ((ServerLevel) mob.f_19853_).m_7726_().m_8394_(sp, new ClientboundSetPassengersPacket(sp));
                }
            } else if (vehicle != null && mob.m_20280_(vehicle) > 4.0) {
                // 离坐骑过远时拉回坐骑位置
                mob.m_7678_(vehicle.m_20185_(), vehicle.m_20186_(), vehicle.m_20189_(), mob.m_146908_(), mob.m_146909_());
            }
            // 骑师控向（服务器侧）：让坐骑走向骑师的攻击目标或记忆目标
            LivingEntity target = mob.m_5448_();
            double tx = 0.0;
            double ty = 0.0;
            double tz = 0.0;
            boolean hasGoal = false;
            // A living attack target wins over the memory goal. When neither exists, hasGoal stays
            // false and the mount is not driven this tick.
            if (target != null && target.m_6084_()) {
                tx = target.m_20185_();
                ty = target.m_20186_();
                tz = target.m_20189_();
                hasGoal = true;
            } else {
                // 无存活目标时退用挖掘的记忆目标
                Vec3 memoryGoal = DiggingManager.getMemoryGoal(mob);
                if (memoryGoal != null) {
                    tx = memoryGoal.f_82479_;
                    ty = memoryGoal.f_82480_;
                    tz = memoryGoal.f_82481_;
                    hasGoal = true;
                }
            }
            if (hasGoal) {
                // 已进入攻击距离则不再驱动坐骑
                double armReachSq = 2.0F * mob.m_20205_() * 2.0F * mob.m_20205_() + 4.0;
                if (mob.m_20275_(tx, ty, tz) <= armReachSq) {
                    STEER_TRACK.remove(mob);
                } else if (vehicle instanceof Mob vmob) {
                    // 驱动坐骑导航到目标，速度 1.1
                    vmob.m_21573_().m_26519_(tx, ty, tz, 1.1);
                    // 卡住检测：每个进度窗内距离缩短不足 STEER_PROGRESS_MIN 即下车，冷却 40 tick
                    double dist = Math.sqrt(mob.m_20275_(tx, ty, tz));
                    // The first steering tick seeds the window with the current distance. Starting
                    // at 20.0, a distance of 19.8 after 60 ticks gained only 0.2 < 0.5 and
                    // dismounts. A distance of 18.0 gained 2.0, so the window restarts from 18.0
                    // with a count of 0.
                    double[] track = STEER_TRACK.computeIfAbsent(mob, m -> new double[] {dist, 0.0});
                    track[1]++;
                    if (track[1] >= STEER_PROGRESS_WINDOW) {
                        if (track[0] - dist < STEER_PROGRESS_MIN) {
                            STEER_TRACK.remove(mob);
                            DISMOUNT_COOLDOWN.put(mob, mob.f_19853_.m_46467_() + 40L);
                            mob.m_8127_();
                            return;
                        }
                        track[0] = dist;
                        track[1] = 0.0;
                    }
                } else {
                    // Mounts that are not Mob instances, such as players, are not steered, so any
                    // stale window is dropped.
                    STEER_TRACK.remove(mob);
                }
            }
        }
        // A mob still riding keeps its mount: the remount search is for mobs on foot.
        if (mob.m_20159_()) return;
        // 下车冷却中不重栓
        Long until = DISMOUNT_COOLDOWN.get(mob);
        // The cooldown ends when game time reaches the stored value: a dismount at time 1000 with
        // 40 ticks allows remounting from 1040.
        if (until != null && mob.f_19853_.m_46467_() < until) return;
        // 低血量不重栓，阈值同上 JOCKEY_LOW_HP_RATIO
        if (mob.m_21233_() > 0.0F && mob.m_21223_() / mob.m_21233_() <= DraviNor.JOCKEY_LOW_HP_RATIO.get()) return;
        // The search runs only on even tick counts, that is on every second tick.
        if ((mob.f_19797_ % 2) != 0) return;

        if (!isListed(mob)) return;
        ResourceLocation id = EntityType.m_20613_(mob.m_6095_());
        boolean isCreeper = id != null && id.m_135815_().contains("creep");
        // Same eligibility as the spawn hook: only creeper-like or baby mobs remount.
        if (!isCreeper && !mob.m_6162_()) return;

        double radius = DraviNor.RIDE_ON_MOB_RADIUS.get();
        LivingEntity best = null;
        // A single nearest search covers players and mobs alike, unlike the spawn hook's
        // player-first order. bestSq trims the cube to a sphere of the configured radius, and no
        // attack target is set on success.
        double bestSq = radius * radius;
        for (LivingEntity e : mob.f_19853_.m_6443_(LivingEntity.class, mob.m_20191_().m_82400_(radius),
                c -> c != mob && c.m_6084_() && !c.m_20160_() && !c.m_6162_()
                        && (!(c instanceof Player pl) || (!pl.m_7500_() && !pl.m_5833_())))) {
            double distSq = mob.m_20280_(e);
            if (distSq < bestSq) {
                bestSq = distSq;
                best = e;
            }
        }
        if (best != null) {
            mob.m_20329_(best);
            // 骑上玩家时立即向其同步乘客包
            if (best instanceof ServerPlayer sp) {
                ((ServerLevel) mob.f_19853_).m_7726_()
                        .m_8394_(sp, new ClientboundSetPassengersPacket(sp));
            }
            if (DraviNor.DEBUG_DIGGING.get()) {
                LOGGER.info("[具身智能] JOCKEY REMOUNT {} -> {}", mob.m_7755_().getString(), best.m_7755_().getString());
            }
        }
    }
}
