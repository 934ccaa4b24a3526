/*
 * Runs a two-step plugin update for senders holding crazyperms.update. When an update is
 * available, the first call only announces it and records the time, and a second call from the
 * same sender within the window performs the update. Timestamps live in a per-instance map keyed
 * by sender; an entry is removed after an update and restamped when the window has lapsed.
 */
package fr.belronor.crazyperms.commands;

import de.stealthcoders.spu.SpigotPluginUpdater;

import fr.belronor.crazyapi.commands.CommandBase;
import fr.belronor.crazyapi.utils.CommandSenderInfo;
import fr.belronor.crazyapi.utils.CrazyUtils;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.jdbc.GlobalManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class CommandCPU extends CommandBase {
	
	/**
	 * Confirmation window compared against the difference of two CrazyUtils.getTimeMillis
	 * readings.
	 */
	private static final long expireTime = 10000;

	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String lbl, String[] args) {
		return Arrays.asList();
	}
	
	/**
	 * Keyed by the sender object itself, so only a repeat from that same sender confirms.
	 */
	private final Map<CommandSender, Long> lastRun = new HashMap<>();

	@Override
	public boolean onCommand(CommandSenderInfo sender, org.bukkit.command.Command cmd, String lbl, String[] args) {
		
		if(!GlobalManager.havePermission(sender.getSender(), "crazyperms.update")) {
			CrazyPerms.I18N.sendMessage(sender.getSender(), "permission.denied");
			return true;
		}
		
		CrazyPerms.I18N.sendMessage(sender.getSender(), "update.trying");

		SpigotPluginUpdater updater = CrazyPerms.INSTANCE.updater;
		if(updater == null) {
			CrazyPerms.I18N.sendMessage(sender.getSender(), "update.error.updaternull");
			return true;
		}

		// Checked on each call, so when no update is pending the stored timestamp is left
		// untouched.
		if(updater.needsUpdate(sender.getSender())) {

			if(lastRun.containsKey(sender.getSender())) {

				final long last = lastRun.get(sender.getSender());

				// E.g. a first call at 1000 stores 1000; a second at 8000 gives 7000 < 10000 and
				// updates, while one at 12000 restarts the window.
				if(CrazyUtils.getTimeMillis() - last < expireTime) {

					CrazyPerms.I18N.sendMessage(sender.getSender(), "update.updating");

					updater.update(sender.getSender());

					CrazyPerms.I18N.sendMessage(sender.getSender(), "update.updated");

					lastRun.remove(sender.getSender());

				} else {

					// Restamps so the next call within the window confirms.
					lastRun.remove(sender.getSender());

					CrazyPerms.I18N.sendMessage(sender.getSender(), "update.needupdate");

					lastRun.put(sender.getSender(), CrazyUtils.getTimeMillis());
				}

			} else {

				CrazyPerms.I18N.sendMessage(sender.getSender(), "update.needupdate");

				lastRun.put(sender.getSender(), CrazyUtils.getTimeMillis());
			}

		} else {

			CrazyPerms.I18N.sendMessage(sender.getSender(), "update.noupdate");
		}

		return true;
	}

}
