// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/**
 * Unlike Minecraft's packet, this one has no buffer read, write or handle.
 */
public class ClientboundSetPassengersPacket implements Packet {
    private final int vehicle;
    private final int[] passengers;

    public ClientboundSetPassengersPacket(Entity vehicle) {
        this.vehicle = vehicle.m_19879_();
        this.passengers = vehicle.m_20197_().stream().mapToInt(Entity::m_19879_).toArray();
    }

    public int m_179296_() { return vehicle; }
    public int[] m_179297_() { return passengers; }
}
