// 替身（非游戏本体）：代替 Brigadier 的 com.mojang.brigadier.CommandDispatcher：登记命令树，解析并执行一行命令。
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Keeps and returns the builder itself, whereas Brigadier builds a LiteralCommandNode and
     * returns that.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    /** 按命令树解析；source 不满足 requires 的节点看不见，就像不存在。 */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(roots, new StringReader(input), source, arguments);
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> parse(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source,
                             Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) {
                continue;
            }
            reader.setCursor(start);
            if (node instanceof LiteralArgumentBuilder<?> literal) {
                if (!reader.readUnquotedString().equals(literal.getLiteral())) {
                    continue;
                }
            } else if (node instanceof RequiredArgumentBuilder<?, ?> argument) {
                if (!reader.canRead()) {
                    continue;
                }
                // A failed argument parse throws straight out of execute, while Brigadier records
                // the error and still tries sibling nodes.
                arguments.put(argument.getName(), argument.getType().parse(reader));
            }
            if (!reader.canRead()) {
                return node.getCommand();
            }
            if (reader.peek() != ' ') {
                continue;
            }
            reader.skip();
            Command<S> found = parse(node.getArguments(), reader, source, arguments);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
