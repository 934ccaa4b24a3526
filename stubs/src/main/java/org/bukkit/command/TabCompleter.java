// Stand-in for the Bukkit API type org.bukkit.command.TabCompleter (Bukkit 1.11).
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
