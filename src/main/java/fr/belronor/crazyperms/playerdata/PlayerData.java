/*
 * Per-player record keyed by a UUID. It holds a nickname, two long counters, the main and honor
 * rank names, subrank names, permission nodes, bought-rank entries and display formats. Setters
 * return this so calls can be chained, except setAfk. The list getters hand out the live final
 * lists, so callers add and remove entries in place rather than replacing the lists.
 */
package fr.belronor.crazyperms.playerdata;

import fr.belronor.crazyperms.playerdata.boughtranks.BoughtRankInfos;
import fr.belronor.crazyperms.rank.permissions.PermissionNode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.permissions.PermissionAttachment;

public class PlayerData {

	private final UUID uuid;
	/**
	 * Text fields start as empty strings rather than null. Only setNickname keeps that by ignoring
	 * null; the other setters store whatever they are given.
	 */
	private String nickname = "";
	private long firstConnected = 0, elapsed = 0;
	private String mainRank = "";
	private String honoRank = "";
	private final List<String> subranks = new ArrayList<String>();
	private final List<PermissionNode> nodes = new ArrayList<PermissionNode>();
	/**
	 * Each entry is a BoughtRankInfos whose full identifier names a rank, such as main:vip.
	 */
	private final List<BoughtRankInfos> boughtRankInfos = new ArrayList<BoughtRankInfos>();
	
	//Visuals
	private String chatFormat = "", tablistFormat = "";
	private String tablistFormatPrefix = "", tablistFormatSuffix = "";
	
	//Transient section
	private transient PermissionAttachment attachment = null;
	/**
	 * Also transient, and final, so the list instance never changes; it stays empty until callers
	 * fill it and is separate from the stored nodes list.
	 */
	private final transient List<PermissionNode> permissions = new ArrayList<PermissionNode>(); // WARNING: Please define connected player permissions in this array
	private boolean isAfk = false;
	
	public PlayerData(UUID uuid) {
		this.uuid = uuid;
	}

	public UUID getUuid() {
		return uuid;
	}

	public String getNickname() {
		return nickname;
	}

	/**
	 * A null nickname is ignored and the current value, initially empty, is kept.
	 */
	public PlayerData setNickname(String nickname) {
		if(nickname == null)
			return this;
		this.nickname = nickname;
		return this;
	}

	public long getFirstConnected() {
		return firstConnected;
	}

	public PlayerData setFirstConnected(long firstConnected) {
		this.firstConnected = firstConnected;
		return this;
	}

	public long getElapsed() {
		return elapsed;
	}

	public PlayerData setElapsed(long elapsed) {
		this.elapsed = elapsed;
		return this;
	}

	public String getMainRank() {
		return mainRank;
	}

	public PlayerData setMainRank(String mainRank) {
		this.mainRank = mainRank;
		return this;
	}

	public String getHonoRank() {
		return honoRank;
	}

	public PlayerData setHonoRank(String honoRank) {
		this.honoRank = honoRank;
		return this;
	}

	public List<String> getSubranks() {
		return subranks;
	}

	public String getChatFormat() {
		return chatFormat;
	}

	public PlayerData setChatFormat(String chatFormat) {
		this.chatFormat = chatFormat;
		return this;
	}

	public String getTablistFormat() {
		return tablistFormat;
	}

	public PlayerData setTablistFormat(String tablistFormat) {
		this.tablistFormat = tablistFormat;
		return this;
	}

	public PermissionAttachment getAttachment() {
		return attachment;
	}

	public PlayerData setAttachment(PermissionAttachment attachment) {
		this.attachment = attachment;
		return this;
	}

	public List<PermissionNode> getPermissions() {
		return permissions;
	}

	public String getTablistFormatPrefix() {
		return tablistFormatPrefix;
	}

	public PlayerData setTablistFormatPrefix(String tablistFormatPrefix) {
		this.tablistFormatPrefix = tablistFormatPrefix;
		return this;
	}

	public String getTablistFormatSuffix() {
		return tablistFormatSuffix;
	}

	public PlayerData setTablistFormatSuffix(String tablistFormatSuffix) {
		this.tablistFormatSuffix = tablistFormatSuffix;
		return this;
	}

	public boolean isAfk() {
		return isAfk;
	}

	public void setAfk(boolean isAfk) {
		this.isAfk = isAfk;
	}

	public List<PermissionNode> getNodes() {
		return nodes;
	}

	public List<BoughtRankInfos> getBoughtRankInfos() {
		return boughtRankInfos;
	}
}
