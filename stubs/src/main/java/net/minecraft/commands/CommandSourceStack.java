// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: a player (whose replies go to chat) or the console, with a permission level. */
public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;
    private final Consumer<String> chat;

    public CommandSourceStack(ServerPlayer player, int permissionLevel, Consumer<String> chat) {
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.chat = chat;
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public void m_81354_(Component message, boolean broadcast) { chat.accept(message.getString()); }
    public void m_81352_(Component message) { chat.accept(message.getString()); }
}
