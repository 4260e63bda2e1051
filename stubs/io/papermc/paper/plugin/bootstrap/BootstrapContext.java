// Stand-in for Paper's BootstrapContext.
package io.papermc.paper.plugin.bootstrap;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import java.nio.file.Path;

/**
 * Lacks Paper's getLogger and getConfiguration.
 */
public record BootstrapContext(Path getDataDirectory, LifecycleEventManager<BootstrapContext> getLifecycleManager) {
}
