// Stand-in for Paper's LifecycleEventManager.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents.*;

import java.util.function.Consumer;

public class LifecycleEventManager<O> {
    public <R> void registerEventHandler(LifecycleEventType<R> type, Consumer<Event<R>> handler) {
        type.handlers.add(handler);
    }

    public void registerEventHandler(Runnable handlerConfiguration) {
        // Runs at once, unlike Paper, which registers a handler configuration.
        handlerConfiguration.run();
    }
}
