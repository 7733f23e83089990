// Stand-in for Minecraft 1.19.2's integrated client (with Forge 43's client events), a plain stand-in written for this project.
package standin.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Matrix4f;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.TippableArrowRenderer;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkEvent;
import standin.fml.ModLoader;

/**
 * The integrated client of the stand-in: a Minecraft singleton, a ClientLevel that mirrors the
 * server's entities each tick (ids, types, positions and old positions, rotations, walk
 * animation, baby flag, held items, riding), a LocalPlayer for the first player, the player's
 * connection delivering packets to it, the client tick and the frame.
 *
 * Packets: a Runnable (a mod channel message, see SimpleChannel.sendTo) is run when it arrives,
 * which decodes it and calls its handler; the work the handler enqueues (NetworkEvent.Context
 * .enqueueWork) runs at the start of the next client tick (NetworkEvent.runQueuedWork). Vanilla
 * packets (ClientboundSetPassengersPacket, ClientboundEntityEventPacket) are kept and handled at
 * the start of the next client tick, after new entities arrive and before removed ones go.
 */
public final class IntegratedClient {
    private static final int FULL_BRIGHT = 0xF000F0;

    private final ServerLevel server;
    private final ServerPlayer serverPlayer;
    private final Consumer<String> out;
    private final Minecraft minecraft;
    private final ClientLevel level;
    private final LocalPlayer player;
    private final Queue<Object> packets = new ArrayDeque<>();
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    private int ticks;
    private int modPackets;

    private IntegratedClient(ServerLevel server, ServerPlayer serverPlayer, Consumer<String> out) {
        this.server = server;
        this.serverPlayer = serverPlayer;
        this.out = out;
        FrameLog.setOut(out);
        this.minecraft = new Minecraft();
        this.level = new ClientLevel(server.seedFor(-1), out);
        this.player = new LocalPlayer(level, serverPlayer.m_7755_().getString());
        player.m_20234_(serverPlayer.m_19879_());
        player.m_20084_(serverPlayer.m_20148_());
        copyState(serverPlayer, player);
        minecraft.f_91073_ = level;
        minecraft.f_91074_ = player;
    }

    /** Starts the client for the server's player: renderers, the level with its entities, the connection. */
    public static IntegratedClient start(ServerLevel server, ServerPlayer player, Consumer<String> out) {
        IntegratedClient client = new IntegratedClient(server, player, out);
        client.registerRenderers();
        client.level.addEntity(client.player);
        player.f_8906_.m_6198_().setReceiver(client::receive);
        client.mirror();
        out.accept("[client] started: local player " + player.m_7755_().getString() + " (id " + player.m_19879_()
                + "), " + client.renderers.size() + " entity renderers");
        return client;
    }

    public Minecraft minecraft() { return minecraft; }

    // ---------------------------------------------------------------- renderers

    private <T extends LivingEntity> void living(EntityType<T> type, Supplier<EntityModel<T>> model, String name) {
        providers.put(type, (EntityRendererProvider<T>) ctx -> new LivingEntityRenderer<>(ctx, model.get(), name));
    }

