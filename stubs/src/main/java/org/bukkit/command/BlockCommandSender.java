// Stand-in for the Bukkit API type org.bukkit.command.BlockCommandSender (Bukkit 1.11).
package org.bukkit.command;

public interface BlockCommandSender extends CommandSender {
}
