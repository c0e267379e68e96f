// Stand-in for Mojang's Brigadier CommandSyntaxException, written from this project's calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
