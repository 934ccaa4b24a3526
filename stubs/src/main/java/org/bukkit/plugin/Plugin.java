// Stand-in for the Bukkit API type org.bukkit.plugin.Plugin (Bukkit 1.11).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.TabExecutor;

/**
 * Only part of Bukkit's Plugin is declared; getConfig, saveConfig and getResource, among others,
 * are absent.
 */
public interface Plugin extends TabExecutor {

    File getDataFolder();

    PluginDescriptionFile getDescription();

    Server getServer();

    PluginLoader getPluginLoader();

    Logger getLogger();

    boolean isEnabled();

    String getName();

    void onLoad();

    void onEnable();

    void onDisable();
}
