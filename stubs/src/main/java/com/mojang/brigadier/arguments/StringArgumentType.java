// Stand-in for Mojang's Brigadier StringArgumentType (single words), written from this project's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    public static StringArgumentType word() { return new StringArgumentType(); }
    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override public String parse(String word) { return word; }
}
