// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) { this.level = level; }

    /** broadcastAndSend: to every player tracking the entity, and to the entity itself when it is a player. */
    public void m_8394_(Entity entity, Packet packet) {
        for (ServerPlayer p : level.m_6907_()) p.f_8906_.m_6198_().deliver(packet);
    }
}
