// Stand-in for the Bukkit API type org.bukkit.command.CommandExecutor (Bukkit 1.11).
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
