// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses input against it
// (a node the source may not use is invisible) and runs the command the input ends on.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** The deepest node a parse reached, the reader after it, its arguments and the errors met where it stopped. */
    private record Parse<S>(CommandNode<S> node, StringReader reader, Map<String, Object> arguments,
                            List<CommandSyntaxException> errors) {
        /** Lower is better: input all read first, then no errors. */
        int rank() {
            return (reader.canRead() ? 2 : 0) + (errors.isEmpty() ? 0 : 1);
        }
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses {@code input} (no leading slash) for {@code source} and returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, new StringReader(input), source, new LinkedHashMap<>());
        StringReader reader = parse.reader();
        if (reader.canRead()) {
            if (parse.errors().size() == 1) {
                throw parse.errors().get(0);
            }
            throw reader.error(parse.node() == root ? "Unknown command" : "Incorrect argument for command");
        }
        if (parse.node().getCommand() == null) {
            throw reader.error("Unknown or incomplete command");
        }
        // This runs just the one command; Brigadier's dispatcher also follows redirects and forks,
        // which these nodes lack.
        return parse.node().getCommand().run(new CommandContext<>(source, parse.arguments()));
    }

    private Parse<S> parse(CommandNode<S> node, StringReader at, S source, Map<String, Object> arguments) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(at)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(at);
            Map<String, Object> args = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, args);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            // Go on to the children only past a space with more input after it; a lone trailing
            // space stays unread and fails the parse.
            Parse<S> found;
            if (reader.canRead(2)) {
                reader.skip();
                found = parse(child, reader, source, args);
            } else {
                found = new Parse<>(child, reader, args, List.of());
            }
            if (best == null || found.rank() < best.rank()) {
                best = found;
            }
        }
        return best != null ? best : new Parse<>(node, at, arguments, errors);
    }
}
