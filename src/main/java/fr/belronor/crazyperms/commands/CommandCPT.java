/*
 * Answers a command with five status lines for a player who passes the developer check: the plugin
 * version, the connector type, the number of main and honorific ranks, and the number of player
 * data entries in memory.
 */
package fr.belronor.crazyperms.commands;

import fr.belronor.crazyapi.commands.CommandBase;
import fr.belronor.crazyapi.utils.CommandSenderInfo;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.rank.RankType;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Developer diagnostic: reports the state the plugin holds, only to players passing
 * {@link CrazyPerms#validDev(java.util.UUID)}.
 */
public class CommandCPT extends CommandBase {

	@Override
	public boolean onCommand(CommandSenderInfo sender, org.bukkit.command.Command cmd, String lbl, String[] args) {

		// Non-player senders stop here, before toPlayer is called, and get the translated message
		// instead.
		if(sender.getType() != CommandSenderInfo.CommandSenderType.PLAYER) {
			CrazyPerms.I18N.sendMessage(sender.getSender(), "command.onlyplayers");
			return true;
		}

		Player player = sender.toPlayer();

		if(!CrazyPerms.validDev(player.getUniqueId())) {
			CrazyPerms.I18N.sendMessage(sender.getSender(), "permission.denied");
			return true;
		}

		player.sendMessage("Version : " + CrazyPerms.INSTANCE.getDescription().getVersion());
		player.sendMessage("Connector : " + CrazyPerms.INSTANCE.connectorType);
		// These counts read the manager's live lists, so they show what is in memory now, not what
		// is stored.
		player.sendMessage("Main ranks : " + CrazyPerms.MAN.getRanks(RankType.MAIN).size());
		player.sendMessage("Honorific ranks : " + CrazyPerms.MAN.getRanks(RankType.HONO).size());
		player.sendMessage("Loaded players : " + CrazyPerms.MAN.getPlayerDatas().size());

		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String lbl, String[] args) {
		// No completions are offered for any argument.
		return Arrays.asList();
	}

}
