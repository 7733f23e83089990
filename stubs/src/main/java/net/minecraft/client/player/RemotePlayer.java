// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** Another player as this client sees it. */
public class RemotePlayer extends Player {
    public RemotePlayer(ClientLevel level, String name) {
        super(level, name);
    }

    @Override
    public void m_8119_() {
        m_6075_();
    }
}
