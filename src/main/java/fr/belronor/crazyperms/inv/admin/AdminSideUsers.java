/*
 * Lists the players known to the manager as a paged grid, with previous, search and next buttons
 * on the top row. The player map is reloaded from the manager in both getName and getContent, and
 * currentPage, which persists across redraws, selects which 36 entries are drawn. Clicking an
 * entry, or finding a player through the search prompt, stores that PlayerData as the parent's
 * selected player and switches to the "user" menu, which reads it back.
 */
package fr.belronor.crazyperms.inv.admin;

import fr.belronor.crazyinv.InventoryContent;
import fr.belronor.crazyinv.InventoryContentClick;
import fr.belronor.crazyinv.InventoryGUI;
import fr.belronor.crazyinv.InventoryLocation;
import fr.belronor.crazyinv.InventoryMenu;
import fr.belronor.crazyinv.PlayerPromptEvent;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.inv.InvUtils;
import fr.belronor.crazyperms.playerdata.PlayerData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class AdminSideUsers extends InventoryMenu<AdminSideGUI> implements InventoryContentClick {
	
	/**
	 * Five rows of nine slots minus the top navigation row gives 36 players per page.
	 */
	public static final int playersPerPage = 5 * 9 - 9;
	
	private final Player pl;
	
	private final InventoryContent searchPlayer = new InventoryContent("searchPlayer");
	private final InventoryContent previous = new InventoryContent("previous");
	private final InventoryContent next = new InventoryContent("next");
	
	/**
	 * UUID to display name, refilled on every title and content build; a failed query keeps it
	 * empty.
	 */
	private final Map<UUID, String> playersList = new HashMap<>();
	
	private int currentPage = 0;
	
	public AdminSideUsers(AdminSideGUI parent) {
		super(parent);
		
		this.pl = parent.getOpener();
		
		this.searchPlayer.setMat(Material.NAME_TAG);
		this.searchPlayer.setFlags(InventoryContent.allFlags);
		this.searchPlayer.setName(CrazyPerms.I18N.get(this.pl, "gui.adminside.users.search.name"));
		this.searchPlayer.setLores(Arrays.asList(CrazyPerms.I18N.get(this.pl, "gui.adminside.users.search.desc1"), CrazyPerms.I18N.get(this.pl, "gui.adminside.users.search.desc2")));
		this.searchPlayer.addContentClickEvent(this);
		
		this.previous.setMat(Material.ARROW);
		this.previous.setName(CrazyPerms.I18N.get(this.pl, "gui.previous"));
		this.previous.setFlags(InventoryContent.allFlags);
		this.previous.addContentClickEvent(this);
		
		this.next.setMat(Material.ARROW);
		this.next.setName(CrazyPerms.I18N.get(this.pl, "gui.next"));
		this.next.setFlags(InventoryContent.allFlags);
		this.next.addContentClickEvent(this);
		
	}
	
	@Override
	public Map<InventoryLocation, InventoryContent> getContent() {
		
		Map<InventoryLocation, InventoryContent> map = new HashMap<>();
		
		map.put(new InventoryLocation(4, 1), this.previous);
		map.put(new InventoryLocation(5, 1), this.searchPlayer);
		map.put(new InventoryLocation(6, 1), this.next);
		
		try {
			this.playersList.clear();
			this.playersList.putAll(CrazyPerms.MAN.getAvailablePlayers());
		} catch(SQLException ignored) {}
		
		
		// Page p covers indices p*36 up to p*36+35, so page 1 shows entries 36 to 71.
		for(int index = currentPage * playersPerPage; index < currentPage * playersPerPage + playersPerPage; index++) {
			
			// Players start on the second row, the first one holds the navigation buttons
			int pageOffset = index - currentPage * playersPerPage;
			int slot = pageOffset + 9;
			int line = (int) Math.floor(slot / 9);
			int col = slot % 9;
			
			// Stops at the end of the list, so the last page may be partly empty.
			if(index >= playersList.size()) break;
			
			Entry<UUID, String> playerEntry = new ArrayList<Entry<UUID, String>>(playersList.entrySet()).get(index);
			
			if(playerEntry != null) {
				
				InventoryContent playerContent = InvUtils.getSimpleContentForPlayer(playerEntry.getKey(), playerEntry.getValue(), this.pl);
				playerContent.addContentClickEvent(this);
				map.put(new InventoryLocation(col + 1, line + 1), playerContent);
				
			}
			
		}
		
		return map;
		
	}

	@Override
	public String getName() {
		
		try {
			this.playersList.clear();
			this.playersList.putAll(CrazyPerms.MAN.getAvailablePlayers());
		} catch(SQLException ignored) {}
		
		// The title gets the total player count and the one-based page number.
		return String.format(CrazyPerms.I18N.get(this.pl, "gui.adminside.users.name"), playersList.size() + "", (currentPage + 1) + "");
		
	}

	@Override
	public void onInvContentClick(Player pl, InventoryContent content, ClickType click) {
		
		if(content == this.searchPlayer) {
			
			this.parent.getManager().addPlayerPromptEvent(pl, new PlayerPromptEvent() {
				@Override public void playerString(String msg) {
					
					if(msg == null) {
						InventoryGUI.playFailedSound(pl);
						return;
					}
					
					PlayerData pdata = null;
					
					try {
						
						// Text is first tried as a UUID; any exception, including a malformed UUID
						// or a query failure, falls back to matching online players' names.
						UUID uuid = UUID.fromString(msg);
						pdata = CrazyPerms.MAN.getPlayerData(uuid, false, false);
						
					} catch(Exception ex) {
						
						// Names are compared with equals, so the match is exact and
						// case-sensitive, and only online players can be found this way.
						for(Player onlinePl : CrazyPerms.SERVER.getOnlinePlayers()) {
							if(onlinePl.getName().equals(msg)) {
								try {
									pdata = CrazyPerms.MAN.getPlayerData(onlinePl.getUniqueId(), false, false);
									break;
								} catch(SQLException ignored) {}
							}
						}
						
					}
					
					// A valid UUID whose data lookup returns null also ends here, without the name
					// fallback.
					if(pdata == null) {
						
						InventoryGUI.playFailedSound(pl);
						
					} else {
						
						parent.setPlayerSelected(pdata);
						parent.setMenu("user");
						parent.getManager().updateInventory(pl);
						InventoryGUI.playButtonSound(pl);
						
					}
					
				}
				
			});
			
		} else if(content == this.previous) {
			
			if(this.currentPage > 0) {
				this.currentPage--;
				this.parent.getManager().updateInventory(pl);
				InventoryGUI.playButtonSound(pl);
			} else {
				InventoryGUI.playFailedSound(pl);
			}
			
		} else if(content == this.next) {
			
			// Next is allowed only if entries remain past this page: 40 players on page 0 leave 40
			// - 36 = 4, while exactly 36 leave 0 and fail.
			if(playersList.size() - (currentPage * playersPerPage + playersPerPage) > 0) {
				this.currentPage++;
				this.parent.getManager().updateInventory(pl);
				InventoryGUI.playButtonSound(pl);
			} else {
				InventoryGUI.playFailedSound(pl);
			}
			
		} else if(content.getLbl().startsWith("player:")) {
			
			// Player entries carry a "player:<uuid>" label; splitting with limit 2 keeps
			// everything after the first colon.
			String playerUuid = content.getLbl().split(":", 2)[1];
			
			try {
				UUID uuid = UUID.fromString(playerUuid);
				
				if(uuid == null) return;
				
				PlayerData newPdata = CrazyPerms.MAN.getPlayerData(uuid, false, false);
				
				if(newPdata == null) return;
				
				InventoryGUI.playButtonSound(pl);
				this.parent.setPlayerSelected(newPdata);
				this.parent.setMenu("user");
				this.parent.getManager().updateInventory(pl);
				InventoryGUI.playButtonSound(pl);
				
			} catch(Exception ex) { InventoryGUI.playFailedSound(pl); }
			
		}
		
	}

	@Override
	public String getPreviousMenu() {
		// Leaving the list returns to the "main" menu without saving anything.
		return "main";
	}

}
