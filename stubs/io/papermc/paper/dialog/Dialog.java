// Stand-in for Paper's Dialog.
package io.papermc.paper.dialog;

import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.function.UnaryOperator;

import net.kyori.adventure.dialog.DialogLike;

public record Dialog(DialogBase base, DialogType type) implements DialogLike {
    public static Dialog create(UnaryOperator<Dialog> builder) {
        return builder.apply(new Dialog(null, null));
    }

    /**
     * Returns this Dialog, not a builder as in Paper.
     */
    public Dialog empty() {
        return this;
    }

    public Dialog base(DialogBase base) {
        return new Dialog(base, type);
    }

    public Dialog type(DialogType type) {
        return new Dialog(base, type);
    }
}
