/*
 * Shared state of every rank kind: a fixed identifier, three display strings, an int power,
 * inherited rank names and two permission lists. Subclasses supply getType, which
 * getFullIdentifier uses to build type:identifier.
 */
package fr.belronor.crazyperms.rank;

import fr.belronor.crazyperms.rank.permissions.PermissionNode;

import java.util.ArrayList;
import java.util.List;

public abstract class RankBase {
	
	private final String identifier;
	private String visualName = "", visualChat = "", visualTablist = "";
	private int power = 0;
	private final List<String> inheritances = new ArrayList<String>();
	private final List<PermissionNode> permissions = new ArrayList<PermissionNode>();
	/**
	 * Kept apart from permissions. This class never fills it or sets activePermissionsDefined, so
	 * callers must keep the two in step.
	 */
	private final List<PermissionNode> activePermissions = new ArrayList<PermissionNode>();
	private boolean activePermissionsDefined = false;
	
	/**
	 * All three display strings start equal to the identifier until a setter replaces them.
	 */
	public RankBase(String identifier) {
		this.identifier = identifier;
		this.visualName = identifier;
		this.visualChat = identifier;
		this.visualTablist = identifier;
	}
	
	/**
	 * For a MainRank named vip this gives main:vip, which RankType.getRankInfosByFullIdentifier
	 * splits back. An identifier containing a colon would yield three parts there and come back
	 * null.
	 */
	public String getFullIdentifier() {
		return new StringBuilder(getType().getTypeIdentifier()).append(":").append(getIdentifier()).toString();
	}
	
	public abstract RankType getType();
	
	public String getIdentifier() {
		return identifier;
	}

	public String getVisualName() {
		return visualName;
	}

	public RankBase setVisualName(String visualName) {
		this.visualName = visualName;
		return this;
	}

	public String getVisualChat() {
		return visualChat;
	}

	public RankBase setVisualChat(String visualChat) {
		this.visualChat = visualChat;
		return this;
	}

	public String getVisualTablist() {
		return visualTablist;
	}

	public RankBase setVisualTablist(String visualTablist) {
		this.visualTablist = visualTablist;
		return this;
	}

	public int getPower() {
		return power;
	}

	public RankBase setPower(int power) {
		this.power = power;
		return this;
	}

	public List<String> getInheritances() {
		return inheritances;
	}

	public List<PermissionNode> getPermissions() {
		return permissions;
	}

	public List<PermissionNode> getActivePermissions() {
		return activePermissions;
	}

	public boolean isActivePermissionsDefined() {
		return activePermissionsDefined;
	}

	public RankBase setActivePermissionsDefined(boolean activePermissionsDefined) {
		this.activePermissionsDefined = activePermissionsDefined;
		return this;
	}
	
}
