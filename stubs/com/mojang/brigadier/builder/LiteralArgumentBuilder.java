// Stand-in for Brigadier's LiteralArgumentBuilder, also standing for the node it builds.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;

import java.util.*;
import java.util.function.*;

public class LiteralArgumentBuilder<S> {
    private final String literal;
    private final List<LiteralArgumentBuilder<S>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private ToIntFunction<CommandContext<S>> command;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public LiteralArgumentBuilder<S> executes(ToIntFunction<CommandContext<S>> command) {
        this.command = command;
        return this;
    }

    /**
     * Returns the builder itself here; Brigadier's build() returns a separate LiteralCommandNode.
     */
    public LiteralArgumentBuilder<S> build() {
        return this;
    }

    // False when no command the source may run takes words[next..]
    public boolean execute(String[] words, int next, S source) {
        if (next == words.length) {
            return command != null && command.applyAsInt(new CommandContext<>(source)) >= 0;
        }
        return children.stream().anyMatch(child -> child.literal.equals(words[next]) && child.requirement.test(source)
                && child.execute(words, next + 1, source));
    }
}
