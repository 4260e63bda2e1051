/*
 * Enables the plug-in: loads the default config, hands its emotes list to ExpressiveCommands
 * before constructing it, tries to start ResourcePackServer with the configured host and the
 * server's port, and only then registers itself as a listener. Each joining player is sent the
 * pack. A click on a dialog button keyed expressive:emote/<name> makes BetterModel play <name>
 * from the expressive model on the clicking player. The static instance is set first in onEnable,
 * so getInstance already returns this plug-in while the later steps run.
 */
package dev.piny.expressive;

import io.papermc.paper.connection.PlayerGameConnection;
import io.papermc.paper.event.player.PlayerCustomClickEvent;

import java.io.File;
import java.util.ArrayList;

import kr.toxicity.model.api.bukkit.BetterModelBukkit;
import kr.toxicity.model.api.bukkit.platform.BukkitAdapter;

import net.kyori.adventure.key.Key;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Expressive extends JavaPlugin implements Listener {
    private static Expressive instance;

    public static Expressive getInstance() {
        return instance;
    }

    public File getModelFile() {
        // Built anew on each call from the data folder, e.g.
        // plugins/Expressive/expressive.bbmodel; the file may not exist yet.
        return new File(getDataFolder(), "expressive.bbmodel");
    }

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        ExpressiveCommands.emoteOverrides = (ArrayList<String>) getConfig().getStringList("emotes");
        new ExpressiveCommands();
        // A failing start is only logged: enabling goes on, the listeners are still registered,
        // and onJoin still calls sendTo for every player.
        try {
            ResourcePackServer.init(getConfig().getString("host"), Bukkit.getPort());
        } catch (Exception e) {
            getLogger().warning("[ResourcePack] Not serving the pack: " + e.getMessage());
        }
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        ResourcePackServer.shutdown();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        ResourcePackServer.sendTo(event.getPlayer());
    }

    // An emote button sends "expressive:emote/<name>": play that animation
    @EventHandler
    public void onCustomClick(PlayerCustomClickEvent event) {
        Key key = event.getIdentifier();
        // Keys in another namespace or without the emote/ prefix do nothing, and so do clicks that
        // don't come from a player's game connection; for expressive:emote/dance the animation
        // passed is dance.
        if (key.namespace().equals("expressive") && key.value().startsWith("emote/")
                && event.getCommonConnection() instanceof PlayerGameConnection connection) {
            BetterModelBukkit.platform().modelManager().animate(
                    BukkitAdapter.adapt(connection.getPlayer()),
                    "expressive", key.value().substring("emote/".length()));
        }
    }
}
