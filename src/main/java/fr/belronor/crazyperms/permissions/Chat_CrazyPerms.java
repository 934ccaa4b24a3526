/*
 * Serves Vault's Chat interface from CrazyPerms data. The constructor looks up the enabled plugin
 * registered as "CrazyPerms" and keeps it in cp, or leaves cp null when that plugin is absent or
 * disabled. Group prefixes and suffixes come from a main rank's tab-list format, and player
 * prefixes and suffixes come from the player's PlayerData. A lookup that finds nothing yields an
 * empty string. isEnabled reports whether the hook succeeded and the plugin is still running.
 */
package fr.belronor.crazyperms.permissions;

import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.players.PlayerData;
import fr.belronor.crazyperms.ranks.MainRank;

import java.util.logging.Logger;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

public class Chat_CrazyPerms extends Chat {

	/**
	 * Static, so every instance shares it; it writes to the logger named "Minecraft", which also
	 * carries the hook message.
	 */
	private static final  Logger log = Logger.getLogger("Minecraft");
	private final String name = "CrazyPerms";
	private final CrazyPerms cp;

	/**
	 * cp is final, so each branch must assign it exactly once. A plugin is hooked only when the
	 * plugin manager reports it enabled and getPlugin also returns a non-null, enabled instance.
	 */
	public Chat_CrazyPerms(Plugin plugin, Permission perm) {
		super(perm);
		if (plugin.getServer().getPluginManager().isPluginEnabled("CrazyPerms")){
			Plugin pl = plugin.getServer().getPluginManager().getPlugin("CrazyPerms");
			if (pl != null && pl.isEnabled()){
				// The cast ties this class to the CrazyPerms plugin class, and the hook message is
				// logged only on this path.
				this.cp = (CrazyPerms) pl;
				log.info("[Vault] [Chat] [CrazyPerms] CrazyPerms hooked.");
			} else {
				this.cp = null;
			}
		} else {
			this.cp = null;
		}
	}

	/**
	 * Only main ranks are consulted, so a group name that matches no main rank, such as an
	 * honorific rank's name, yields an empty prefix. The world, the rank's colored visual name and
	 * an empty string are handed to the rank's tab-list formatter.
	 */
	@Override public String getGroupPrefix(String world, String group) {
		MainRank r = cp.rankManager.getMainRank(group);
		return (r!=null ? r.getTabListPrefixFormated(world, r.getColoredVisualName(), "") : "");
	}

	@Override public String getGroupSuffix(String world, String group) {
		MainRank r = cp.rankManager.getMainRank(group);
		return (r!=null ? r.getTabListSuffixFormated(world, r.getColoredVisualName(), "") : "");
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Looks the player up by name and does not use the world argument, so the same prefix comes
	 * back in every world.
	 */
	@Override public String getPlayerPrefix(String world, String player) {
		PlayerData pdata = cp.playerManager.getPlayerData(player);
		if (pdata != null)
			return pdata.getFormatedPrefix();
		return "";
	}

	@SuppressWarnings("deprecation")
	@Override public String getPlayerPrefix(String world, OfflinePlayer player) {
		// Works like the name-based overload but is keyed by the player's UUID, which stays the
		// same when the player changes name.
		PlayerData pdata = cp.playerManager.getPlayerData(player.getUniqueId());
		if (pdata != null)
			return pdata.getFormatedPrefix();
		return "";
	}

	@Override public String getPlayerSuffix(String world, String player) {
		PlayerData pdata = cp.playerManager.getPlayerData(player);
		if (pdata != null)
			return pdata.getFormatedSuffix();
		return "";
	}

	@SuppressWarnings("deprecation")
	@Override public String getPlayerSuffix(String world, OfflinePlayer player) {
		PlayerData pdata = cp.playerManager.getPlayerData(player.getUniqueId());
		if (pdata != null)
			return pdata.getFormatedSuffix();
		return "";
	}

	/**
	 * True only when the constructor hooked the plugin and that plugin is still enabled at call
	 * time. It can turn false after a disable without a new instance being made.
	 */
	public boolean isEnabled() {
		if (this.cp != null && this.cp.isEnabled())
			return true;
		return false;
	}
	
	@Override public boolean getGroupInfoBoolean(String world, String group,
			String string, boolean bln) {
		return false;
	}

	@Override public double getGroupInfoDouble(String world, String group,
			String string, double bln) {
		return 0;
	}

	@Override public int getGroupInfoInteger(String world, String group,
			String string, int bln) {
		return 0;
	}

	@Override public String getGroupInfoString(String world, String group,
			String string, String bln) {
		return "";
	}

	@Override public boolean getPlayerInfoBoolean(String world, String player,
			String string, boolean bln) {
		return false;
	}

	@Override public double getPlayerInfoDouble(String world, String player,
			String string, double bln) {
		return 0;
	}

	@Override public int getPlayerInfoInteger(String world, String player,
			String string, int bln) {
		return 0;
	}

	@Override public String getPlayerInfoString(String world, String player,
			String string, String bln) {
		return "";
	}

	@Override public void setGroupInfoBoolean(String world, String group,
			String string, boolean bln) {
		
	}

	@Override public void setGroupInfoDouble(String world, String group,
			String string, double bln) {
	}

	@Override public void setGroupInfoInteger(String world, String group,
			String string, int bln) {
	}

	@Override public void setGroupInfoString(String world, String group,
			String string, String bln) {
	}

	@Override public void setPlayerInfoBoolean(String world, String player,
			String string, boolean bln) {
		
	}

	@Override public void setPlayerInfoDouble(String world, String player,
			String string, double bln) {
	}

	@Override public void setPlayerInfoInteger(String world, String player,
			String string, int bln) {
	}

	@Override public void setPlayerInfoString(String world, String player,
			String string, String bln) {
	}

	@Override public void setPlayerPrefix(String world, String player,
			String prefix) {
		
	}

	@Override public void setPlayerSuffix(String world, String player,
			String suffix) {
		
	}

	@Override public void setGroupPrefix(String world, String player,
			String prefix) {
		
	}

	@Override public void setGroupSuffix(String world, String player,
			String suffix) {
		
	}
}
