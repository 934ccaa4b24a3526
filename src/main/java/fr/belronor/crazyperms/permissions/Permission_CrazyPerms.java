/*
 * Serves Vault's Permission interface from CrazyPerms ranks and player data. The constructor hooks
 * the enabled CrazyPerms plugin, if there is one, into cp, and the query methods then read its
 * rank and player managers. getGroups prefixes each name with the rank type's getMin() value. A
 * player's main and honorific ranks come back as "main:" and "hono:" names, while sub rank names
 * come back as they are. groupHas checks a rank's own permission list, and playerInGroup matches
 * bare main and honorific names.
 */
package fr.belronor.crazyperms.permissions;

import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.players.PlayerData;
import fr.belronor.crazyperms.ranks.HonorificRank;
import fr.belronor.crazyperms.ranks.MainRank;
import fr.belronor.crazyperms.ranks.Rank;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public class Permission_CrazyPerms extends Permission {

	private final String name = "CrazyPerms";
	private CrazyPerms cp = null;
	
	public Permission_CrazyPerms(Plugin plugin) {
		// plugin and log are fields inherited from Vault's Permission. cp stays null unless the
		// lookup below finds an enabled plugin.
		this.plugin = plugin;
		if (cp == null && plugin.getServer().getPluginManager().isPluginEnabled("CrazyPerms")){
			Plugin pl = plugin.getServer().getPluginManager().getPlugin("CrazyPerms");
			if (pl != null && pl.isEnabled()){
				this.cp = (CrazyPerms) pl;
				log.info("[Vault] [Permission] [CrazyPerms] CrazyPerms hooked.");
			}
		}
	}

	/**
	 * Each rank from the rank manager is listed as "<type min>:<name>", in the order getRanks
	 * returns them.
	 */
	@Override public String[] getGroups() {
		List<String> ranks = new ArrayList<String>();
		for (Rank r : this.cp.rankManager.getRanks()){
			ranks.add(r.getRankType().getMin() + ":" + r.getName());
		}
		String[] ranksArr = ranks.toArray(new String[ranks.size()]);
		return ranksArr;
	}

	public String getName() {
		return this.name;
	}

	@Override public String[] getPlayerGroups(String world, String player) {
		PlayerData pData = cp.playerManager.getPlayerData(player);
		if (pData != null){
			// The sub rank list is copied, so appending the two prefixed entries leaves the
			// PlayerData list untouched. Sub ranks come first, then "main:<name>" and
			// "hono:<name>". A player without data gets null, not an empty array.
			List<String> ranks = new ArrayList<String>(pData.getSubRanksNames());
			ranks.add("main" + ":" + pData.getMainRankName());
			ranks.add("hono" + ":" + pData.getHonorificRankName());
			String[] ranksArr = ranks.toArray(new String[ranks.size()]);
			return ranksArr;
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override public String[] getPlayerGroups(String world, OfflinePlayer player) {
		PlayerData pData = cp.playerManager.getPlayerData(player.getUniqueId());
		if (pData != null){
			List<String> ranks = new ArrayList<String>(pData.getSubRanksNames());
			ranks.add("main" + ":" + pData.getMainRankName());
			ranks.add("hono" + ":" + pData.getHonorificRankName());
			String[] ranksArr = ranks.toArray(new String[ranks.size()]);
			return ranksArr;
		}
		return null;
	}

	@Override public String getPrimaryGroup(String world, String player) {
		PlayerData pData = cp.playerManager.getPlayerData(player);
		// Returns the main rank with the same "main:" prefix that getPlayerGroups uses, or null
		// when the player has no data.
		return (pData != null ? "main:" + pData.getMainRankName() : null);
	}

	@SuppressWarnings("deprecation")
	@Override public String getPrimaryGroup(String world, OfflinePlayer player) {
		PlayerData pData = cp.playerManager.getPlayerData(player.getUniqueId());
		return (pData != null ? "main:" + pData.getMainRankName() : null);
	}

	@Override public boolean groupAdd(String world, String group,
			String permission) {
		return false;
	}

	@Override public boolean groupAdd(World world, String group,
			String permission) {
		return false;
	}

	@Override public boolean groupHas(String world, String group,
			String permission) {
		// The group argument is a bare rank name, not the prefixed form from getGroups. Main ranks
		// are checked first, then an honorific rank of the same name, and either one holding the
		// node as an exact match in the given world is enough.
		MainRank mr = this.cp.rankManager.getMainRank(group);
		if (mr != null){
			// The world is wrapped in a one-element fixed-size list, which is the world set the
			// existence check is scoped to.
			if (mr.permissionExist(permission, Rank.ExistMode.EQUAL, PermissionNode.PermMode.IGNORE, Arrays.asList(new String[]{world})))
				return true;
		}
		HonorificRank hr = this.cp.rankManager.getHonorificRank(group);
		if (hr != null){
			if (hr.permissionExist(permission, Rank.ExistMode.EQUAL, PermissionNode.PermMode.IGNORE, Arrays.asList(new String[]{world})))
				return true;
		}
		return false;
	}

	@Override public boolean groupRemove(String world, String group,
			String permission) {
		return false;
	}

	@Override public boolean hasGroupSupport() {
		return true;
	}

	@Override public boolean hasSuperPermsCompat() {
		return true;
	}

	/**
	 * True only when the constructor hooked the plugin and that plugin is still enabled at call
	 * time.
	 */
	@Override public boolean isEnabled() {
		if (this.cp != null && this.cp.isEnabled())
			return true;
		return false;
	}

	@Override public boolean playerAdd(String world, String player,
			String permission) {
		return false;
	}

	@Override public boolean playerAdd(String world, OfflinePlayer player,
			String permission) {
		return false;
	}

	@Override public boolean playerAddGroup(String world, String player,
			String group) {
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override public boolean playerAddGroup(String world, OfflinePlayer player,
			String group) {
		return false;
	}

	@Override public boolean playerHas(String world, String player,
			String permission) {
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override public boolean playerHas(String world, OfflinePlayer player,
			String permission) {
		return false;
	}

	@Override public boolean playerInGroup(String world, String player,
			String groupName) {
		PlayerData pData = cp.playerManager.getPlayerData(player);
		if (pData != null){
			// Compares bare names, so "admin" matches while "main:admin", as returned by
			// getPlayerGroups, does not. Sub ranks are not checked.
			if (pData.getMainRankName().equals(groupName) || pData.getHonorificRankName().equals(groupName))
				return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override public boolean playerInGroup(String world, OfflinePlayer player,
			String groupName) {
		PlayerData pData = cp.playerManager.getPlayerData(player.getUniqueId());
		if (pData != null){
			if (pData.getMainRankName().equals(groupName) || pData.getHonorificRankName().equals(groupName))
				return true;
		}
		return false;
	}

	@Override public boolean playerRemove(String world, String player,
			String permission) {
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override public boolean playerRemove(String world, OfflinePlayer player,
			String permission) {
		return false;
	}

	@Override public boolean playerRemoveGroup(String world, String player,
			String group) {
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override public boolean playerRemoveGroup(String world, OfflinePlayer player,
			String group) {
		return false;
	}
	
}
