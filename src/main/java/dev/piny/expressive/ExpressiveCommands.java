/*
 * Registers an "expressive" command tree with "dialog play", "dialog stop" and "reload" branches,
 * which is added only when the COMMANDS lifecycle event fires after construction. "dialog play"
 * builds a dialog with one button per name in the shared static emote list. "stop" plays the
 * "_blank" animation on the executor. "reload" refills that list from the config, copies the model
 * file into BetterModel's players directory and then runs BetterModel's own reload. The list
 * starts empty and stays so until something assigns it, such as reload.
 */
package dev.piny.expressive;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import kr.toxicity.model.api.bukkit.BetterModelBukkit;
import kr.toxicity.model.api.bukkit.platform.BukkitAdapter;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@SuppressWarnings("UnstableApiUsage")
public class ExpressiveCommands {
    /**
     * Reload replaces this reference instead of mutating it, so every later getEmotes call sees
     * the new list.
     */
    public static ArrayList<String> emoteOverrides = new ArrayList<>();

    /**
     * Returns the shared list itself, so a caller that edits it changes what every later dialog
     * shows.
     */
    public ArrayList<String> getEmotes() {
        return emoteOverrides;
    }

    public ExpressiveCommands() {
        Expressive.getInstance().getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, e -> {
            e.registrar().register(Commands.literal("expressive")
                    .then(Commands.literal("dialog")
                            .then(Commands.literal("play").requires(source -> source.getSender().hasPermission("expressive.use")).executes(ctx -> {
                                // Built fresh on each run so it reflects the current list; for
                                // example, emote "wave" gives a button "wave" with tooltip "Play
                                // the wave emote" that sends the click key expressive:emote/wave.
                                Dialog dialog = Dialog.create(
                                        builder -> builder.empty().base(DialogBase.builder(Component.text("Emotes")).build()).type(DialogType.multiAction(
                                                getEmotes().stream().map(emote -> ActionButton.builder(Component.text(emote)).tooltip(Component.text("Play the " + emote + " emote")).action(DialogAction.customClick(Key.key("expressive", "emote/" + emote), null)).build()).toList()).build()));
                                // A non-player executor such as the console gets no dialog, yet
                                // the command still reports success.
                                if (ctx.getSource().getExecutor() instanceof Player player) {
                                    player.showDialog(dialog);
                                }
                                // Brigadier treats 1 as a successful run.
                                return 1;
                            }))).then(Commands.literal("stop")
                                    .executes(ctx -> {
                                        // This branch has no permission requirement, so any player
                                        // can stop their own emote.
                                        if (ctx.getSource().getExecutor() instanceof Player player) {
                                            BetterModelBukkit.platform().modelManager().animate(
                                                    BukkitAdapter.adapt(player),
                                                    "expressive", "_blank");
                                        }
                                        return 1;
                                    }))
                    .then(Commands.literal("reload").requires(source -> source.getSender().hasPermission("expressive.reload")).executes(ctx -> {
                        // 1. Reload config to reload all the emotes
                        Expressive.getInstance().reloadConfig();

                        var sender = ctx.getSource().getSender();

                        sender.sendRichMessage("<yellow>[1/4] Reloading config...");

                        // The cast requires the list returned by the config to be an ArrayList.
                        emoteOverrides = (ArrayList<String>) Expressive.getInstance().getConfig().getStringList("emotes");

                        // With three configured emotes this prints "[2/4] 3 emotes loaded from
                        // config".
                        sender.sendRichMessage("<yellow>[2/4] %s emotes loaded from config".formatted(emoteOverrides.size()));

                        // 2. Copy expressive.bbmodel to plugins/BetterModel/players/
                        sender.sendRichMessage("<yellow>[3/4] Copying expressive.bbmodel to BetterModel's players directory...");
                        try {
                            File pluginModelFile = Expressive.getInstance().getModelFile();
                            // Returning here skips the copy and the BetterModel reload, though the
                            // command still counts as successful.
                            if (!pluginModelFile.exists()) {
                                sender.sendRichMessage("<red>expressive.bbmodel not found in plugin folder");
                                return 1;
                            }

                            // Resolves a sibling plugin folder; the players directory is the one
                            // the bootstrapper creates, and Files.copy needs it to exist.
                            Path betterModelTarget = Expressive.getInstance().getDataFolder().getParentFile().toPath().resolve("BetterModel/players/expressive.bbmodel");
                            java.nio.file.Files.copy(pluginModelFile.toPath(), betterModelTarget, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                        } catch (Exception ex) {
                            // Any failure is reported to the sender by its message only, and the
                            // BetterModel reload is skipped.
                            sender.sendRichMessage("<red>Failed to copy expressive.bbmodel: " + ex.getMessage());
                            return 1;
                        }

                        // 3. Reload BetterModel
                        sender.sendRichMessage("<yellow>[4/4] Reloading BetterModel...");
                        // Runs as the same sender, so that sender also needs permission for
                        // BetterModel's reload command.
                        Bukkit.dispatchCommand(sender, "bm reload");
                        return 1;
                    })).build());
        });
    }
}
