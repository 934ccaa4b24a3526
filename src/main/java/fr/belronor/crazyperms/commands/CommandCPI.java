/*
 * Handles the inventory command: a player sender holding the crazyperms.inv node gets the admin
 * GUI opened through the plugin's shared inventory manager. A player without the node gets a
 * denial message, and any non-player sender is told the command is for players only.
 */
package fr.belronor.crazyperms.commands;

import fr.belronor.crazyapi.commands.CommandBase;
import fr.belronor.crazyapi.utils.CommandSenderInfo;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.inv.admin.AdminSideGUI;
import fr.belronor.crazyperms.jdbc.GlobalManager;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandCPI extends CommandBase {

	@Override
	public boolean onCommand(CommandSenderInfo sender, org.bukkit.command.Command cmd, String lbl, String[] args) {

		if(sender.getType() == CommandSenderInfo.CommandSenderType.PLAYER) {

			Player player = sender.toPlayer();

			// Vérification de la permission
			if(!GlobalManager.havePermission(player, "crazyperms.inv")) {
				CrazyPerms.I18N.sendMessage(sender.getSender(), "permission.denied");
				return true;
			}
			
			// A fresh AdminSideGUI is built on each call, bound to the same manager that opens it
			// and to the calling player.
			CrazyPerms.INSTANCE.invManager.openInventory(player, new AdminSideGUI(CrazyPerms.INSTANCE.invManager, player));
			
		} else {
			CrazyPerms.I18N.sendMessage(sender.getSender(), "command.onlyplayers");
		}

		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String lbl, String[] args) {
		// No suggestions are offered: an empty list rather than null.
		return Arrays.asList();
	}

}
