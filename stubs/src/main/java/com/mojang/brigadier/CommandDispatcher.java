// Stand-in for Brigadier (com.mojang.brigadier), a plain stand-in written for this project.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * Holds the command tree and runs commands: the input is split into words at spaces, each word is
 * matched against the current node's children (a literal by its exact word, otherwise an argument
 * whose type parses it; a child the source may not use is skipped), a node with a redirect
 * continues at the redirect's children, and the command of the last matched node runs.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return (LiteralCommandNode<S>) root.getChild(build.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        CommandNode<S> lastMatched = null;
        int pos = 0;
        int len = input.length();
        while (pos < len) {
            if (lastMatched != null) {
                // words are separated by one space
                if (input.charAt(pos) != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            input, pos);
                }
                pos++;
            }
            int end = input.indexOf(' ', pos);
            if (end < 0) end = len;
            String word = input.substring(pos, end);
            CommandNode<S> next = null;
            CommandSyntaxException argumentError = null;
            CommandNode<S> literal = node.getChild(word);
            if (literal instanceof LiteralCommandNode<S> && literal.canUse(source)) {
                next = literal;
            } else {
                for (CommandNode<S> child : node.getChildren()) {
                    if (!(child instanceof ArgumentCommandNode<S, ?> arg) || !arg.canUse(source)) continue;
                    try {
                        arguments.put(arg.getName(), arg.getType().parse(word));
                        next = arg;
                        break;
                    } catch (CommandSyntaxException e) {
                        if (argumentError == null) argumentError = e;
                    }
                }
            }
            if (next == null) {
                if (argumentError != null) {
                    throw new CommandSyntaxException(argumentError.getRawMessage(), input, pos);
                }
                if (node == root) throw new CommandSyntaxException("Unknown command", input, pos);
                throw new CommandSyntaxException("Incorrect argument for command", input, pos);
            }
            lastMatched = next;
            pos = end;
            node = next.getRedirect() != null && end < len ? next.getRedirect() : next;
        }
        if (lastMatched == null) throw new CommandSyntaxException("Unknown command", input, 0);
        Command<S> command = lastMatched.getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command", input, len);
        return command.run(new CommandContext<>(source, input, arguments));
    }
}
