// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.network;

import java.util.function.Consumer;

/** A player's connection: what the server sends runs on the client that listens, if any. */
public class Connection {
    private Consumer<Object> receiver;

    /** Set by the integrated client; a dedicated server's players have none. */
    public void setReceiver(Consumer<Object> receiver) { this.receiver = receiver; }

    public boolean hasChannel() { return receiver != null; }

    /** Hands a packet (or a Runnable that decodes and handles one) to the client. */
    public void deliver(Object packet) {
        if (receiver != null) receiver.accept(packet);
    }
}
