package dev.piny.expressive;

import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jspecify.annotations.NonNull;

@SuppressWarnings("UnstableApiUsage")
public class ExpressiveBootstrapper implements PluginBootstrap {
    @Override
    public void bootstrap(@NonNull BootstrapContext context) {
        LifecycleEventManager<BootstrapContext> manager = context.getLifecycleManager();
        // At datapack discovery, register the bundled /expressive_dp resource directory as a pack
        // named "provided". A URI or I/O failure here aborts bootstrap as an unchecked exception.
        manager.registerEventHandler(LifecycleEvents.DATAPACK_DISCOVERY.newHandler(event -> {
            try {
                URI uri = this.getClass().getResource("/expressive_dp").toURI();
                event.registrar().discoverPack(uri, "provided");
            } catch (URISyntaxException | IOException e) {
                throw new RuntimeException(e);
            }
        }));

        // Ensure BetterModel's players directory exists
        Path betterModelPlayerDir = context.getDataDirectory().getParent().resolve("BetterModel").resolve("players");
        // Creates the whole parent chain of both copies below, BetterModel's players directory and
        // the plug-in's own data directory, which the server does not create before bootstrap.
        // Without them, Files.copy throws NoSuchFileException. The boolean results are ignored.
        betterModelPlayerDir.toFile().mkdirs();
        context.getDataDirectory().toFile().mkdirs();

        try {
            // First, extract expressive.bbmodel from resources to plugin folder
            Path pluginModelFile = context.getDataDirectory().resolve("expressive.bbmodel");
            Path betterModelTarget = context.getDataDirectory().getParent().resolve("BetterModel/players/expressive.bbmodel");

            // Only extract if it doesn't exist in the plugin folder
            if (!Files.exists(pluginModelFile)) {
                try (InputStream modelStream = this.getClass().getResourceAsStream("/expressive.bbmodel")) {
                    if (modelStream == null) {
                        throw new RuntimeException("Could not find expressive.bbmodel resource");
                    }
                    Files.copy(modelStream, pluginModelFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }

            // Now copy from plugin folder to BetterModel's players directory
            Files.copy(pluginModelFile, betterModelTarget, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
