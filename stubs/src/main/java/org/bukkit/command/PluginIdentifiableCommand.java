// Stand-in for the Bukkit API type org.bukkit.command.PluginIdentifiableCommand (Bukkit 1.11).
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public interface PluginIdentifiableCommand {

    Plugin getPlugin();
}
