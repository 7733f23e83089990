// Stand-in for Brigadier (com.mojang.brigadier), a plain stand-in written for this project.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses one word of command input into a value. */
public interface ArgumentType<T> {
    /** Parses the word; a CommandSyntaxException without position says what is wrong. */
    T parse(String word) throws CommandSyntaxException;
}
