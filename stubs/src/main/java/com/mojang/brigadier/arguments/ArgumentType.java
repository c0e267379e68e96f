// Stand-in for Mojang's Brigadier ArgumentType: parses one word of the input, written from this project's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
