// Stand-in for the Bukkit API type org.bukkit.command.CommandMap (Bukkit 1.11).
package org.bukkit.command;

import java.util.List;

public interface CommandMap {

    void registerAll(String fallbackPrefix, List<Command> commands);

    boolean register(String fallbackPrefix, Command command);

    /** Runs a command line (without the leading '/'); false when no such command exists. */
    boolean dispatch(CommandSender sender, String cmdLine) throws CommandException;

    Command getCommand(String name);

    List<String> tabComplete(CommandSender sender, String cmdLine) throws IllegalArgumentException;
}
