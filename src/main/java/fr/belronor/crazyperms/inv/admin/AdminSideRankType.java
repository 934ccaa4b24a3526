/*
 * Lists the ranks of the type chosen in the parent GUI, 36 per page, beneath a top row with
 * previous, create and next buttons. Clicking a rank stores it in the parent and switches to the
 * "rank" menu; the create button opens a chat prompt whose answer becomes a new rank of the
 * current type with default settings. The rank list is refilled on each render, and the next-page
 * check reads that cached list.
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
import fr.belronor.crazyperms.rank.HonoRank;
import fr.belronor.crazyperms.rank.MainRank;
import fr.belronor.crazyperms.rank.RankBase;
import fr.belronor.crazyperms.rank.RankType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class AdminSideRankType extends InventoryMenu<AdminSideGUI> implements InventoryContentClick {
	
	/**
	 * Four rows of nine, filling rows 2 to 5 below the button row.
	 */
	public static final int ranksPerPage = 36;
	
	private final InventoryContent createRank = new InventoryContent("create"),
								 previous = new InventoryContent("previous"),
								 next = new InventoryContent("next");
	private final Player pl;
	/**
	 * Ranks from the last render; the next button checks its size.
	 */
	private final List<RankBase> ranks = new ArrayList<>();
	private int page = 0;

	public AdminSideRankType(AdminSideGUI parent) {
		super(parent);
		this.pl = parent.getOpener();
		
		this.createRank.setMat(Material.WORKBENCH);
		this.createRank.setFlags(InventoryContent.allFlags);
		this.createRank.setName(CrazyPerms.I18N.get(this.pl, "gui.adminside.ranktype.createrank"));
		this.createRank.addContentClickEvent(this);
		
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
		map.put(new InventoryLocation(5, 1), this.createRank);
		map.put(new InventoryLocation(6, 1), this.next);
		
		this.ranks.clear();
		this.ranks.addAll(CrazyPerms.MAN.getRanks(this.parent.getActualRankType()));
		for(int index = this.page * ranksPerPage; index < this.page * ranksPerPage + ranksPerPage; index++) {
			
			int indexInPage = index - this.page * ranksPerPage;
			
			int slot = indexInPage + 9;
			int line = (int) Math.floor(((double) slot / 9));
			int col = slot % 9;
			
			// Stops at the end of the list; a null entry still uses up its slot, leaving a gap.
			if(index >= this.ranks.size()) break;
			
			RankBase rank = this.ranks.get(index);
			if(rank != null) {
				
				InventoryContent rankContent = InvUtils.getContentForRank(rank, this.pl);
				rankContent.addContentClickEvent(this);
				
				map.put(new InventoryLocation(col + 1, line + 1), rankContent);
				
			}
			
		}
		
		return map;
	}

	@Override
	public String getName() {
		// The title key is built from the current type's identifier.
		return CrazyPerms.I18N.get(this.pl, "gui.adminside.ranktype." + this.parent.getActualRankType().getTypeIdentifier() + ".name");
	}

	@Override
	public String getPreviousMenu() {
		return "ranks";
	}

	@Override
	public void onInvContentClick(Player pl, InventoryContent content, ClickType click) {
		if(content == this.createRank) {
			
			// The prompt runs later with the player's reply; a null reply only plays the failure
			// sound.
			this.parent.getManager().addPlayerPromptEvent(pl, new PlayerPromptEvent() {
				
				@Override
				public void playerString(String msg) {
					
					if(msg == null) {
						InventoryGUI.playFailedSound(pl);
						return;
					}
					
					RankBase rank = null;
					
					switch(AdminSideRankType.this.parent.getActualRankType()) {
					
						// New main ranks get a default chat format and tab-list format built from
						// the {nick} and {msg} placeholders.
						case MAIN:
							rank = new MainRank(msg);
							((MainRank) rank).setChatFormat("{nick} : {msg}");
							((MainRank) rank).setTablistFormat("{nick}");
							break;
							
						// New HONO ranks are given 100000000 as their MsToPass value.
						case HONO:
							rank = new HonoRank(msg);
							((HonoRank) rank).setMsToPass(100000000L);
							break;
							
						// Any other type returns without adding a rank or redrawing.
						default:
							return;
							
					}
					
					// The sound reflects whether the manager accepted the rank; the page is
					// redrawn either way.
					if(CrazyPerms.MAN.addRank(rank))
						InventoryGUI.playSuccessSound(pl);
					else InventoryGUI.playFailedSound(pl);
					
					AdminSideRankType.this.parent.getManager().updateInventory(pl);
					
				}
				
			});
			
		} else {
			
			if(content == this.previous) {
				if(this.page > 0) {
					this.page--;
					this.parent.getManager().updateInventory(pl);
					InventoryGUI.playButtonSound(pl);
				} else InventoryGUI.playFailedSound(pl);
			} else if(content == this.next) {
				
				// Example: 40 ranks on page 0 leaves 40 - 36 = 4 beyond this page, so page 1
				// opens.
				if(this.ranks.size() - (this.page * ranksPerPage + ranksPerPage) > 0) {
					this.page++;
					this.parent.getManager().updateInventory(pl);
					InventoryGUI.playButtonSound(pl);
				} else InventoryGUI.playFailedSound(pl);
				
			} else {
				
				// Any other clicked item is treated as a rank entry whose label is a full
				// identifier; if it cannot be parsed or resolved, the click is ignored without a
				// sound.
				String rankName = content.getLbl();
				Map.Entry<RankType, String> rankInfos = RankType.getRankInfosByFullIdentifier(rankName);
				if(rankInfos != null) {
					
					RankBase rank = CrazyPerms.MAN.getRank(rankInfos.getKey(), rankInfos.getValue());
					if(rank != null) {
						
						InventoryGUI.playButtonSound(pl);
						// Storing the rank in the parent before the menu switch lets the next page
						// read it through getActualRank.
						this.parent.setActualRank(rank);
						this.parent.setMenu("rank");
						this.parent.getManager().updateInventory(pl);
						
					}
					
				}
				
			}
			
		}
	}

}
