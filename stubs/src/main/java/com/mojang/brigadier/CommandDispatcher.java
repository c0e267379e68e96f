// Stand-in for Mojang's Brigadier CommandDispatcher: walks the registered tree word by word, written from this project's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Literals match by name, arguments by parsing; a node whose requirement fails is not seen. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        CommandSyntaxException argumentError = null;
        for (String word : input.trim().split(" +")) {
            CommandNode<S> next = null;
            // Children are tried in insertion order and the first match is kept without
            // backtracking; Brigadier tries literals before arguments and keeps the best parse of
            // the whole input.
            for (CommandNode<S> child : node.children.values()) {
                if (!child.requirement.test(source)) continue;
                if (child.type == null) {
                    if (child.name.equals(word)) { next = child; break; }
                } else {
                    try { arguments.put(child.name, child.type.parse(word)); next = child; break; } catch (CommandSyntaxException exception) { argumentError = exception; }
                }
            }
            if (next == null) throw argumentError != null ? argumentError : new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
        }
        if (node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command.run(new CommandContext<>(source, arguments));
    }
}
