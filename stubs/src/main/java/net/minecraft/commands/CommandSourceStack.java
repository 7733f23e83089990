// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: a player (whose replies go to chat) or the console. */
public class CommandSourceStack {
    private final ServerPlayer player;
    private final Consumer<String> chat;

    public CommandSourceStack(ServerPlayer player, Consumer<String> chat) {
        this.player = player;
        this.chat = chat;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public void m_81354_(Component message, boolean broadcast) { chat.accept(message.getString()); }
    public void m_81352_(Component message) { chat.accept(message.getString()); }
}
