// Stand-in for the Bukkit API type org.bukkit.command.PluginCommandYamlParser (Bukkit 1.11): plugin.yml commands to PluginCommands.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class PluginCommandYamlParser {

    public static List<Command> parse(Plugin plugin) {
        List<Command> pluginCmds = new ArrayList<Command>();
        Map<String, Map<String, Object>> map = plugin.getDescription().getCommands();
        if (map == null) {
            return pluginCmds;
        }
        for (Map.Entry<String, Map<String, Object>> entry : map.entrySet()) {
            if (entry.getKey().contains(":")) {
                plugin.getLogger().log(Level.SEVERE, "Could not load command " + entry.getKey() + " for plugin "
                        + plugin.getName() + ": Illegal Characters");
                continue;
            }
            Command newCmd = new PluginCommand(entry.getKey(), plugin);
            Map<String, Object> data = entry.getValue();
            // The stub never reads the "description" key, which Bukkit passes to setDescription.
            Object usage = data.get("usage");
            Object aliases = data.get("aliases");
            Object permission = data.get("permission");
            Object permissionMessage = data.get("permission-message");
            if (usage != null) {
                newCmd.setUsage(usage.toString());
            }
            if (aliases != null) {
                List<String> aliasList = new ArrayList<String>();
                // Bukkit logs and skips each alias that contains ':', as it does for command
                // names, but this stub keeps such aliases.
                if (aliases instanceof List) {
                    for (Object o : (List<?>) aliases) {
                        aliasList.add(o.toString());
                    }
                } else {
                    aliasList.add(aliases.toString());
                }
                newCmd.setAliases(aliasList);
            }
            if (permission != null) {
                newCmd.setPermission(permission.toString());
            }
            if (permissionMessage != null) {
                newCmd.setPermissionMessage(permissionMessage.toString());
            }
            pluginCmds.add(newCmd);
        }
        return pluginCmds;
    }
}
