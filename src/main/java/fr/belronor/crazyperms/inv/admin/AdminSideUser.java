/*
 * Builds the admin menu for one selected player's data: a summary item for the player, the current
 * main rank, the elapsed time and the subranks, plus buttons to promote, demote or set the main
 * rank, change the elapsed time, add or remove subranks and open the permissions menu. getName
 * copies the parent GUI's selected PlayerData into pdata, and getContent and every click handler
 * read that field, so the name must be fetched before the content is built. Button edits change
 * pdata in place and redraw through the parent's manager, while text input arrives through prompt
 * callbacks registered on that same manager. Leaving through getPreviousMenu pushes the edits to
 * the manager and saves them.
 */
package fr.belronor.crazyperms.inv.admin;

import fr.belronor.crazyinv.InventoryContent;
import fr.belronor.crazyinv.InventoryContentClick;
import fr.belronor.crazyinv.InventoryGUI;
import fr.belronor.crazyinv.InventoryLocation;
import fr.belronor.crazyinv.InventoryMenu;
import fr.belronor.crazyinv.PlayerPromptEvent;
import fr.belronor.crazyperms.Constants;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.inv.InvUtils;
import fr.belronor.crazyperms.playerdata.PlayerData;
import fr.belronor.crazyperms.rank.MainRank;
import fr.belronor.crazyperms.rank.RankBase;
import fr.belronor.crazyperms.rank.RankType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class AdminSideUser extends InventoryMenu<AdminSideGUI> implements InventoryContentClick {
	
	private final InventoryContent demote = new InventoryContent("demote");
	private final InventoryContent promote = new InventoryContent("demote");
	private final InventoryContent define = new InventoryContent("define");
	private final InventoryContent time = new InventoryContent("time");
	private final InventoryContent subranks = new InventoryContent("subranks");
	private final InventoryContent perms = new InventoryContent("perms");
	
	/**
	 * The menu opener, used for localised text and sounds; onInvContentClick's own pl parameter
	 * shadows it inside that method.
	 */
	private final Player pl;
	/**
	 * Stays null until getName runs; getContent dereferences it without a check.
	 */
	private PlayerData pdata = null;
	
	public AdminSideUser(AdminSideGUI parent) {
		super(parent);
		
		this.pl = parent.getOpener();
		
		// The four buttons that show the current value get a one-entry lore so getContent can
		// overwrite index 0 on every redraw; subranks gets its lore rebuilt whole in getContent.
		demote.setMat(Material.COAL);
		demote.setFlags(InventoryContent.allFlags);
		demote.setName(CrazyPerms.I18N.get(this.pl, "gui.adminside.user.demote.name"));
		demote.setLores(Arrays.asList(""));
		demote.addContentClickEvent(this);
		
		promote.setMat(Material.DIAMOND);
		promote.setFlags(InventoryContent.allFlags);
		promote.setName(CrazyPerms.I18N.get(this.pl, "gui.adminside.user.promote.name"));
		promote.setLores(Arrays.asList(""));
		promote.addContentClickEvent(this);
		
		define.setMat(InvUtils.MAIN_MAT);
		define.setFlags(InventoryContent.allFlags);
		define.setName(CrazyPerms.I18N.get(this.pl, "gui.adminside.user.definemain.name"));
		define.setLores(Arrays.asList(""));
		define.addContentClickEvent(this);
		
		time.setMat(Material.WATCH);
		time.setFlags(InventoryContent.allFlags);
		time.setName(CrazyPerms.I18N.get(this.pl, "gui.adminside.user.changetime.name"));
		time.setLores(Arrays.asList(""));
		time.addContentClickEvent(this);
		
		subranks.setMat(Material.GLASS);
		subranks.setFlags(InventoryContent.allFlags);
		subranks.setName(CrazyPerms.I18N.get(this.pl, "gui.adminside.user.subranks.name"));
		subranks.addContentClickEvent(this);
		
		perms.setMat(Material.BOOK_AND_QUILL);
		perms.setFlags(InventoryContent.allFlags);
		perms.setName(CrazyPerms.I18N.get(this.pl, "gui.adminside.user.perms.name"));
		perms.addContentClickEvent(this);
		
	}
	
	@Override
	public Map<InventoryLocation, InventoryContent> getContent() {
		
		Map<InventoryLocation, InventoryContent> map = new HashMap<>();
		
		InventoryContent pdataContent = InvUtils.getContentForPlayer(this.pdata, this.pl);
		map.put(new InventoryLocation(5, 3), pdataContent);
		
		// One lookup of the main rank by pdata's identifier feeds the "current" line of the
		// promote, demote and define buttons.
		RankBase mrank = CrazyPerms.MAN.getRank(RankType.MAIN, pdata.getMainRank());
		
		this.promote.getLores().set(0, String.format(CrazyPerms.I18N.get(pl, "gui.current"), Constants.getAlternateColor(mrank.getVisualName())));
		map.put(new InventoryLocation(5, 2), this.promote);
		
		this.demote.getLores().set(0, String.format(CrazyPerms.I18N.get(pl, "gui.current"), Constants.getAlternateColor(mrank.getVisualName())));
		map.put(new InventoryLocation(5, 4), this.demote);
		
		this.define.getLores().set(0, String.format(CrazyPerms.I18N.get(pl, "gui.current"), Constants.getAlternateColor(mrank.getVisualName())));
		map.put(new InventoryLocation(2, 4), this.define);
		
		// Elapsed time is kept in milliseconds and shown in seconds, for example 90500 becomes 90,
		// which picks the plural key "period.seconds"; 1 or 0 use "period.second".
		int inSeconds = (int) Math.floor(this.pdata.getElapsed() / 1000);
		this.time.getLores().set(0, String.format(CrazyPerms.I18N.get(pl, "gui.current"), String.format(CrazyPerms.I18N.get(pl, "period.second" + (inSeconds > 1 ? "s" : "")), inSeconds + "")));
		map.put(new InventoryLocation(2, 5), this.time);
		
		List<String> lores = new ArrayList<>();
		
		// If the subrank query fails, the lore stays empty rather than aborting the redraw.
		try {
			List<RankBase> subranks = CrazyPerms.MAN.getSubRanks(this.pdata.getUuid());
			for(RankBase subrank : subranks) {
				// Each line shows the rank type's identifier, a colon, a marker and the rank's
				// colour-converted visual name.
				lores.add("§f - " + subrank.getType().getTypeIdentifier() + ":" + '\uFFFD' + 'r' + Constants.getAlternateColor(subrank.getVisualName()));
			}
		} catch(SQLException ex) {}
		
		// Clearing before adding means subranks removed since the last draw no longer appear.
		this.subranks.getLores().clear();
		this.subranks.getLores().addAll(lores);
		
		map.put(new InventoryLocation(8, 4), this.subranks);
		map.put(new InventoryLocation(8, 5), this.perms);
		
		return map;
		
	}
	
	@Override
	public String getName() {
		// Refreshing pdata here is what makes the menu follow the parent's current selection; the
		// title falls back to the UUID when the nickname is empty.
		this.pdata = this.parent.getPlayerSelected();
		return String.format(CrazyPerms.I18N.get(pl, "gui.adminside.user.name"), this.pdata.getNickname().isEmpty() ? this.pdata.getUuid().toString() : this.pdata.getNickname());
	}

	/**
	 * Rank changes made here only modify pdata in memory. The formatted name and permissions are
	 * recomputed, and the data saved, when going back. A failed save plays the failure sound, and
	 * the user is still sent back to "users".
	 */
	@Override
	public String getPreviousMenu() {
		try {
			CrazyPerms.MAN.updatePlayerFormated(this.pdata.getUuid());
			CrazyPerms.MAN.updatePlayerPermissions(this.pdata.getUuid());
			CrazyPerms.MAN.savePlayerData(this.pdata.getUuid());
		} catch(SQLException ignored) { InventoryGUI.playFailedSound(pl); }
		return "users";
	}

	@Override
	public void onInvContentClick(Player pl, InventoryContent content, ClickType click) {
		
		// Buttons are matched by reference to the fields built in the constructor, not by label.
		if(content == this.promote) {
			
			// The manager returns the main rank following the current one by power; a null result,
			// meaning nothing to move to, plays the failure sound and leaves pdata unchanged.
			RankBase mrank = CrazyPerms.MAN.getRankAfterPower(RankType.MAIN, pdata.getMainRank());
			
			if(mrank != null) {
				
				pdata.setMainRank(mrank.getIdentifier());
				
				this.parent.getManager().updateInventory(pl);
				InventoryGUI.playSuccessSound(pl);
				
			} else {
				InventoryGUI.playFailedSound(pl);
			}
			
		} else if(content == this.demote) {
			
			// Same as promote, using the rank before the current one by power.
			RankBase mrank = CrazyPerms.MAN.getRankBeforePower(RankType.MAIN, pdata.getMainRank());
			
			if(mrank != null) {
				
				pdata.setMainRank(mrank.getIdentifier());
				
				this.parent.getManager().updateInventory(pl);
				InventoryGUI.playSuccessSound(pl);
				
			} else {
				InventoryGUI.playFailedSound(pl);
			}
			
		} else if(content == this.define) {
			
			// The next chat string from the opener is taken as a main rank identifier; a null
			// message counts as failure.
			this.parent.getManager().addPlayerPromptEvent(pl, new PlayerPromptEvent() {
				@Override public void playerString(String msg) {
					
					if(msg == null) {
						InventoryGUI.playFailedSound(pl);
						return;
					}
					
					// The result is cast to MainRank; an unknown identifier gives null and the
					// opener is told the rank is invalid.
					MainRank mrank = (MainRank) CrazyPerms.MAN.getRank(RankType.MAIN, msg);
					if(mrank != null) {
						
						pdata.setMainRank(mrank.getIdentifier());
						
						parent.getManager().updateInventory(pl);
						InventoryGUI.playSuccessSound(pl);
						
					} else {
						InventoryGUI.playFailedSound(pl);
						CrazyPerms.I18N.sendMessage(pl, "gui.adminside.user.definemain.invalidrank", msg);
					}
				}
			});
			
		} else if(content == this.time) {
			
			this.parent.getManager().addPlayerPromptEvent(pl, new PlayerPromptEvent() {
				@Override public void playerString(String msg) {
					
					if(msg == null) {
						InventoryGUI.playFailedSound(pl);
						return;
					}
					
					try {
						// The input is read as seconds, so "90" stores 90000 ms; non-numeric text
						// throws NumberFormatException and is reported as an invalid number.
						long time = Long.valueOf(msg);
						
						pdata.setElapsed(time * 1000);
						// No redraw follows, so the watch lore shows the new value only on the
						// next rebuild.
						CrazyPerms.MAN.updateTimings(pdata.getUuid(), 0);
						
						InventoryGUI.playSuccessSound(pl);
						
					} catch(NumberFormatException ex) {
						InventoryGUI.playFailedSound(pl);
						CrazyPerms.I18N.sendMessage(pl, "prompt.invalid.number", msg);
					} catch(SQLException ex) {
						InventoryGUI.playFailedSound(pl);
					}
					
				}
			});
			
		} else if(content == this.subranks) {
			
			// Left click adds a subrank, right click removes one; any other click type does
			// nothing.
			if(click == ClickType.LEFT) {
				
				CrazyPerms.I18N.sendMessage(pl, "gui.adminside.user.subranks.add");
				this.parent.getManager().addPlayerPromptEvent(pl, new PlayerPromptEvent() {
					@Override public void playerString(String msg) {
						
						if(msg == null) {
							InventoryGUI.playFailedSound(pl);
							return;
						}
						
						// A null result means the text could not be split into a rank type and
						// identifier.
						Entry<RankType, String> rankInfos = RankType.getRankInfosByFullIdentifier(msg);
						if(rankInfos == null) {
							CrazyPerms.I18N.sendMessage(pl, "gui.adminside.user.subranks.invalid", msg);
							InventoryGUI.playFailedSound(pl);
							return;
						}
						
						RankBase rank = CrazyPerms.MAN.getRank(rankInfos.getKey(), rankInfos.getValue());
						if(rank == null) {
							CrazyPerms.I18N.sendMessage(pl, "gui.adminside.user.subranks.invalid", msg);
							InventoryGUI.playFailedSound(pl);
							return;
						}
						
						RankBase mrank = CrazyPerms.MAN.getRank(RankType.MAIN, pdata.getMainRank());
						RankBase hrank = CrazyPerms.MAN.getRank(RankType.HONO, pdata.getHonoRank());
						
						// Reference comparison against the player's main and honorary ranks stops
						// either from also being listed as a subrank.
						if(rank == mrank || rank == hrank) {
							CrazyPerms.I18N.sendMessage(pl, "gui.adminside.user.subranks.alreadyset", msg);
							InventoryGUI.playFailedSound(pl);
							return;
						} else {
							
							// The typed string itself is stored, so duplicates are rejected only
							// on exact string equality.
							if(!pdata.getSubranks().contains(msg)) {
								
								pdata.getSubranks().add(msg);
								
								InventoryGUI.playSuccessSound(pl);
								parent.getManager().updateInventory(pl);
								
							} else InventoryGUI.playFailedSound(pl);
						}
						
					}
				});
				
			} else if(click == ClickType.RIGHT) {
				
				CrazyPerms.I18N.sendMessage(pl, "gui.adminside.user.subranks.remove");
				this.parent.getManager().addPlayerPromptEvent(pl, new PlayerPromptEvent() {
					@Override public void playerString(String msg) {
						
						if(msg == null) {
							InventoryGUI.playFailedSound(pl);
							return;
						}
						
						// Removal needs the exact string that was stored when the subrank was
						// added.
						if(pdata.getSubranks().contains(msg)) {
							
							pdata.getSubranks().remove(msg);
							
							InventoryGUI.playSuccessSound(pl);
							parent.getManager().updateInventory(pl);
							
						} else InventoryGUI.playFailedSound(pl);
						
					}
				});
				
			}
			
		} else if(content == this.perms) {
			
			InventoryGUI.playButtonSound(pl);
			
			((AdminSidePerms) this.parent.getMenus().get("perms")).setActualMode(AdminSidePerms.MODE_PDATA);
			this.parent.setMenu("perms");
			this.parent.getManager().updateInventory(pl);
			
		}
		
	}
	
}
