/*
 * Renders an admin page for one rank's inheritances. The upper half lists the ranks it currently
 * inherits, each labelled "remove:", and the lower half lists ranks that could be added, each
 * labelled "add:"; each half has its own page counter. The rank being edited is re-read from the
 * parent GUI on every render, so the click handler works with the rank and lists left by the last
 * getContent call. Each click changes the rank's inheritance list or a page counter, then asks the
 * manager to update the inventory, which renders the page again.
 */
package fr.belronor.crazyperms.inv.admin;

import fr.belronor.crazyinv.InventoryContent;
import fr.belronor.crazyinv.InventoryContentClick;
import fr.belronor.crazyinv.InventoryGUI;
import fr.belronor.crazyinv.InventoryLocation;
import fr.belronor.crazyinv.InventoryMenu;
import fr.belronor.crazyperms.Constants;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.inv.InvUtils;
import fr.belronor.crazyperms.rank.RankBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class AdminSideRankInheritances extends InventoryMenu<AdminSideGUI> implements InventoryContentClick {
	
	/**
	 * Four arrow buttons and one filler pane, built once and reused by every render; the click
	 * handler tells the arrows apart by identity, not by label.
	 */
	private final InventoryContent previousInh = new InventoryContent("previousInh"),
								 nextInh = new InventoryContent("nextInh"),
								 previousRank = new InventoryContent("previousRank"),
								 nextRank = new InventoryContent("nextRank"),
								 blank = new InventoryContent("blank");
	private final Player pl;
	/**
	 * Refreshed from the parent in getContent and getName; the click handler uses whatever value
	 * the last of those left here.
	 */
	private RankBase actualRank = null;
	/**
	 * Each list shows at most nine entries, one full row.
	 */
	private static final int perPage = 9;
	private int inhPage = 0, ranksPage = 0;
	/**
	 * Copies of the lists shown by the last render, kept so the next-page checks count the same
	 * entries the player saw.
	 */
	private final List<RankBase> inhs = new ArrayList<>(), ranks = new ArrayList<>();

	public AdminSideRankInheritances(AdminSideGUI parent) {
		super(parent);
		this.pl = parent.getOpener();
		
		// A single-space name and all flags make the pane act as a plain filler.
		this.blank.setMat(Material.STAINED_GLASS_PANE);
		this.blank.setData((short) 0);
		this.blank.setFlags(InventoryContent.allFlags);
		this.blank.setName(" ");
		
		this.previousInh.setMat(Material.ARROW);
		this.previousInh.setName(CrazyPerms.I18N.get(this.pl, "gui.previous"));
		this.previousInh.setFlags(InventoryContent.allFlags);
		this.previousInh.addContentClickEvent(this);
		
		this.nextInh.setMat(Material.ARROW);
		this.nextInh.setName(CrazyPerms.I18N.get(this.pl, "gui.next"));
		this.nextInh.setFlags(InventoryContent.allFlags);
		this.nextInh.addContentClickEvent(this);
		
		this.previousRank.setMat(Material.ARROW);
		this.previousRank.setName(CrazyPerms.I18N.get(this.pl, "gui.previous"));
		this.previousRank.setFlags(InventoryContent.allFlags);
		this.previousRank.addContentClickEvent(this);
		
		this.nextRank.setMat(Material.ARROW);
		this.nextRank.setName(CrazyPerms.I18N.get(this.pl, "gui.next"));
		this.nextRank.setFlags(InventoryContent.allFlags);
		this.nextRank.addContentClickEvent(this);
		
	}
	
	@Override
	public Map<InventoryLocation, InventoryContent> getContent() {
		this.actualRank = this.parent.getActualRank();
		Map<InventoryLocation, InventoryContent> map = new HashMap<>();
		
		// Rows 1 and 4 get filler everywhere except columns 4 and 6, where the arrows go; row 3 is
		// a full filler separator; row 6 gets filler in columns 1 to 8, leaving column 9 free.
		// Rows 2 and 5 stay open for rank entries.
		for(int column = 1; column <= 9; column++) {

			if(column <= 3 || column >= 7 || column == 5)
				map.put(new InventoryLocation(column, 1), this.blank);
			
			map.put(new InventoryLocation(column, 3), this.blank);

			if(column <= 3 || column >= 7 || column == 5)
				map.put(new InventoryLocation(column, 4), this.blank);

			if(column != 9)
				map.put(new InventoryLocation(column, 6), this.blank);
			
		}
		
		map.put(new InventoryLocation(4, 1), this.previousInh);
		map.put(new InventoryLocation(6, 1), this.nextInh);
		
		map.put(new InventoryLocation(4, 4), this.previousRank);
		map.put(new InventoryLocation(6, 4), this.nextRank);
		
		// Copied into a new list so the removeAll below leaves the manager's list untouched by
		// this page.
		List<RankBase> inherits = new ArrayList<>(CrazyPerms.MAN.getInherits(this.actualRank.getType(), this.actualRank.getIdentifier()));
		this.inhs.clear();
		this.inhs.addAll(inherits);
		int inhSlot = 1;
		// Page n starts at index n*9; on page 1 with 12 inherits this shows indices 9 to 11 in
		// columns 1 to 3. The slot counter and its break cap the row at nine entries.
		for(int inhIndex = this.inhPage * perPage; inhIndex <= this.inhPage * perPage + perPage && inhIndex <= inherits.size() - 1; inhIndex++) {

			// The "remove:" prefix on this label is what the click handler matches to delete the
			// entry.
			InventoryContent rankContent = InvUtils.getContentForRank(inherits.get(inhIndex), this.pl, "remove:");
			rankContent.addContentClickEvent(this);
			map.put(new InventoryLocation(inhSlot, 2), rankContent);
			
			inhSlot++;
			if(inhSlot > 9) break;
			
		}
		
		// Candidates start as every rank, then drop those already inherited and the edited rank
		// itself.
		List<RankBase> allRanks = new ArrayList<>(CrazyPerms.MAN.getRanks());
		allRanks.removeAll(inherits);
		allRanks.remove(this.actualRank);
		Iterator<RankBase> allRanksIt = allRanks.iterator();
		// A candidate whose full inheritance chain already contains the edited rank is dropped,
		// since inheriting it back would form a loop; if the lookup throws SQLException the
		// candidate stays in the list.
		while(allRanksIt.hasNext()) {
			
			RankBase candidate = allRanksIt.next();
			try {
				if(CrazyPerms.MAN.getAllInheritances(candidate.getType(), candidate.getIdentifier()).contains(this.actualRank))
					allRanksIt.remove();
			} catch (SQLException e) {}
			
		}
		this.ranks.clear();
		this.ranks.addAll(allRanks);
		
		int rankSlot = 1;
		// Same paging as the inheritance row, placed in row 5 with "add:" labels.
		for(int rankIndex = this.ranksPage * perPage; rankIndex <= this.ranksPage * perPage + perPage && rankIndex <= allRanks.size() - 1; rankIndex++) {
			
			InventoryContent rankContent = InvUtils.getContentForRank(allRanks.get(rankIndex), this.pl, "add:");
			rankContent.addContentClickEvent(this);
			map.put(new InventoryLocation(rankSlot, 5), rankContent);
			
			rankSlot++;
			if(rankSlot > 9) break;
			
		}
		
		return map;
	}

	@Override
	public String getName() {
		// With no selected rank, the title's placeholder is filled with an empty string.
		this.actualRank = this.parent.getActualRank();
		return String.format(CrazyPerms.I18N.get(this.pl, "gui.adminside.inherits.name"), this.actualRank != null ? Constants.getAlternateColor(this.actualRank.getVisualName()) : "");
	}

	@Override
	public String getPreviousMenu() {
		return "rank";
	}

	@Override
	public void onInvContentClick(Player pl, InventoryContent content, ClickType click) {
		
		// Split with a limit of 2 keeps everything after the first colon, so a label "add:x:y"
		// yields "x:y" as the value added or removed.
		if(content.getLbl().startsWith("add:")) {
			
			String fullRank = content.getLbl().split(":", 2)[1];
			this.actualRank.getInheritances().add(fullRank);
			InventoryGUI.playButtonSound(pl);
			// Redrawing calls getContent again, which reloads both lists from CrazyPerms.MAN.
			this.parent.getManager().updateInventory(pl);
			
		} else if(content.getLbl().startsWith("remove:")) {
			
			String fullRank = content.getLbl().split(":", 2)[1];
			this.actualRank.getInheritances().remove(fullRank);
			InventoryGUI.playButtonSound(pl);
			this.parent.getManager().updateInventory(pl);
			
		} else {
			
			// Each arrow plays the failure sound instead of moving when there is no page in that
			// direction.
			if(content == this.previousInh) {
				if(this.inhPage > 0) {
					this.inhPage--;
					this.parent.getManager().updateInventory(pl);
					InventoryGUI.playButtonSound(pl);
				} else InventoryGUI.playFailedSound(pl);
			} else if(content == this.nextInh) {
				
				// Moves on only if entries remain past the current page: with 10 inherits on page
				// 0, 10 - 9 = 1 so page 1 opens; there 10 - 18 is negative and the click fails.
				if(this.inhs.size() - (this.inhPage * perPage + perPage) > 0) {
					this.inhPage++;
					this.parent.getManager().updateInventory(pl);
					InventoryGUI.playButtonSound(pl);
				} else InventoryGUI.playFailedSound(pl);
				
			} else if(content == this.previousRank) {
				if(this.ranksPage > 0) {
					this.ranksPage--;
					this.parent.getManager().updateInventory(pl);
					InventoryGUI.playButtonSound(pl);
				} else InventoryGUI.playFailedSound(pl);
			} else if(content == this.nextRank) {
				
				// Same check, made against the candidate list from the last render.
				if(this.ranks.size() - (this.ranksPage * perPage + perPage) > 0) {
					this.ranksPage++;
					this.parent.getManager().updateInventory(pl);
					InventoryGUI.playButtonSound(pl);
				} else InventoryGUI.playFailedSound(pl);
				
			}
			
		}
		
	}

}
