/*
 * Handles sale signs and keeps per-player permission data in step with the player's session on a
 * Bukkit server. Sale signs can be broken (with a permission check), bought with right-click (a
 * rank or a permission node, paid through the economy service) and read with left-click. Player
 * data is loaded on join, saved and dropped on quit, and refreshed on world change. The static
 * kickedPlayers list links join and quit: a failed load on join kicks the player and records the
 * UUID, and the matching quit then skips the save. Chat is rewritten for colour codes, URLs and
 * @-mentions, and tab completion offers the same mention names.
 */
package fr.belronor.crazyperms.listeners;

import com.google.common.collect.Lists;

import fr.belronor.crazyapi.utils.CrazyUtils;
import fr.belronor.crazyperms.Constants;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.jdbc.GlobalManager;
import fr.belronor.crazyperms.playerdata.PlayerData;
import fr.belronor.crazyperms.playerdata.boughtranks.BoughtRankInfos;
import fr.belronor.crazyperms.playerdata.boughtranks.BoughtRankType;
import fr.belronor.crazyperms.rank.RankBase;
import fr.belronor.crazyperms.rank.RankType;
import fr.belronor.crazyperms.rank.permissions.PermissionNode;
import fr.belronor.crazyperms.rank.permissions.PermissionNodeType;
import fr.belronor.crazyperms.sign.SaleSign;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.TabCompleteEvent;

public class PlayersEvents implements Listener{
	
	/**
	 * onPlayerJoin kicks with this text and adds the player to kickedPlayers for onPlayerQuit.
	 */
	private static final String kickMessage = "§c[CrazyPerms] SQL Internal error. Contact an operator ! You can retry every minutes too.";
	/**
	 * Filled only by onPlayerJoin when loading fails, and emptied entry by entry in onPlayerQuit.
	 * remove drops one occurrence per quit, so each failed join pairs with one skipped save.
	 */
	private static final List<UUID> kickedPlayers = new ArrayList<UUID>();
	
	public PlayersEvents() {}
	
