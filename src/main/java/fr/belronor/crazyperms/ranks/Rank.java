/*
 * Abstract base for ranks, holding a name, display strings, the rank's own permission nodes, names
 * of inherited ranks, a power, a default flag and free-form variables. getAllPerms merges the
 * permissions of inherited ranks recursively, lets the rank's own nodes replace inherited ones
 * with the same permission string, and caches the merged list. permissionExist and
 * inheritanceExist search the rank's own lists under a chosen ExistMode, and getRankType maps the
 * concrete subclass to a RankType. Getters hand out the live field lists, not copies.
 */
package fr.belronor.crazyperms.ranks;

import fr.belronor.crazyapi.utils.CrazyUtils;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.permissions.PermissionNode;
import fr.belronor.crazyperms.permissions.PermissionNode.PermMode;
import fr.belronor.crazyperms.utils.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;

public abstract class Rank {
	
	protected String name = null;
	protected String visualName = null;
	protected String visualChat = null;
	protected String visualTabList = null;
	protected List<PermissionNode> permissions = null;
	protected List<String> inheritance = null;
	/**
	 * Starts at -1 until set; the power comparators order ranks by this value.
	 */
	protected int power = -1;
	protected boolean defaultRank = false;
	/**
	 * Cache for getAllPerms; an empty list counts as not yet computed.
	 */
	protected List<PermissionNode> currentAllPerms = null;
	protected Map<String, Object> variables = null;
	
	public Rank(String name) {
		this.name = name;
		this.visualName = name;
		this.visualChat = name;
		this.visualTabList = name;
		this.permissions = new ArrayList<PermissionNode>();
		this.inheritance = new ArrayList<String>();
		this.currentAllPerms = new ArrayList<PermissionNode>();
		this.variables = new HashMap<String, Object>();
	}
	
	public String getVisualName() {
		return this.visualName;
	}
	
