/*
 * Lets a player with the crazyperms.addsign node turn the sign block they are looking at into a
 * sale sign, or edit the description lines of an existing one. The first argument picks the
 * branch: perm and rank build a new SaleSign with a cost and an info map and register it through
 * the shared manager. desc looks up the sign already stored at that location and adds, sets or
 * removes a description line. Every change that succeeds is followed by writing the sale signs to
 * the signs config, and a missing or unparsable argument ends with a usage or error message and no
 * change.
 */
package fr.belronor.crazyperms.commands;

import fr.belronor.crazyapi.commands.CommandBase;
import fr.belronor.crazyapi.utils.CommandSenderInfo;
import fr.belronor.crazyperms.Constants;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.jdbc.GlobalManager;
import fr.belronor.crazyperms.playerdata.boughtranks.BoughtRankType;
import fr.belronor.crazyperms.rank.RankBase;
import fr.belronor.crazyperms.rank.RankType;
import fr.belronor.crazyperms.sign.SaleSign;
import fr.belronor.crazyperms.sign.SaleType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class CommandCPS extends CommandBase implements Listener {

	@Override
	public boolean onCommand(CommandSenderInfo sender, org.bukkit.command.Command cmd, String lbl, String[] args) {

		if(sender.getType() == CommandSenderInfo.CommandSenderType.PLAYER) {

			Player player = sender.toPlayer();

			// Vérification de la permission
			if(!GlobalManager.havePermission(player, "crazyperms.addsign")) {
				CrazyPerms.I18N.sendMessage(sender.getSender(), "permission.denied");
				return true;
			}

			// Looks up to 10 blocks along the player's line of sight; null leaves the
			// transparent-block set to the library default.
			Block block = player.getTargetBlock(null, 10);
			Material mat = block.getType();

			// Any of the three sign materials passes, so wall signs and standing signs both
			// qualify.
			if(mat != Material.WALL_SIGN && mat != Material.SIGN_POST && mat != Material.SIGN) {
				CrazyPerms.I18N.sendMessage(sender.getSender(), "cmd.addsign.invalidblock");
				return true;
			}

			if(args.length >= 1) {
				switch(args[0].toLowerCase()) {
				case "desc": {

					// desc only edits a sign already registered at this exact block location; it
					// never creates one.
					SaleSign selected = CrazyPerms.MAN.getSaleSignAt(block.getLocation());

					if(selected == null) {
						CrazyPerms.I18N.sendMessage(sender.getSender(), "cmd.changesign.noselected");
						return true;
					}

					if(args.length >= 2) {

						switch(args[1].toLowerCase()) {
						case "add": {

							if(args.length >= 3) {

								// Joins every remaining argument with single spaces so a
								// description can contain spaces; e.g. desc add Hello big world
								// yields "Hello big world".
								String fullWords = "";

								for(int i = 2; i < args.length; i++) {
									fullWords += args[i];
									if(i < args.length - 1) { fullWords += " "; }
								}

								selected.getDescriptions().add(fullWords);

								// The reported index is the new last position, size minus one
								// after the add.
								CrazyPerms.I18N.sendMessage(sender.getSender(), "cmd.changesign.descriptionchanged", "" + (selected.getDescriptions().size() - 1));
								CrazyPerms.MAN.saveSaleSignsToConfig(CrazyPerms.INSTANCE.signsConfig);
								return true;

							} else {
								CrazyPerms.I18N.sendMessage(sender.getSender(), "cmd.usage", "/" + lbl + " desc add <word1...word2....>");
								return true;
							}
						}
						case "set": {

							// set needs at least four arguments: desc, set, the index and one
							// word.
							if(args.length >= 4) {

								int lineNumber = 0;
								try {
									lineNumber = Integer.valueOf(args[2]);
								} catch(NumberFormatException ex) {
									CrazyPerms.I18N.sendMessage(sender.getSender(), "prompt.invalid.number", args[2]);
									return true;
								}

								// Negative indices are clamped to 0, so set -3 overwrites the
								// first line when one exists.
								if(lineNumber < 0) { lineNumber = 0; }

								String fullWords = "";

								for(int i = 3; i < args.length; i++) {
									fullWords += args[i];
									if(i < args.length - 1) { fullWords += " "; }
								}

								// An index at or past the current size appends a new line; lower
								// indices overwrite the existing one.
								if(lineNumber >= selected.getDescriptions().size()) {
									selected.getDescriptions().add(fullWords);
								} else {
									selected.getDescriptions().set(lineNumber, fullWords);
								}

								// The requested index is reported as given; e.g. set 5 on a
								// two-line list appends at position 2 and reports 5.
								CrazyPerms.I18N.sendMessage(sender.getSender(), "cmd.changesign.descriptionchanged", "" + lineNumber);
								CrazyPerms.MAN.saveSaleSignsToConfig(CrazyPerms.INSTANCE.signsConfig);
								return true;

							} else {
								CrazyPerms.I18N.sendMessage(sender.getSender(), "cmd.usage", "/" + lbl + " desc set <lineNumber> <word1...word2....>");
								return true;
							}
						}
						case "remove": {

							if(args.length >= 3) {

								int lineNumber = 0;
								try {
									lineNumber = Integer.valueOf(args[2]);
								} catch(NumberFormatException ex) {
									CrazyPerms.I18N.sendMessage(sender.getSender(), "prompt.invalid.number", args[2]);
									return true;
								}

								// Clamping to 0 means remove -1 deletes the first line; an index
								// past the end is rejected before anything changes.
								if(lineNumber < 0) { lineNumber = 0; }

								if(lineNumber >= selected.getDescriptions().size()) {
									CrazyPerms.I18N.sendMessage(sender.getSender(), "cmd.changesign.invalidline");
									return true;
								} else {
									// lineNumber is a primitive int, so List.remove(int) removes
									// by position, not by value.
									selected.getDescriptions().remove(lineNumber);
								}

								CrazyPerms.I18N.sendMessage(sender.getSender(), "cmd.changesign.descriptionremoved", "" + lineNumber);
								CrazyPerms.MAN.saveSaleSignsToConfig(CrazyPerms.INSTANCE.signsConfig);
								return true;

							} else {
								CrazyPerms.I18N.sendMessage(sender.getSender(), "cmd.usage", "/" + lbl + " desc remove <lineNumber>");
								return true;
							}
						}
						}

					}

					// Reached when desc has no subcommand or an unknown one; the inner switch
					// falls through to here.
					CrazyPerms.I18N.sendMessage(sender.getSender(), "cmd.usage", "/" + lbl + " desc <add|remove|set>");
					return true;
				}
				case "perm": {

					if(args.length >= 3) {

						String rawPerm = args[1];
						String rawCost = args[2];

						// A pattern hit anywhere in the permission string (find, not a full match)
						// rejects it.
						if(Constants.PERM_DENIED.matcher(rawPerm).find()) {
							CrazyPerms.I18N.sendMessage(sender.getSender(), "gui.nodes.create.invalid", rawPerm);
							return true;
						}

						float cost = 0f;
						try {
							// No range check follows, so any parsable float, including a negative
							// one such as -5 or a form such as 1e3, becomes the cost.
							cost = Float.valueOf(rawCost);
						} catch(NumberFormatException ex) {
							CrazyPerms.I18N.sendMessage(sender.getSender(), "prompt.invalid.number", rawCost);
							return true;
						}

						// Without a fourth argument the worlds entry is stored as an empty string;
						// otherwise the single comma-separated token is stored as given.
						String worlds = "";
						if(args.length >= 4) {
							worlds = args[3];
						}

						Map<String, Object> infos = new HashMap<>();

						infos.put("permission", rawPerm);
						infos.put("worlds", worlds);

						SaleSign newSign = new SaleSign(block.getLocation(), SaleType.PERM, cost, infos);
						// addSaleSign returning false is reported as a sign already existing here,
						// and nothing is saved in that case.
						boolean success = CrazyPerms.MAN.addSaleSign(newSign);
						if(success) {
							CrazyPerms.I18N.sendMessage(player, "cmd.addsign.success");
							CrazyPerms.MAN.saveSaleSignsToConfig(CrazyPerms.INSTANCE.signsConfig);
						} else {
							CrazyPerms.I18N.sendMessage(player, "cmd.addsign.alreadysign");
						}
						return true;

					} else {
						CrazyPerms.I18N.sendMessage(sender.getSender(), "cmd.usage", "/" + lbl + " perm <permission> <cost> [world1,...]");
						return true;
					}
				}
				case "rank": {

					if(args.length >= 3) {

						String rankId = args[1];
						String rawCost = args[2];

						float cost = 0f;
						try {
							cost = Float.valueOf(rawCost);
						} catch(NumberFormatException ex) {
							CrazyPerms.I18N.sendMessage(sender.getSender(), "prompt.invalid.number", rawCost);
							return true;
						}

						// The full identifier is split into a rank type and a name; both this
						// parse and the manager lookup must succeed, and either failure gives the
						// same invalid-rank message.
						Map.Entry<RankType, String> rankInfos = RankType.getRankInfosByFullIdentifier(rankId);

						if(rankInfos == null) {
							CrazyPerms.I18N.sendMessage(sender.getSender(), "gui.adminside.user.definemain.invalidrank", rankId);
							return true;
						}

						RankBase rank = CrazyPerms.MAN.getRank(rankInfos.getKey(), rankInfos.getValue());
						if(rank == null) {
							CrazyPerms.I18N.sendMessage(sender.getSender(), "gui.adminside.user.definemain.invalidrank", rankId);
							return true;
						}

						// Defaults when no type argument is given: an INFINITE purchase with endAt
						// 0.
						BoughtRankType type = BoughtRankType.INFINITE;
						long endAt = 0;

						if(args.length >= 4) {

							try {
								// The name is upper-cased before lookup, so lower-case input such
								// as infinite matches INFINITE; an unknown name becomes null and
								// yields the invalid-arg message.
								type = BoughtRankType.valueOf(args[3].toUpperCase());
							} catch(IllegalArgumentException ex) {
								type = null;
							}

							if(type == null) {
								CrazyPerms.I18N.sendMessage(sender.getSender(), "prompt.invalid.arg", args[3]);
								return true;
							}

							if(args.length >= 5) {
								try {
									// Read only when a fifth argument exists, whatever type was
									// chosen.
									endAt = Long.valueOf(args[4]);
								} catch(NumberFormatException ex) {
									CrazyPerms.I18N.sendMessage(sender.getSender(), "prompt.invalid.number", args[4]);
									return true;
								}
							}

						}

						Map<String, Object> infos = new HashMap<>();
						infos.put("rank", rankId);
						infos.put("endtype", type.name());

						// The given value is multiplied by 1000 before storing, so an argument of
						// 3600 is stored as 3600000; without a fifth argument 0 is stored.
						endAt = endAt * 1000;
						infos.put("endat", endAt);

						SaleSign newSign = new SaleSign(block.getLocation(), SaleType.RANK, cost, infos);
						boolean success = CrazyPerms.MAN.addSaleSign(newSign);
						if(success) {
							CrazyPerms.I18N.sendMessage(player, "cmd.addsign.success");
							CrazyPerms.MAN.saveSaleSignsToConfig(CrazyPerms.INSTANCE.signsConfig);
						} else {
							CrazyPerms.I18N.sendMessage(player, "cmd.addsign.alreadysign");
						}
						return true;

					} else {
						CrazyPerms.I18N.sendMessage(sender.getSender(), "cmd.usage", "/" + lbl + " rank <fullrankid> <cost> [infinite|end_at_time|end_at_elapsed] [end_at]");
						return true;
					}
				}
				}
			}

			// Reached with no arguments or an unrecognised first argument.
			CrazyPerms.I18N.sendMessage(sender.getSender(), "cmd.usage", "/" + lbl + " <perm|rank|desc>");
			return true;

		} else {
			CrazyPerms.I18N.sendMessage(sender.getSender(), "command.onlyplayers");
		}

		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String lbl, String[] args) {
		// Returns null rather than the empty list the other commands return.
		return null;
	}

}
