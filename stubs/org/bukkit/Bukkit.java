// Stand-in for the Paper server and the BetterModel plug-in (a renderer, not rebuilt) that it runs.
package org.bukkit;

import static org.bukkit.command.CommandSender.plain;

import dev.piny.pineLib.PineLib;

import io.papermc.paper.command.brigadier.*;
import io.papermc.paper.connection.PlayerGameConnection;
import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.event.player.PlayerCustomClickEvent;
import io.papermc.paper.plugin.bootstrap.*;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import io.papermc.paper.registry.data.dialog.ActionButton;

import java.io.*;
import java.lang.reflect.*;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

import kr.toxicity.model.api.BetterModel;
import kr.toxicity.model.api.bukkit.BetterModelBukkit;
import kr.toxicity.model.api.manager.ModelManager;
import kr.toxicity.model.api.platform.PlatformPlayer;

import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.resource.ResourcePackRequest;
import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {
    private static final List<Listener> listeners = new ArrayList<>();
    private static final Set<String> models = new HashSet<>();
    private static Commands commands;
    private static int port;

    public static final class PluginManager {
        /**
         * The plugin argument is ignored here, while Bukkit records each listener under its
         * plug-in.
         */
        public void registerEvents(Listener listener, JavaPlugin plugin) {
            listeners.add(listener);
        }
    }

    public static PluginManager getPluginManager() {
        return new PluginManager();
    }

    public static int getPort() {
        return port;
    }

    public static boolean dispatchCommand(CommandSender sender, String line) {
        if (commands.root.execute(line.split(" "), 0, new CommandSourceStack(sender, sender instanceof Player player ? player : null))) {
            return true;
        }
        sender.sendMessage(Component.text("Unknown or incomplete command: " + line));
        return false;
    }

    static void callEvent(Object event) throws ReflectiveOperationException {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Only handlers whose first parameter is exactly the event's class are called, in
                // list and reflection order; Bukkit also orders handlers by priority.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == event.getClass()) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    // BetterModel's reload
    static int reloadModels() {
        models.clear();
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(Path.of("plugins/BetterModel/build.zip")));
             DirectoryStream<Path> files = Files.newDirectoryStream(Files.createDirectories(Path.of("plugins/BetterModel/players")), "*.bbmodel")) {
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(file.getFileName().toString()));
                Files.copy(file, zip);
                models.add(file.getFileName().toString().replace(".bbmodel", ""));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return models.size();
    }

    public static void main(String[] args) throws Exception {
        listeners.clear();
        commands = new Commands();
        List<Map<String, String>> plugins = new ArrayList<>();
        for (URL url : Collections.list(Bukkit.class.getClassLoader().getResources("paper-plugin.yml"))) {
            plugins.add(new Yaml().load(url.openStream()));
            ((PluginBootstrap) Class.forName(plugins.getLast().get("bootstrapper")).getConstructor().newInstance())
                    .bootstrap(new BootstrapContext(Path.of("plugins", plugins.getLast().get("name")), new LifecycleEventManager<>()));
        }
        LifecycleEvents.DATAPACK_DISCOVERY.fire(new LifecycleEvents.DatapackRegistrar());

        // BetterModel, its own model manager
        reloadModels();
        BetterModel.register((BetterModelBukkit) Proxy.newProxyInstance(Bukkit.class.getClassLoader(),
                new Class<?>[] {BetterModelBukkit.class, ModelManager.class}, (self, method, a) -> switch (method.getName()) {
                    case "modelManager" -> self;
                    case "animate" -> {
                        System.out.println("[BetterModel] " + ((PlatformPlayer) a[0]).name()
                                + (models.contains(a[1]) ? " plays " + a[1] + "/" + a[2] : ": no model " + a[1]));
                        yield models.contains(a[1]);
                    }
                    default -> throw new UnsupportedOperationException(method.getName());
                }));
        commands.register(Commands.literal("bm").then(Commands.literal("reload").executes(context -> {
            context.getSource().getSender().sendMessage(Component.text("[BetterModel] reloaded " + reloadModels() + " player models"));
            return 1;
        })).build());

        // Unlike Bukkit's configured server port, getPort here reports the port this HTTP listener
        // actually bound, from the port property or 25565, so with 0 it is the free port chosen.
        port = PineLib.bind(Integer.getInteger("port", 25565));
        List<JavaPlugin> enabled = new ArrayList<>();
        for (Map<String, String> plugin : plugins) {
            enabled.add((JavaPlugin) Class.forName(plugin.get("main")).getConstructor().newInstance());
            enabled.getLast().init(plugin.get("name"));
            enabled.getLast().onEnable();
        }
        LifecycleEvents.COMMANDS.fire(commands);

        Map<String, OnlinePlayer> players = new HashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            String[] words = line.split(" ");
            try {
                switch (words[0]) {
                    case "join" -> {
                        players.put(words[1], new OnlinePlayer(words[1], Arrays.asList(words).subList(2, words.length), new Dialog[1]));
                        callEvent(new PlayerJoinEvent(players.get(words[1])));
                    }
                    case "run" -> dispatchCommand(players.get(words[1]), line.split(" ", 3)[2]);
                    case "click" -> {
                        for (ActionButton button : players.get(words[1]).dialog[0].type().buttons()) {
                            if (plain(button.label()).equals(words[2])) {
                                callEvent(new PlayerCustomClickEvent(button.action().id(), (PlayerGameConnection) () -> players.get(words[1])));
                            }
                        }
                    }
                    default -> dispatchCommand((CommandSender) () -> "CONSOLE", line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        enabled.forEach(JavaPlugin::onDisable);
        PineLib.close();
    }

    private record OnlinePlayer(String getName, List<String> permissions, Dialog[] dialog) implements Player {
        /**
         * Only the names given after join count here; Bukkit also grants operators and default
         * permissions.
         */
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }

        public void showDialog(DialogLike shown) {
            dialog[0] = (Dialog) shown;
            sendMessage(Component.text("dialog " + plain(dialog[0].base().title()) + ":" + String.join("", dialog[0].type().buttons().stream()
                    .map(button -> " [" + plain(button.label()) + " (" + plain(button.tooltip()) + ") -> " + button.action().id().asString() + "]")
                    .toList())));
        }

        public void sendResourcePacks(ResourcePackRequest request) {
            request.packs().forEach(pack -> sendMessage(Component.text("resource pack " + pack.uri() + " sha1=" + pack.hash()
                    + " id=" + pack.id() + " required=" + request.required())));
        }
    }
}
