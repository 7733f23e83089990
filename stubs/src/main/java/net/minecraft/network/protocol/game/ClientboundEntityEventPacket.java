// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** An entity event (Level.broadcastEntityEvent) sent to the clients; the client calls handleEntityEvent. */
public class ClientboundEntityEventPacket implements Packet {
    private final int entityId;
    private final byte eventId;

    public ClientboundEntityEventPacket(Entity entity, byte eventId) {
        this.entityId = entity.m_19879_();
        this.eventId = eventId;
    }

    public int entityId() { return entityId; }

    public byte eventId() { return eventId; }
}
