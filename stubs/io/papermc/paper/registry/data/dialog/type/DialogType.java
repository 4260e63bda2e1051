// Stand-in for Paper's DialogType.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

import java.util.List;

public record DialogType(List<ActionButton> buttons) {
    /**
     * Takes no columns or exit action.
     */
    public static DialogType multiAction(List<ActionButton> buttons) {
        return new DialogType(buttons);
    }

    public DialogType build() {
        return this;
    }
}
