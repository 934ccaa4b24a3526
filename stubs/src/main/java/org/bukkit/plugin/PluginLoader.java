// Stand-in for the Bukkit API type org.bukkit.plugin.PluginLoader (Bukkit 1.11).
package org.bukkit.plugin;

import java.io.File;

public interface PluginLoader {

    Plugin loadPlugin(File file) throws InvalidPluginException;

    PluginDescriptionFile getPluginDescription(File file) throws InvalidDescriptionException;

    void enablePlugin(Plugin plugin);

    void disablePlugin(Plugin plugin);
}