	public void setVisualName(String visualName) {
		this.visualName = visualName;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Map<String, Object> getVariables() {
		return this.variables;
	}
	
	/**
	 * Turns '&' color codes into section-sign codes and wraps the result in resets, so "&aAdmin"
	 * becomes "§r§aAdmin§r".
	 */
	public String getColoredVisualName() {
		return ("§r" + ChatColor.translateAlternateColorCodes('&', this.visualName) + "§r");
	}
	
	/**
	 * Recomputes when the cache is empty or updateCurrentPermsList is true, and otherwise returns
	 * the cached list object itself. Inherited ranks are always recomputed with true, so their
	 * caches refresh as well. The inheritance graph must have no cycles, because a cycle makes the
	 * recursion run without end.
	 */
	public List<PermissionNode> getAllPerms(CrazyPerms plugin, boolean updateCurrentPermsList) {
		if(this.currentAllPerms.isEmpty() || updateCurrentPermsList) {
			List<PermissionNode> allPerms = new ArrayList<PermissionNode>();
			for(String rankName : this.inheritance) {
				Rank rank = Utils.getRank(rankName, plugin);
				if(rank != null) {
					List<PermissionNode> inheritsNodes = rank.getAllPerms(plugin, true);
					for(PermissionNode node : inheritsNodes) {
						// Removes duplicates between inherited ranks using PermissionNode.equals.
						if(allPerms.contains(node) == false) {
							allPerms.add(node);
						}
					}
				}
			}
			// Sorts the rank's own list in place so that SUB nodes come after all other modes.
			// Because List.sort is stable, order is kept inside each group; for example [a(SUB),
			// b(IGNORE)] becomes [b, a].
			this.permissions.sort(new Comparator<PermissionNode>() {
				@Override
				public int compare(PermissionNode o1, PermissionNode o2) {
					if(o1.getMode() == PermMode.SUB) {
						return o2.getMode() == PermMode.SUB ? 0 : 1;
					}
				return o2.getMode() == PermMode.SUB ? -1 : 0;
				}
			});
			List<PermissionNode> nodes = new ArrayList<PermissionNode>();
			// Collects inherited nodes whose permission string equals an own node's string,
			// ignoring case. For example, an inherited "kit.use" is dropped when the rank itself
			// has "KIT.USE".
			for(PermissionNode node : allPerms) {
				for(PermissionNode n : this.permissions) {
					if(n.getPermission().equalsIgnoreCase(node.getPermission())) {
						nodes.add(node);
					}
				}
			}
			for(PermissionNode node : nodes) {
				allPerms.remove(node);
			}
			// Own nodes go last, after the surviving inherited ones.
			allPerms.addAll(this.permissions);
			// The returned list is also the cache, so a caller that changes it changes what later
			// calls return.
			this.currentAllPerms = allPerms;
			return allPerms;
		}else{
			return this.currentAllPerms;
		}
	}
	
	/**
	 * Lists direct inheritances first, then the full inheritance list of each resolvable one,
	 * without removing duplicates. For example, if A inherits B and C and both inherit D, the
	 * result is [B, C, D, D]. Names that do not resolve stay in the list but are not expanded.
	 */
	public List<String> getAllIhnertitsRanks(CrazyPerms plugin) {
		List<String> allInherits = new ArrayList<String>();
		allInherits.addAll(this.inheritance);
		for(String rankName : this.inheritance) {
			Rank rank = Utils.getRank(rankName, plugin);
			if(rank != null) {
				allInherits.addAll(rank.getAllIhnertitsRanks(plugin));
			}
		}
		return allInherits;
	}
	
	/**
	 * Add a permission to the Rank without worlds
	 * 
	 * @param permissionString
	 * @param mode
	 * @return True if the permission was added, False if it already exist
	 */
	public boolean addPermission(String permissionString, PermMode mode) {
		return this.addPermission(permissionString, new ArrayList<String>(), mode);
	}
	
	/**
	 * Add a permission to the Rank with a worlds list
	 * 
	 * @param permissionString
	 * @param worlds
	 * @param mode
	 * @return True if the permission was added, False if it already exist
	 */
	public boolean addPermission(String permissionString, List<String> worlds, PermMode mode) {
		// Counts as a duplicate only under an exact, case-sensitive match with a compatible mode
		// and world list.
		if(this.permissionExist(permissionString, ExistMode.EQUAL, mode, worlds) == false) {
			PermissionNode node = new PermissionNode(permissionString);
			node.setMode(mode);
			// A full-range subList is a view backed by the caller's list, so later changes to
			// worlds show up in the node.
			List<String> worldsList = worlds.subList(0, worlds.size());
			node.setWorlds(worldsList);
			this.permissions.add(node);
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Remove the first permission equal to the given string from the Rank
	 * 
	 * @param permissionString
	 */
	public void removePermission(String permissionString) {
		// Compares exactly and case-sensitively, and removes by index only the first match.
		int i = 0;
		boolean found = false;
		for(PermissionNode pn : this.permissions) {
			if(pn.getPermission().equals(permissionString)) {
				found = true;
				break;
			}
			i++;
		}
		if(found) {
			this.permissions.remove(i);
		}
	}
	
	/**
	 * Search a permission by the searchString and the given worlds list by a search mode.
	 * 
	 * @param searchString The string to find
	 * @param mode Equal, Equal ignore case, Contains
	 * @return True if the permission exist, False else
	 */
	public boolean permissionExist(String searchString, final ExistMode mode, final PermMode permMode, List<String> worlds) {
		// A node matches when its string passes the mode test and its mode equals permMode or is
		// IGNORE. Then a null worlds argument matches any node, a node with no worlds matches
		// every world, and otherwise CrazyUtils.containsAny must find a common world. The three
		// cases differ only in the string test.
		switch (mode) {
		case EQUAL: {
			for(PermissionNode node : this.permissions) {
				if(node.getPermission().equals(searchString)) {
					if((node.getMode() == permMode) || (node.getMode() == PermMode.IGNORE)){
						if(worlds != null) {
							if(!(node.getWorlds().isEmpty())) {
								if(CrazyUtils.containsAny(worlds, node.getWorlds())) {
									return true;
								}else{
									continue;
								}
							}else{
								return true;
							}
						}else{
							return true;
						}
					}
				}
			}
			break;
		}
		case EQUAL_IGNORE_CASE: {
			for(PermissionNode node : this.permissions) {
				if(node.getPermission().equalsIgnoreCase(searchString)) {
					if((node.getMode() == permMode) || (node.getMode() == PermMode.IGNORE)){
						if(worlds != null) {
							if(!(node.getWorlds().isEmpty())) {
								if(CrazyUtils.containsAny(worlds, node.getWorlds())) {
									return true;
								}else{
									continue;
								}
							}else{
								return true;
							}
						}else{
							return true;
						}
					}
				}
			}
			break;
		}
		case CONTAINS: {
			for(PermissionNode node : this.permissions) {
				if(node.getPermission().contains(searchString)) {
					if((node.getMode() == permMode) || (node.getMode() == PermMode.IGNORE)){
						if(worlds != null) {
							if(!(node.getWorlds().isEmpty())) {
								if(CrazyUtils.containsAny(worlds, node.getWorlds())) {
									return true;
								}else{
									continue;
								}
							}else{
								return true;
							}
						}else{
							return true;
						}
					}
				}
			}
			break;
		}
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Search an inherited rank name by the searchString by a search mode.
	 * 
	 * @param searchString
	 * @param mode
	 * @return True if the inheritance exist, False else
	 */
	public boolean inheritanceExist(String searchString, ExistMode mode) {
		switch (mode) {
		case EQUAL: {
			for(String rankName : this.inheritance) {
				if(rankName.equals(searchString)) {
					return true;
				}
			}
			break;
		}
		case EQUAL_IGNORE_CASE: {
			for(String rankName : this.inheritance) {
				if(rankName.equalsIgnoreCase(searchString)) {
					return true;
				}
			}
			break;
		}
		case CONTAINS: {
			for(String rankName : this.inheritance) {
				if(rankName.contains(searchString)) {
					return true;
				}
			}
			break;
		}
		default:
			break;
		}
		return false;
	}
	
	public RankType getRankType() {
		// MainRank is tested first; any other subclass maps to UNDEFINED.
		return (this instanceof MainRank) ? RankType.MAIN : ( (this instanceof HonorificRank) ? RankType.HONO : RankType.UNDEFINED );
	}
	
	public void addInheritance(String inheritance) {
		// Prevents exact duplicate names, so list removal by value removes the only copy.
		if(!this.inheritance.contains(inheritance)) {
			this.inheritance.add(inheritance);
		}
	}
	
	public void removeInheritance(String inheritance) {
		if(this.inheritance.contains(inheritance)) {
			this.inheritance.remove(inheritance);
		}
	}
	
	public List<String> getInheritances() {
		return this.inheritance;
	}

	public List<PermissionNode> getPermissions() {
		return this.permissions;
	}

	public int getPower() {
		return this.power;
	}

	public void setPower(int power) {
		this.power = power;
	}
	
	public boolean isDefaultRank() {
		return this.defaultRank;
	}
	
	public void setDefaultRank(boolean defaultRank) {
		this.defaultRank = defaultRank;
	}

	public String getVisualChat() {
		return this.visualChat;
	}
	
	public void setVisualChat(String visualChat) {
		this.visualChat = visualChat;
	}
	
	public String getVisualTabList() {
		return this.visualTabList;
	}
	
	public void setVisualTabList(String visualTabList) {
		this.visualTabList = visualTabList;
	}
	
	/**
	 * CONTAINS is a substring test on the stored value.
	 */
	public static enum ExistMode {
		EQUAL, EQUAL_IGNORE_CASE, CONTAINS;
	}
	
	public static enum RankType {
		/**
		 * Each type carries a short identifier and a colored display label.
		 */
		MAIN("main", "§aPrincipal§r"), HONO("hono", "§dHonorifique§r"), UNDEFINED("undefined", "§r");
		
		private String min = "";
		private String visual = "";
		
		private RankType(String min, String visual) {
			this.min = min;
			this.visual = visual;
		}
		
		public String getMin() {
			return this.min;
		}
		
		public String getVisual() {
			return this.visual;
		}
	}
}
