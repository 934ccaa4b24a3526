// Stand-in for the Bukkit API type org.bukkit.command.ConsoleCommandSender (Bukkit 1.11).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
