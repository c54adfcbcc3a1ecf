// Stand-in for Brigadier (the game's command library): parses, runs and completes typed commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the whole input node by node, then runs the command of the last node. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                int start = reader.getCursor();
                try {
                    Object value = child.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                                input, reader.getCursor());
                    }
                    if (value != null) arguments.put(child.getName(), value);
                    // The first usable child that parses wins and the loop stops, and no redirect
                    // is followed; Brigadier instead parses every relevant child, keeps the best
                    // result and follows redirects.
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    reader.setCursor(start);
                    if (error == null || !(child instanceof LiteralCommandNode)) error = e;
                }
            }
            if (next == null) {
                if (node == root) throw new CommandSyntaxException("Unknown command", input, 0);
                throw error != null ? error : new CommandSyntaxException("Incorrect argument for command", input, reader.getCursor());
            }
            node = next;
            if (reader.canRead()) reader.skip();
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** Completions for the argument at the end of the input, from the nodes the source may use. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        descend:
        while (true) {
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                int start = reader.getCursor();
                try {
                    Object value = child.parse(reader);
                    if (reader.canRead() && reader.peek() == ' ') {
                        reader.skip();
                        if (value != null) arguments.put(child.getName(), value);
                        node = child;
                        continue descend;
                    }
                } catch (CommandSyntaxException ignored) {
                }
                reader.setCursor(start);
            }
            break;
        }
        CommandContext<S> context = new CommandContext<>(source, input, arguments);
        List<Suggestion> all = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            try {
                all.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, reader.getCursor())).join().getList());
            } catch (CommandSyntaxException ignored) {
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(all));
    }
}