    /** The game's own renderers, then EntityRenderersEvent.RegisterRenderers on each mod bus, then building them. */
    private void registerRenderers() {
        living(EntityType.ZOMBIE, ZombieModel::new, "ZombieRenderer");
        living(EntityType.HUSK, ZombieModel::new, "HuskRenderer");
        living(EntityType.DROWNED, ZombieModel::new, "DrownedRenderer");
        living(EntityType.ZOMBIE_VILLAGER, ZombieModel::new, "ZombieVillagerRenderer");
        living(EntityType.ZOMBIFIED_PIGLIN, ZombieModel::new, "PiglinRenderer");
        living(EntityType.PIGLIN, HumanoidModel::new, "PiglinRenderer");
        living(EntityType.PLAYER, HumanoidModel::new, "PlayerRenderer");
        living(EntityType.VILLAGER, () -> new PlainModel<>("VillagerModel"), "VillagerRenderer");
        living(EntityType.PILLAGER, () -> new PlainModel<>("IllagerModel"), "PillagerRenderer");
        living(EntityType.IRON_GOLEM, () -> new PlainModel<>("IronGolemModel"), "IronGolemRenderer");
        providers.put(EntityType.ITEM, (EntityRendererProvider<ItemEntity>) ItemEntityRenderer::new);
        providers.put(EntityType.ARROW, (EntityRendererProvider<net.minecraft.world.entity.projectile.Arrow>) TippableArrowRenderer::new);

        EntityRenderersEvent.RegisterRenderers event = new EntityRenderersEvent.RegisterRenderers(providers);
        for (IEventBus modBus : ModLoader.modBuses()) modBus.post(event);

        EntityRendererProvider.Context context = new EntityRendererProvider.Context(minecraft.f_91062_);
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> e : providers.entrySet()) {
            renderers.put(e.getKey(), e.getValue().create(context));
        }
    }

    // ---------------------------------------------------------------- packets and ticks

    /** What the player's connection delivers. */
    private void receive(Object packet) {
        if (packet instanceof Runnable delivery) {
            modPackets++;
            delivery.run();
        } else {
            packets.add(packet);
        }
    }

    private void handlePackets() {
        Object packet;
        while ((packet = packets.poll()) != null) {
            if (packet instanceof ClientboundSetPassengersPacket p) {
                Entity vehicle = level.m_6815_(p.m_179296_());
                if (vehicle == null) {
                    out.accept("[client] passengers packet for unknown entity " + p.m_179296_());
                    continue;
                }
                for (Entity old : new ArrayList<>(vehicle.m_20197_())) old.m_8127_();
                for (int id : p.m_179297_()) {
                    Entity passenger = level.m_6815_(id);
                    if (passenger != null) passenger.m_20329_(vehicle);
                }
                out.accept("[client] passengers of " + vehicle.m_19879_() + ": " + Arrays.toString(p.m_179297_()));
            } else if (packet instanceof ClientboundEntityEventPacket p) {
                Entity entity = level.m_6815_(p.entityId());
                if (entity != null) entity.m_7822_(p.eventId());
            } else {
                out.accept("[client] packet " + packet.getClass().getSimpleName() + " not handled by the stand-in client");
            }
        }
    }

    /**
     * One client tick, run right after a server tick: the level follows the server, packets and
     * queued work run, then ClientTickEvent START, the local player's tick, ClientTickEvent END.
     */
    public void tick() {
        ticks++;
        mirrorEntities();
        handlePackets();
        mirrorRemovalsAndRiding();
        NetworkEvent.runQueuedWork();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (!player.m_213877_()) player.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    // ---------------------------------------------------------------- the mirror

    /** Brings the client level in line with the server's: added, changed and removed entities, then riding. */
    private void mirror() {
        mirrorEntities();
        mirrorRemovalsAndRiding();
    }

    /**
     * Adds and updates the client's copies of the server's entities. Packets sent during the
     * server tick are handled after this and before the removals, as a client receives them.
     */
    private void mirrorEntities() {
        for (Entity s : new ArrayList<>(server.allEntities())) {
            if (s.m_213877_()) continue;
            Entity c = level.m_6815_(s.m_19879_());
            if (c != null && c.m_6095_() != s.m_6095_()) {
                level.removeEntity(c);
                c = null;
            }
            if (c == null) {
                c = create(s);
                if (c == null) continue;
                level.addEntity(c);
            } else {
                copyState(s, c);
            }
        }
    }

    /** Removes the copies of entities the server no longer has, then follows the server's riding. */
    private void mirrorRemovalsAndRiding() {
        Set<Integer> present = new HashSet<>();
        List<Entity> serverEntities = new ArrayList<>(server.allEntities());
        for (Entity s : serverEntities) if (!s.m_213877_()) present.add(s.m_19879_());
        for (Entity c : new ArrayList<>(level.allEntities())) {
            if (!present.contains(c.m_19879_()) && c != player) level.removeEntity(c);
        }
        for (Entity s : serverEntities) {
            if (s.m_213877_()) continue;
            Entity c = level.m_6815_(s.m_19879_());
            if (c == null) continue;
            Entity vehicle = s.m_20202_() == null ? null : level.m_6815_(s.m_20202_().m_19879_());
            if (c.m_20202_() == vehicle) continue;
            if (vehicle == null) {
                c.m_8127_();
                out.accept("[client] entity " + c.m_19879_() + " dismounts");
            } else if (c.m_20329_(vehicle)) {
                out.accept("[client] entity " + c.m_19879_() + " rides " + vehicle.m_19879_());
            }
        }
    }

    /** The client's copy of a server entity, under the same id, or null when the type has no client factory. */
    private Entity create(Entity s) {
        Entity c;
        if (s == serverPlayer) {
            return player;
        } else if (s instanceof Player p) {
            c = new RemotePlayer(level, p.m_7755_().getString());
        } else {
            c = s.m_6095_().m_20615_(level);
        }
        if (c == null) {
            out.accept("[client] cannot create entity " + s.m_19879_() + " of type " + EntityType.m_20613_(s.m_6095_()));
            return null;
        }
        c.m_20234_(s.m_19879_());
        c.m_20084_(s.m_20148_());
        copyState(s, c);
        return c;
    }

    private static void copyState(Entity s, Entity c) {
        if (s instanceof LivingEntity ls && c instanceof LivingEntity lc && ls.m_6162_() != lc.m_6162_()) {
            if (lc instanceof Zombie z) z.m_6863_(ls.m_6162_());
            else if (lc instanceof AgeableMob a) a.m_6863_(ls.m_6162_());
        }
        c.m_6034_(s.m_20185_(), s.m_20186_(), s.m_20189_());
        c.f_19854_ = s.f_19854_;
        c.f_19855_ = s.f_19855_;
        c.f_19856_ = s.f_19856_;
        c.m_146922_(s.m_146908_());
        c.m_146926_(s.m_146909_());
        c.f_19859_ = s.f_19859_;
        c.f_19860_ = s.f_19860_;
        c.m_20256_(s.m_20184_());
        c.m_6853_(s.m_20096_());
        c.f_19797_ = s.f_19797_;
        if (s instanceof LivingEntity ls && c instanceof LivingEntity lc) {
            lc.f_20883_ = ls.f_20883_;
            lc.f_20884_ = ls.f_20884_;
            lc.f_20885_ = ls.f_20885_;
            lc.f_20886_ = ls.f_20886_;
            lc.f_20923_ = ls.f_20923_;
            lc.f_20924_ = ls.f_20924_;
            lc.f_20925_ = ls.f_20925_;
            lc.f_20916_ = ls.f_20916_;
            lc.m_21153_(ls.m_21223_());
            for (EquipmentSlot slot : EquipmentSlot.values()) lc.m_8061_(slot, ls.m_6844_(slot).m_41777_());
        }
        if (s instanceof ThrowableItemProjectile ps && c instanceof ThrowableItemProjectile pc) pc.m_37446_(ps.m_7846_());
        if (s instanceof ItemEntity is && c instanceof ItemEntity ic) ic.m_32045_(is.m_32055_().m_41777_());
    }

    // ---------------------------------------------------------------- the frame

    /**
     * One frame: RenderLevelStageEvent for each stage, with the entities drawn after the cutout
     * blocks (RenderLivingEvent.Pre and setupAnim for living ones) and the camera at the local
     * player's eyes; everything drawn is printed. The level's pose stack holds no camera
     * rotation, so printed positions are world coordinates.
     */
    public void frame(float partialTick) {
        Vec3 feet = player.m_20318_(partialTick);
        Vec3 eyes = new Vec3(feet.f_82479_, feet.f_82480_ + player.m_20192_(), feet.f_82481_);
        float yaw = player.f_19859_ + (player.m_146908_() - player.f_19859_) * partialTick;
        float pitch = player.f_19860_ + (player.m_146909_() - player.f_19860_) * partialTick;
        Camera camera = new Camera(eyes, yaw, pitch);
        RenderSystem.resetForFrame();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        buffers.discard();
        FrameLog.begin(eyes.f_82479_, eyes.f_82480_, eyes.f_82481_);
        out.accept(String.format(Locale.ROOT,
                "[frame] begin client tick %d camera (%.2f,%.2f,%.2f) yaw %.1f pitch %.1f partialTick %.2f mod packets received %d",
                ticks, eyes.f_82479_, eyes.f_82480_, eyes.f_82481_, yaw, pitch, partialTick, modPackets));

        PoseStack pose = new PoseStack();
        Matrix4f projection = new Matrix4f();
        int drawn = 0, refused = 0;
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                for (Entity e : new ArrayList<>(level.allEntities())) {
                    if (e == player || e.m_213877_()) continue; // first person: the camera's entity is not drawn
                    if (drawEntity(e, camera, partialTick, pose, buffers)) drawn++;
                    else refused++;
                }
                buffers.m_109911_();
            }
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, projection, ticks, partialTick, camera));
        }
        if (buffers.pendingCount() > 0) buffers.m_109911_();
        if (!pose.m_85851_()) out.accept("[frame] warning: the level pose stack was left pushed");
        String changed = RenderSystem.changedState();
        if (changed != null) out.accept("[frame] warning: render state left changed: " + changed);
        out.accept("[frame] end: " + drawn + " entities drawn, " + refused + " refused, " + FrameLog.lineCount()
                + " lines, " + FrameLog.textCount() + " texts");
    }

    @SuppressWarnings("unchecked")
    private boolean drawEntity(Entity e, Camera camera, float partialTick, PoseStack pose,
                               MultiBufferSource.BufferSource buffers) {
        EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) renderers.get(e.m_6095_());
        if (renderer == null) {
            out.accept("[frame] error: no entity renderer registered for " + EntityType.m_20613_(e.m_6095_())
                    + " (entity " + e.m_19879_() + "); a Forge client cannot draw it");
            return false;
        }
        Vec3 p = e.m_20318_(partialTick);
        Vec3 c = camera.m_90583_();
        float yaw = e.f_19859_ + (e.m_146908_() - e.f_19859_) * partialTick;
        pose.m_85836_();
        pose.m_85837_(p.f_82479_ - c.f_82479_, p.f_82480_ - c.f_82480_, p.f_82481_ - c.f_82481_);
        try {
            renderer.m_7392_(e, yaw, partialTick, pose, buffers, FULL_BRIGHT);
        } finally {
            pose.m_85849_();
        }
        return true;
    }
}
