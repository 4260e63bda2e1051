// Stand-in for Paper's DialogAction.
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.key.Key;

public record DialogAction(Key id) {
    /**
     * additions is dropped here; Paper sends it back with the click.
     */
    public static DialogAction customClick(Key id, Object additions) {
        return new DialogAction(id);
    }
}
