// Stand-in for Paper's LifecycleEvents, fired once a start, and their registrars.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;

import java.io.*;
import java.net.URI;
import java.util.*;
import java.util.function.Consumer;

public final class LifecycleEvents {
    public static final LifecycleEventType<DatapackRegistrar> DATAPACK_DISCOVERY = new LifecycleEventType<>();
    public static final LifecycleEventType<Commands> COMMANDS = new LifecycleEventType<>();

    public static final class LifecycleEventType<R> {
        public final List<Consumer<Event<R>>> handlers = new ArrayList<>();

        public Runnable newHandler(Consumer<Event<R>> handler) {
            return () -> handlers.add(handler);
        }

        public void fire(R registrar) {
            handlers.forEach(handler -> handler.accept(new Event<>(registrar)));
            handlers.clear();
        }
    }

    public record Event<R>(R registrar) {
    }

    public static class DatapackRegistrar {
        public void discoverPack(URI uri, String id) throws IOException {
            // Only prints the pack's pack.mcmeta here; Paper's registrar adds the pack to those
            // the server loads.
            try (InputStream in = URI.create(uri + "/pack.mcmeta").toURL().openStream()) {
                System.out.println("[Datapack] " + id + ": " + new String(in.readAllBytes()).strip());
            }
        }
    }
}
