// Stand-in for Bukkit's CommandSender: prints what it gets, a player's behind [<name>].
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;

public interface CommandSender extends Audience {
    String getName();

    // The console's: it may do anything
    default boolean hasPermission(String permission) {
        return true;
    }

    default void sendRichMessage(String message) {
        sendMessage(MiniMessage.miniMessage().deserialize(message));
    }

    default void sendMessage(Component message) {
        System.out.println((this instanceof Player ? "[" + getName() + "] " : "") + plain(message));
    }

    static String plain(Component text) {
        return PlainTextComponentSerializer.plainText().serialize(text);
    }
}