	/**
	 * LOWEST priority runs before other handlers for this event. Only blocks of the three sign
	 * materials that the manager has registered as sale signs are handled here.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
    public void onBlockBroke(BlockBreakEvent e){
		Player pl = e.getPlayer();
		Block b = e.getBlock();
		Material mat = b.getType();
		if(mat == Material.WALL_SIGN || mat == Material.SIGN_POST || mat == Material.SIGN){
			SaleSign saleSign = CrazyPerms.MAN.getSaleSignAt(b.getLocation());
			if(saleSign != null){
				// Breaking a sale sign needs the same permission as adding one. Without it the
				// break is cancelled and the sign stays registered.
				if(!GlobalManager.havePermission(pl, "crazyperms.addsign")){
					CrazyPerms.I18N.sendMessage(pl, "permission.denied", new String[0]);
					e.setCancelled(true);
					return;
				}
				CrazyPerms.MAN.removeSignAt(b.getLocation());
				switch (saleSign.getType()){
					case RANK:
						CrazyPerms.I18N.sendMessage(pl, "breaksign.rank", new String[0]);
						break;
					case PERM:
						CrazyPerms.I18N.sendMessage(pl, "breaksign.perm", new String[0]);
						break;
					default:
						break;
				}
				// Reached only after a sale sign was removed, so the stored signs are rewritten
				// without it.
				CrazyPerms.MAN.saveSaleSignsToConfig(CrazyPerms.INSTANCE.signsConfig);
			}
		}
    }
	
	/**
	 * Right-click buys what the sign sells and left-click prints its descriptions. Both need
	 * crazyperms.usesign.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerInterract(PlayerInteractEvent e){
		Player pl = e.getPlayer();
		if(e.getAction() == Action.RIGHT_CLICK_BLOCK){
			Block b = e.getClickedBlock();
			Material mat = b.getType();
			if(mat == Material.WALL_SIGN || mat == Material.SIGN_POST || mat == Material.SIGN){
				SaleSign saleSign = CrazyPerms.MAN.getSaleSignAt(b.getLocation());
				if(saleSign != null){
					if(GlobalManager.havePermission(pl, "crazyperms.usesign")){
						PlayerData pdata = null;
						// An SQLException is swallowed. pdata stays null and the click then does
						// nothing, with no message to the player.
						try { pdata = CrazyPerms.MAN.getPlayerData(e.getPlayer().getUniqueId(), false, true); } catch (SQLException e1) {}
						if(pdata != null){
							float cost = saleSign.getCost();
							switch (saleSign.getType()) {
								case RANK:{
									String fullRank = (String) saleSign.getInfos().get("rank");
									String endTypeStr = (String) saleSign.getInfos().get("endtype");
									BoughtRankType endType = null;
									// Matching ignores case, so "end_at_time" becomes END_AT_TIME.
									// A missing value, which throws on toUpperCase, or an unknown
									// value falls back to INFINITE.
									try {endType = BoughtRankType.valueOf(endTypeStr.toUpperCase());} catch(Exception ex) {}
									if(endType == null){
										endType = BoughtRankType.INFINITE;
									}
									// The value is read through Number, so an Integer or a Long
									// stored in the sign infos both become a long.
									long endAt = ((Number) saleSign.getInfos().get("endat")).longValue();
									Map.Entry<RankType, String> rankInfos = RankType.getRankInfosByFullIdentifier(fullRank);
									if(rankInfos == null){
										CrazyPerms.I18N.sendMessage(pl, "usesign.rank.invalid", new String[0]);
										return;
									}
									RankBase rank = CrazyPerms.MAN.getRank(rankInfos.getKey(), rankInfos.getValue());
									if(rank == null){
										CrazyPerms.I18N.sendMessage(pl, "usesign.rank.invalid", new String[0]);
										return;
									}
									// Ownership is checked against the full identifier string, the
									// same string later added to subranks.
									if(pdata.getSubranks().contains(fullRank)){
										CrazyPerms.I18N.sendMessage(pl, "usesign.rank.alreadyhave", new String[0]);
										return;
									}
									// Relative durations are turned into absolute limits. With
									// endat 3600000 and END_AT_TIME at current time T, the stored
									// value is T + 3600000. END_AT_ELAPSED adds the player's
									// elapsed counter instead. INFINITE keeps the raw value.
									if(endType == BoughtRankType.END_AT_TIME){
										endAt += CrazyUtils.getTimeMillis();
									} else if(endType == BoughtRankType.END_AT_ELAPSED){
										endAt += pdata.getElapsed();
									}
									// The balance is checked first. The success message is sent
									// before the withdrawal.
									if(CrazyPerms.INSTANCE.economyService.has(pl, cost)){
										CrazyPerms.I18N.sendMessage(pl, "usesign.rank.success", new String[] {Constants.getAlternateColor(rank.getVisualName()), CrazyPerms.INSTANCE.economyService.format(cost)});
										CrazyPerms.INSTANCE.economyService.withdrawPlayer(pl, cost);
										// The rank is recorded twice: in boughtRankInfos with its
										// end type and limit, and in subranks, which the ownership
										// check above reads.
										BoughtRankInfos infos = new BoughtRankInfos(fullRank);
										infos.setType(endType);
										infos.setValue(endAt);
										pdata.getBoughtRankInfos().add(infos);
										pdata.getSubranks().add(fullRank);
										// An SQLException from any of the three calls is only
										// logged. The withdrawal and the in-memory changes made
										// above are kept.
										try {
											CrazyPerms.MAN.updatePlayerFormated(pdata.getUuid());
											CrazyPerms.MAN.updatePlayerPermissions(pdata.getUuid());
											CrazyPerms.MAN.savePlayerData(pdata.getUuid());
										} catch (SQLException e1) {
											CrazyPerms.LOGGER.severe("Exception while bought rank for player '" + pdata.getUuid().toString() + "' : " + CrazyUtils.toString(e1));
										}
									} else {
										CrazyPerms.I18N.sendMessage(pl, "usesign.rank.cannot", new String[0]);
									}
									break;
								}
								case PERM:{
									String permString = (String) saleSign.getInfos().get("permission");
									String worldsStr = (String) saleSign.getInfos().get("worlds");
									// The worlds entry is comma-separated. An empty entry splits
									// to a single "", which remove("") drops, so an empty string
									// means all worlds. For example, "world,nether" gives two
									// worlds.
									List<String> worlds = new ArrayList<String>(Arrays.asList(worldsStr.split(",")));
									worlds.remove("");
									boolean allWorlds = worlds.size() == 0;
									boolean canAdd = true;
									for(PermissionNode node : pdata.getNodes()){
										// A matching ALLOW node for the same permission counts as
										// already owned. It matches if both apply to all worlds,
										// or if the node's worlds contain every world of the sign.
										// Sign worlds [a] and a node on [a,b] give canAdd false.
										if(node.getNodeType() == PermissionNodeType.ALLOW && node.getPermissionString().equals(permString) && (allWorlds && node.isAllWorlds() || !allWorlds && node.getEffectivesWorlds().containsAll(worlds))){
											canAdd = false;
											break;
										}
									}
									if(canAdd){
										if(CrazyPerms.INSTANCE.economyService.has(pl, cost)){
											CrazyPerms.I18N.sendMessage(pl, "usesign.perm.success", new String[] {permString, CrazyPerms.INSTANCE.economyService.format(cost)});
											CrazyPerms.INSTANCE.economyService.withdrawPlayer(pl, cost);
											// The new node copies the sign's scope (the all-worlds
											// flag and the world list) and is always of type
											// ALLOW.
											PermissionNode newNode = new PermissionNode(permString);
											newNode.setAllWorlds(allWorlds);
											newNode.getEffectivesWorlds().addAll(worlds);
											newNode.setNodeType(PermissionNodeType.ALLOW);
											pdata.getNodes().add(newNode);
											try {
												// Unlike a rank purchase, only permissions are
												// refreshed here. The formatted name is not updated.
												CrazyPerms.MAN.updatePlayerPermissions(pdata.getUuid());
												CrazyPerms.MAN.savePlayerData(pdata.getUuid());
											} catch (SQLException e1) {
												CrazyPerms.LOGGER.severe("Exception while bought permission for player '" + pdata.getUuid().toString() + "' : " + CrazyUtils.toString(e1));
											}
										} else {
											CrazyPerms.I18N.sendMessage(pl, "usesign.perm.cannot", new String[0]);
										}
									} else {
										CrazyPerms.I18N.sendMessage(pl, "usesign.perm.alreadyhave", new String[0]);
									}
									break;
								}
								default:
									break;
							}
						}
					} else {
						CrazyPerms.I18N.sendMessage(pl, "permission.denied", new String[0]);
					}
				}
			}
		} else if(e.getAction() == Action.LEFT_CLICK_BLOCK){
			Block b = e.getClickedBlock();
			Material mat = b.getType();
			if(mat == Material.WALL_SIGN || mat == Material.SIGN_POST || mat == Material.SIGN){
				SaleSign saleSign = CrazyPerms.MAN.getSaleSignAt(b.getLocation());
				if(saleSign != null){
					if(GlobalManager.havePermission(pl, "crazyperms.usesign")){
						// The descriptions are printed between two red separator lines, and &
						// colour codes in them are translated.
						String sep = "§c--------------------------------";
						pl.sendMessage(sep);
						if(saleSign.getDescriptions().size() > 0){
							for(String desc : saleSign.getDescriptions()){
								pl.sendMessage(Constants.getAlternateColor(desc));
							}
						} else {
							CrazyPerms.I18N.sendMessage(pl, "usesign.nodescription", new String[0]);
						}

						pl.sendMessage(sep);
					} else {
						CrazyPerms.I18N.sendMessage(pl, "permission.denied", new String[0]);
					}
				}
			}
		}
	}

	/**
	 * HIGHEST priority runs late among the handlers for this event. The nickname is stored before
	 * permissions and the formatted name are rebuilt from the loaded data.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerJoin(PlayerJoinEvent e){
		Player pl = e.getPlayer();
		try{
			PlayerData pdata = CrazyPerms.MAN.getPlayerData(pl.getUniqueId(), true, false);
			if(pdata == null){
				// A null result is turned into an SQLException so that it takes the same kick path
				// as a database error.
				throw new SQLException("Error while retrieving PlayerData");
			}
			pdata.setNickname(pl.getName());
			CrazyPerms.MAN.updatePlayerPermissions(pl.getUniqueId());
			CrazyPerms.MAN.updatePlayerFormated(pl.getUniqueId());
		} catch(SQLException e1){
			// The UUID is recorded before the kick so that onPlayerQuit finds it when it runs for
			// this player.
			kickedPlayers.add(pl.getUniqueId());
			pl.kickPlayer(kickMessage);
			CrazyPerms.LOGGER.severe("Player " + pl.getName() + " '" + pl.getUniqueId().toString() + "' generated an exception while connecting : " + CrazyUtils.toString(e1));
		}
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerQuit(PlayerQuitEvent e){
		Player pl = e.getPlayer();
		// When onPlayerJoin kicked the player, the save and removal of player data are skipped.
		if(kickedPlayers.remove(pl.getUniqueId())) return;
		try {
			// A false result means no data was held for this UUID. It is turned into an
			// SQLException so that it shares the warning log below.
			if(!CrazyPerms.MAN.savePlayerDataAndRemove(pl.getUniqueId())){
				throw new SQLException("Unknow PlayerData ...");
			}
		} catch (SQLException e1) {
			CrazyPerms.LOGGER.warning("Player " + pl.getName() + " '" + pl.getUniqueId().toString() + "' generated an exception while disconnecting : " + CrazyUtils.toString(e1));
		}
	}
	
	/**
	 * Runs on the async chat path. Without loaded player data the message is cancelled outright.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerChat(AsyncPlayerChatEvent e){
		try{
			// The handler is not declared with ignoreCancelled, so this check skips messages
			// already cancelled by earlier handlers.
			if(e.isCancelled()) return;
			Player pl = e.getPlayer();
			PlayerData pdata = CrazyPerms.MAN.getPlayerData(pl.getUniqueId(), false, true);
			if(pdata == null){
				e.setCancelled(true);
				return;
			}
			String msg = e.getMessage();
			if(GlobalManager.havePermission(pl, "crazyperms.chat.color")){
				// With the permission, "&aHi" becomes green "Hi". Without it, existing colour
				// codes are stripped.
				msg = ChatColor.translateAlternateColorCodes('&', msg);
			} else {				
				msg = ChatColor.stripColor(msg);			
			}
			if(!GlobalManager.havePermission(pl, "crazyperms.chat.url")){
				// Break URLs apart repeatedly until none is left in the message
				String replaceBy = "$1 $2";
				msg = Constants.CHAT_URL_REG.matcher(msg).replaceAll(replaceBy);
				while(Constants.CHAT_URL_REG.matcher(msg).find()){
					msg = Constants.CHAT_URL_REG.matcher(msg).replaceAll(replaceBy);
				}
			}
			// The highlight prefix is built from one colour character plus comma-separated style
			// characters. Colour "c" with styles "l,o" gives §c§l§o. An invalid colour falls back
			// to GREEN, and non-format styles are skipped.
			if(CrazyPerms.PROP.getProperty("hightlight_nick_enable").equalsIgnoreCase("true")){
				StringBuilder highlightFormat = new StringBuilder();
				ChatColor color = ChatColor.getByChar(CrazyPerms.PROP.getProperty("hightlight_nick_color"));
				if(color == null || !color.isColor()){
					color = ChatColor.GREEN;
				}
				highlightFormat.append(color.toString());
				for(String styleStr : CrazyPerms.PROP.getProperty("hightlight_nick_styles").split(",")){
					ChatColor style = ChatColor.getByChar(styleStr);
					if(style != null && style.isFormat()){
						highlightFormat.append(style.toString());
					}
				}
				// Each mention match is replaced only when group 1 names an online player who is
				// callable (or the sender has callforce) and whom the sender can see. Matches that
				// fail keep their text, because lastEnd is not advanced and that text is copied
				// with the next segment.
				if(GlobalManager.havePermission(pl, "crazyperms.chat.call")){
					Matcher playerMatcher = Constants.CHAT_PLAYER_FIND_CALL.matcher(msg);
					StringBuilder builder = new StringBuilder();
					int lastEnd = 0;
					while(playerMatcher.find()){
						String playerCallName = playerMatcher.group(1);
						Player playerCall = validPlayer(CrazyPerms.SERVER, playerCallName);
						if(playerCall != null && (GlobalManager.havePermission(playerCall, "crazyperms.chat.callable") || GlobalManager.havePermission(pl, "crazyperms.chat.callforce")) && pl.canSee(playerCall)){
							int start = playerMatcher.start(0);
							String startStr = msg.substring(lastEnd, start);
							// The whole match is replaced by a reset, the highlight, the bare
							// name, another reset and the last colours of the text since the
							// previous replaced mention. If the match is "@Bob" in "hi @Bob", the
							// result is "hi §rBob§r" with the highlight codes after the first
							// reset.
							builder.append(startStr + "§r" + highlightFormat.toString() + playerCallName + "§r" + ChatColor.getLastColors(startStr));
							lastEnd = playerMatcher.end(0);
						}
					}
					builder.append(msg.substring(lastEnd));
					msg = builder.toString();
				}
			}
			e.setMessage(msg);
			// The per-player chat format from the stored data replaces the event's format.
			String format = pdata.getChatFormat();
			synchronized (format) {
				e.setFormat(format);
			}
		} catch (SQLException e1){
			if(CrazyPerms.DEBUG){
				CrazyPerms.LOGGER.severe("Error : " + CrazyUtils.toString(e1));
			}
		}
	}

	/**
	 * Requires crazyperms.chat.call. Only the last word of the buffer is completed, and only when
	 * it starts with @.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onTabComplete(TabCompleteEvent e){
		if(!GlobalManager.havePermission(e.getSender(), "crazyperms.chat.call")) return;
		String buff = e.getBuffer();
		String[] buffSplited = buff.split(" ", -1);
		// The limit -1 keeps trailing empty strings, so a buffer ending in a space gives an empty
		// last word and the finished one is not completed again.
		if(buffSplited.length < 1) return;
		String lastPart = buffSplited[buffSplited.length - 1];
		if(lastPart.startsWith("@")){
			List<String> playersNames = Lists.newArrayList();
			for(Player pl : CrazyPerms.SERVER.getOnlinePlayers()){
				// With callforce, the sender is offered every online player. Otherwise only
				// players holding crazyperms.chat.callable are offered.
				if(GlobalManager.havePermission(pl, "crazyperms.chat.callable") || GlobalManager.havePermission(e.getSender(), "crazyperms.chat.callforce")){
					playersNames.add("@" + pl.getName());
				}
			}
			e.setCompletions(CrazyUtils.returnStartWidth(lastPart, playersNames));
		}
	}
	
	/**
	 * Nodes can be limited to certain worlds, so permissions and the formatted name are rebuilt
	 * after each world change. Load errors are ignored silently.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void playerWorldChange(PlayerChangedWorldEvent e){
		try{
			Player pl = e.getPlayer();
			PlayerData pData = CrazyPerms.MAN.getPlayerData(pl.getUniqueId(), false, true);
			if(pData != null){
				CrazyPerms.MAN.updatePlayerPermissions(pl.getUniqueId());
				CrazyPerms.MAN.updatePlayerFormated(pl.getUniqueId());
			}
		} catch (SQLException e1){}
	}
	
	/**
	 * The match is exact and case-sensitive against online players' names. Returns null when no
	 * online player has that name.
	 */
	public static Player validPlayer(Server server, String playerName){
		for(Player op : server.getOnlinePlayers()){
			if(op.getName().equals(playerName)){
				return op;
			}
		}
		return null;
	}

}
