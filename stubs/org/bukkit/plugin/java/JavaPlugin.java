// Stand-in for Paper's JavaPlugin, with the top-level values of its config.yml.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    public record Configuration(Map<String, Object> values) {
        public String getString(String path) {
            return (String) values.get(path);
        }

        public List<String> getStringList(String path) {
            // A missing key throws here, while Bukkit's getStringList returns an empty list.
            return new ArrayList<>((List<String>) values.get(path));
        }
    }

    private File dataFolder;
    private Configuration config;

    public void init(String name) {
        dataFolder = new File("plugins", name);
    }

    public abstract void onEnable();

    public abstract void onDisable();

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return Logger.getLogger(dataFolder.getName());
    }

    public LifecycleEventManager<JavaPlugin> getLifecycleManager() {
        return new LifecycleEventManager<>();
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            dataFolder.mkdirs();
            io(() -> Files.copy(getClass().getResourceAsStream("/config.yml"), dataFolder.toPath().resolve("config.yml")));
        }
    }

    public void reloadConfig() {
        config = null;
    }

    public Configuration getConfig() {
        // A missing config.yml throws here; Paper instead loads an empty configuration with the
        // jar's config.yml as defaults.
        return config = config != null ? config
                : new Configuration(new Yaml().load(io(() -> Files.readString(dataFolder.toPath().resolve("config.yml")))));
    }

    private static <T> T io(Callable<T> call) {
        try {
            return call.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
