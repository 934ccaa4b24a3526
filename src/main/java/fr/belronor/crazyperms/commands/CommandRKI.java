/*
 * Handles the command in three steps. It checks that the sender is a player and that the player
 * holds the rank-inventory permission. It then takes the player's in-memory data and gives it,
 * with the player, to a new PlayerSideGUI that the shared inventory manager opens.
 */
package fr.belronor.crazyperms.commands;

import fr.belronor.crazyapi.commands.CommandBase;
import fr.belronor.crazyapi.utils.CommandSenderInfo;
import fr.belronor.crazyapi.utils.CrazyUtils;
import fr.belronor.crazyperms.Constants;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.inv.playerside.PlayerSideGUI;
import fr.belronor.crazyperms.jdbc.GlobalManager;
import fr.belronor.crazyperms.playerdata.PlayerData;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the player GUI on the data of the player who runs it; other senders only get a message.
 */
public class CommandRKI extends CommandBase {

	@Override
	public boolean onCommand(CommandSenderInfo sender, org.bukkit.command.Command cmd, String lbl, String[] args) {

		if(sender.getType() != CommandSenderInfo.CommandSenderType.PLAYER) {
			CrazyPerms.I18N.sendMessage(sender.getSender(), "command.onlyplayers");
			return true;
		}

		Player player = sender.toPlayer();

		// havePermission lets a node set on the player decide first, then the nearest set wildcard
		// parent such as x.* or *, then Bukkit's default answer.
		if(!GlobalManager.havePermission(player, Constants.PERM_rankinv)) {
			CrazyPerms.I18N.sendMessage(sender.getSender(), "permission.denied");
			return true;
		}

		// Only the data already loaded for this player; none means nothing to show.
		PlayerData pdata = null;
		try {
			// With create false and loadedOnly true, the manager only scans its loaded list and
			// returns before any database query.
			pdata = CrazyPerms.MAN.getPlayerData(player.getUniqueId(), false, true);
		} catch(SQLException ex) {
			CrazyPerms.LOGGER.warning("Error while getting player data of " + player.getName() + " : " + CrazyUtils.toString(ex));
		}
		// A logged failure and a player with no loaded data end the same way, with the
		// unknown-user message.
		if(pdata == null) {
			CrazyPerms.I18N.sendMessage(sender.getSender(), "user.unknow");
			return true;
		}

		CrazyPerms.INSTANCE.invManager.openInventory(player, new PlayerSideGUI(CrazyPerms.INSTANCE.invManager, pdata, player));

		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String lbl, String[] args) {
		// No completions are offered for any argument.
		return Arrays.asList();
	}

}
