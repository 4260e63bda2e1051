// Stand-in for Paper's Commands.
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public class Commands {
    public final LiteralArgumentBuilder<CommandSourceStack> root = literal("");

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String literal) {
        return new LiteralArgumentBuilder<>(literal);
    }

    /**
     * Returns nothing, while Paper's returns the registered labels.
     */
    public void register(LiteralArgumentBuilder<CommandSourceStack> command) {
        root.then(command);
    }
}
