// Stand-in for Paper's ActionButton.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.action.DialogAction;

import net.kyori.adventure.text.Component;

public record ActionButton(Component label, Component tooltip, DialogAction action) {
    /**
     * Returns the button itself, not a separate builder, and keeps no width.
     */
    public static ActionButton builder(Component label) {
        return new ActionButton(label, null, null);
    }

    public ActionButton tooltip(Component tooltip) {
        return new ActionButton(label, tooltip, action);
    }

    public ActionButton action(DialogAction action) {
        return new ActionButton(label, tooltip, action);
    }

    public ActionButton build() {
        return this;
    }
}
