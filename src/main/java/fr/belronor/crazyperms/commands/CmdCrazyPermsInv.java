/*
 * Handles a command that opens the base inventory GUI. Only player senders holding the
 * crazyperms.inv permission get the GUI, while others get a refusal message and false. Tab
 * completion offers no suggestions of its own.
 */
package fr.belronor.crazyperms.commands;

import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.inv.BaseInvGUI;
import fr.belronor.crazyperms.permissions.Permissions;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CmdCrazyPermsInv extends CmdBase {

    public CmdCrazyPermsInv(CrazyPerms cp) {
        super(cp);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String lbl, String[] args) {
        if (cmd.getName().equals(cmd.getName())) {
            if (sender instanceof Player) {
                // The permission is checked before anything is opened, and returning false here
                // lets Bukkit show the command usage as well.
                if(!Permissions.hasPermission(sender, "crazyperms.inv")) {
                    sender.sendMessage(Permissions.no_perm_msg());
                    return false;
                }
                // A new BaseInvGUI is built on every call from the plugin's inventory manager and
                // the plugin, then opened for this player.
                cp.invManager.openInventory((Player) sender, new BaseInvGUI(cp.invManager, cp));
                return true;
            } else {
                sender.sendMessage("§cVous n'êtes pas un joueur");
            }
        }
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String lbl, String[] args) {
        // Returning null lets Bukkit fall back to its default completion.
        return null;
    }

}
