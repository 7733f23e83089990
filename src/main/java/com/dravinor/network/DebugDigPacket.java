/*
 * Carries an entity's AI and digging debug state from server to client and keeps only the latest
 * copy per entity id in a client-side map. The server builds a packet and passes it to send, which
 * skips players whose connection lacks the mod channel. The client decodes it, and handle stores
 * it in CLIENT_DATA. clientTick must be called regularly on the client so that entries not
 * refreshed within 500 ms are dropped.
 */
package com.dravinor.network;

import com.dravinor.DraviNor;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务端 → 客户端推送的僵尸调试状态包。
 */
public class DebugDigPacket {

    /** 客户端静态缓存：entityId → 最新调试数据 */
    public static final Map<Integer, DebugDigPacket> CLIENT_DATA = new HashMap<>();

    // ── 字段 ─────────────────────────────────────────────────────────────────
    public final int    entityId;
    public final double goalX, goalY, goalZ;   // AI 目标位置
    public final int    digX, digY, digZ;       // 当前挖掘方块坐标
    /**
     * Flags combine with bitwise OR, so climbing plus escape gives 5; test a bit with flags &
     * FLAG_ESCAPE.
     */
    public final byte   flags;                  // bit0=climbing bit1=memory bit2=escape
    public final String stateName;              // 当前状态名
    public final float  digRatio;               // 挖掘比例
    /**
     * decode goes through the constructor, so on the client this holds the time the packet was
     * decoded there, not the time it was sent.
     */
    public final long   clientTick;             // 创建时的系统时间（毫秒）

    public static final byte FLAG_CLIMBING = 1;
    public static final byte FLAG_MEMORY   = 2;
    public static final byte FLAG_ESCAPE   = 4;

    // ── 构造 & 编解码 ────────────────────────────────────────────────────────
    public DebugDigPacket(int entityId,
                          double goalX, double goalY, double goalZ,
                          int digX, int digY, int digZ,
                          byte flags, String stateName, float digRatio) {
        this.entityId  = entityId;
        this.goalX = goalX; this.goalY = goalY; this.goalZ = goalZ;
        this.digX  = digX;  this.digY  = digY;  this.digZ  = digZ;
        this.flags     = flags;
        this.stateName = stateName;
        this.digRatio  = digRatio;
        this.clientTick = System.currentTimeMillis();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.writeDouble(goalX);  buf.writeDouble(goalY);  buf.writeDouble(goalZ);
        buf.writeInt(digX);      buf.writeInt(digY);       buf.writeInt(digZ);
        buf.writeByte(flags);
        // The 24 here must match the limit passed when decode reads this string.
        buf.m_130072_(stateName, 24);
        buf.writeFloat(digRatio);
    }

    /**
     * Reads fields in exactly the order encode writes them, so a change to either method must be
     * mirrored in the other.
     */
    public static DebugDigPacket decode(FriendlyByteBuf buf) {
        return new DebugDigPacket(
            buf.m_130242_(),
            buf.readDouble(), buf.readDouble(), buf.readDouble(),
            buf.readInt(),    buf.readInt(),    buf.readInt(),
            buf.readByte(),
            buf.m_130136_(24),
            buf.readFloat()
        );
    }

    // ── 处理：把收到的数据写入客户端缓存 ─────────────────────────────────────
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The store is queued as work rather than done directly in the handler, and it runs only
        // on the client side; a newer packet for the same id replaces the older entry.
        ctx.get().enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> CLIENT_DATA.put(entityId, this))
        );
        ctx.get().setPacketHandled(true);
    }

    // ── 清扫过期条目（超过 500 毫秒未更新则删除）──────────────────────────────
    public static void clientTick() {
        long now = System.currentTimeMillis();
        // For example, an entry decoded at 1000 ms survives a sweep at 1500 ms (gap 500) but is
        // removed at 1501 ms.
        CLIENT_DATA.values().removeIf(d -> now - d.clientTick > 500);
    }

    // ── 服务端发送辅助（静态）：客户端未安装本模组的频道时不发送 ─────────────
    public static void send(ServerPlayer player, DebugDigPacket pkt) {
        Connection conn = player.f_8906_.m_6198_();
        // Sending to a client that lacks the channel is skipped silently rather than attempted.
        if (!DraviNor.CHANNEL.isRemotePresent(conn)) return;
        DraviNor.CHANNEL.sendTo(pkt, conn,
            NetworkDirection.PLAY_TO_CLIENT);
    }
}
