// Stand-in for Paper's DialogBase.
package io.papermc.paper.registry.data.dialog;

import net.kyori.adventure.text.Component;

/**
 * Keeps only the title, unlike Paper's.
 */
public record DialogBase(Component title) {
    public static DialogBase builder(Component title) {
        return new DialogBase(title);
    }

    public DialogBase build() {
        return this;
    }
}
