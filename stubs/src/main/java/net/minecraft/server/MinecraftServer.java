// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    /** The server of one level. */
    public MinecraftServer(ServerLevel overworld) { }
}
