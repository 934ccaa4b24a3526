/*
 * Entry page of the rank admin section: two buttons choose main or HONO ranks, record that type in
 * the parent GUI and switch to the "ranktype" menu, where AdminSideRankType reads the type to list
 * its ranks. Going back leads to the "main" menu.
 */
package fr.belronor.crazyperms.inv.admin;

import fr.belronor.crazyinv.InventoryContent;
import fr.belronor.crazyinv.InventoryContentClick;
import fr.belronor.crazyinv.InventoryGUI;
import fr.belronor.crazyinv.InventoryLocation;
import fr.belronor.crazyinv.InventoryMenu;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.inv.InvUtils;
import fr.belronor.crazyperms.rank.RankType;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class AdminSideRanks extends InventoryMenu<AdminSideGUI> implements InventoryContentClick {
	
	private final InventoryContent mainrank = new InventoryContent("mainrank"),
								 honorank = new InventoryContent("honorank");
	private final Player pl;

	public AdminSideRanks(AdminSideGUI parent) {
		super(parent);
		this.pl = parent.getOpener();
		
		this.mainrank.setMat(InvUtils.MAIN_MAT);
		this.mainrank.setName(CrazyPerms.I18N.get(this.pl, "gui.adminside.ranks.mainrank.name"));
		this.mainrank.setFlags(InventoryContent.allFlags);
		this.mainrank.addContentClickEvent(this);
		
		this.honorank.setMat(InvUtils.HONO_MAT);
		this.honorank.setName(CrazyPerms.I18N.get(this.pl, "gui.adminside.ranks.honorank.name"));
		this.honorank.setFlags(InventoryContent.allFlags);
		this.honorank.addContentClickEvent(this);
		
	}
	
	@Override
	public Map<InventoryLocation, InventoryContent> getContent() {
		Map<InventoryLocation, InventoryContent> map = new HashMap<>();
		
		// Both buttons sit in row 3, at columns 3 and 7, with nothing else on the page.
		map.put(new InventoryLocation(3, 3), this.mainrank);
		map.put(new InventoryLocation(7, 3), this.honorank);
		
		return map;
	}

	@Override
	public String getName() {
		return CrazyPerms.I18N.get(this.pl, "gui.adminside.ranks.name");
	}
	
	@Override
	public String getPreviousMenu() {
		return "main";
	}

	@Override
	public void onInvContentClick(Player pl, InventoryContent content, ClickType click) {
		
		// Each button sets the type before switching menus, so the "ranktype" page lists the right
		// ranks when updateInventory redraws; clicks on anything else have no effect.
		if(content == this.mainrank) {
			
			InventoryGUI.playButtonSound(pl);
			this.parent.setActualRankType(RankType.MAIN);
			this.parent.setMenu("ranktype");
			this.parent.getManager().updateInventory(pl);
			return;
			
		}
		
		if(content == this.honorank) {
			
			InventoryGUI.playButtonSound(pl);
			this.parent.setActualRankType(RankType.HONO);
			this.parent.setMenu("ranktype");
			this.parent.getManager().updateInventory(pl);
			return;
			
		}
		
	}

}
