// Stand-in for Bukkit's EventHandler: marks the methods that PluginManager hands events to.
package org.bukkit.event;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface EventHandler {
}
