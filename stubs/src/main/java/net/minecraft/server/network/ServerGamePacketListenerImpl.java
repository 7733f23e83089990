// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;
    private final Connection connection = new Connection();

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.f_9743_ = player; }

    public Connection m_6198_() { return connection; }
}
