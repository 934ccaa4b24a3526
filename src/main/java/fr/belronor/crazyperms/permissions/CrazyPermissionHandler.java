/*
 * Plugs CrazyPerms ranks into an Essentials permission handler. Group queries read the player's
 * PlayerData from the plugin's player manager, while node checks fall through to Bukkit superperms
 * by way of SuperpermsHandler.
 */
package fr.belronor.crazyperms.permissions;

import com.earth2me.essentials.perm.impl.SuperpermsHandler;

import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.players.PlayerData;
import fr.belronor.crazyperms.players.PlayerManager;
import fr.belronor.crazyperms.ranks.RankManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class CrazyPermissionHandler extends SuperpermsHandler {
	
	private final CrazyPerms plugin;
	private final PlayerManager playerManager;
	private final RankManager rankManager;
	
	public CrazyPermissionHandler(CrazyPerms perms) {
		super();
		this.plugin = perms;
		this.playerManager = perms.playerManager;
		this.rankManager = perms.rankManager;
	}
	
	@Override
	public String getGroup(Player base) {
		// The honorific rank, not the main rank, is reported as the single group, and a player
		// without data gets "default".
		PlayerData pData = playerManager.getPlayerData(base);
		if (pData != null) {
			return pData.getHonorificRankName();
		} else {
			return "default";
		}
	}
	
	@Override
	public List<String> getGroups(Player base) {
		PlayerData pData = playerManager.getPlayerData(base);
		// The order is main rank, then honorific rank, then sub ranks, and a fresh list is built
		// on every call.
		List<String> groups = new ArrayList<String>();
		if (pData != null) {
			groups.add(pData.getMainRankName());
			groups.add(pData.getHonorificRankName());
			groups.addAll(pData.getSubRanksNames());
			return groups;
		} else {
			groups.add("default");
			return groups;
		}
	}
	
	@Override
	public boolean canBuild(final Player base, final String group) {
		// Every player may build, whatever the group.
		return true;
	}
	
	@Override
	public boolean inGroup(final Player base, final String group) {
		// Uses an exact, case-sensitive match against the list from getGroups, so "default"
		// matches only players without data.
		return this.getGroups(base).contains(group);
	}
	
	@Override
	public String getPrefix(final Player base) {
		return null;
	}
	
	@Override
	public String getSuffix(final Player base) {
		return null;
	}

	@Override
	public boolean hasPermission(Player base, String node) {
		return super.hasPermission(base, node);
	}
}
