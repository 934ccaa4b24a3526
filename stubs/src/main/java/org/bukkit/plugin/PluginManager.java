// Stand-in for the Bukkit API type org.bukkit.plugin.PluginManager (Bukkit 1.11).
package org.bukkit.plugin;

import java.io.File;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

/**
 * Only part of Bukkit's PluginManager is declared; removePermission, the permission subscription
 * methods and registerEvent, among others, are absent.
 */
public interface PluginManager {

    Plugin getPlugin(String name);

    Plugin[] getPlugins();

    boolean isPluginEnabled(String name);

    boolean isPluginEnabled(Plugin plugin);

    Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException;

    void enablePlugin(Plugin plugin);

    void disablePlugin(Plugin plugin);

    void disablePlugins();

    void callEvent(Event event) throws IllegalStateException;

    void registerEvents(Listener listener, Plugin plugin);

    Permission getPermission(String name);

    void addPermission(Permission perm);

    Set<Permission> getDefaultPermissions(boolean op);

    Set<Permission> getPermissions();
}
