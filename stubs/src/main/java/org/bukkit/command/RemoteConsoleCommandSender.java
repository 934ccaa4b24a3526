// Stand-in for the Bukkit API type org.bukkit.command.RemoteConsoleCommandSender (Bukkit 1.11).
package org.bukkit.command;

public interface RemoteConsoleCommandSender extends CommandSender {
}
