/*
 * Bukkit command handler base that wraps each raw sender in a CommandSenderInfo before calling the
 * subclass, so every command body receives the sender already classified by type; tab completion
 * stays with subclasses through TabCompleter.
 */
package fr.belronor.crazyapi.commands;

import fr.belronor.crazyapi.utils.CommandSenderInfo;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public abstract class CommandBase implements CommandExecutor, TabCompleter {

    @Override
    public final boolean onCommand(CommandSender sender, Command cmd, String lbl, String[] args) {
        return this.onCommand(new CommandSenderInfo(sender), cmd, lbl, args);
    }

    public abstract boolean onCommand(CommandSenderInfo sender, Command cmd, String lbl, String[] args);

}
