// Stand-in for the Bukkit API type org.bukkit.command.TabExecutor (Bukkit 1.11).
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor {
}
