// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** The player this client plays: it mirrors the server's player of the same id. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /**
     * tick: declared here (descriptor ()V). The server moves the player and the client copies
     * its position each tick, so the client's tick runs only the entity base tick, no movement
     * and no AI.
     */
    @Override
    public void m_8119_() {
        m_6075_();
    }
}
