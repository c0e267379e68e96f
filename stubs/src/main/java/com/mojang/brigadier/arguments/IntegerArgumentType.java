// Stand-in for Mojang's Brigadier IntegerArgumentType, written from this project's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record IntegerArgumentType(int minimum, int maximum) implements ArgumentType<Integer> {
    public static IntegerArgumentType integer(int minimum, int maximum) { return new IntegerArgumentType(minimum, maximum); }
    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    @Override public Integer parse(String word) throws CommandSyntaxException {
        int value;
        try { value = Integer.parseInt(word); } catch (NumberFormatException exception) { throw new CommandSyntaxException("Invalid integer '" + word + "'"); }
        // One message covers both bounds here; Brigadier reports too low and too high with
        // separate messages.
        if (value < minimum || value > maximum) throw new CommandSyntaxException("Integer must be between " + minimum + " and " + maximum + ", found " + value);
        return value;
    }
}
