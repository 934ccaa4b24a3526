/*
 * Abstract base for command handlers that both execute and tab-complete, keeping the plugin
 * instance passed at construction.
 */
package fr.belronor.crazyperms.commands;

import fr.belronor.crazyperms.CrazyPerms;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.TabCompleter;

public abstract class CmdBase implements TabCompleter, CommandExecutor {

    protected CrazyPerms cp = null;

    public CmdBase(CrazyPerms cp) {
        this.cp = cp;
    }

}
