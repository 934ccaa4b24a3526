// Stand-in for the Bukkit API type org.bukkit.command.ProxiedCommandSender (Bukkit 1.11).
package org.bukkit.command;

public interface ProxiedCommandSender extends CommandSender {
}
