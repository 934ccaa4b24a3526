/*
 * Models one permission entry: the node string, the worlds it is limited to, and a mode saying
 * whether it adds, subtracts or is ignored. toString flattens the entry into one string using §
 * separators. equals compares the node, the mode and the world list.
 */
package fr.belronor.crazyperms.permissions;

import java.util.ArrayList;
import java.util.List;

public class PermissionNode {
	
	public enum PermMode {
		/**
		 * action is true only for ADD. SUB and IGNORE both carry false, so only the mode itself
		 * tells those two apart.
		 */
		ADD("ADD", true),
		SUB("SUB", false),
		IGNORE("IGNORE", false);
		
		private String str = "";
		private boolean action = false;
		
		private PermMode(String str, boolean action) {
			this.str = str;
			this.action = action;
		}
		
		public String getStr() {
			return str;
		}
		
		public void setStr(String str) {
			this.str = str;
		}
		
		@Override
		public String toString() {
			return this.getStr();
		}
		
		public boolean getAction() {
			return action;
		}
		
		public void setAction(boolean action) {
			this.action = action;
		}
	}
	
	private String permission = null;
	private List<String> worlds = null;
	private PermMode mode = PermMode.ADD;
	
	/**
	 * Starts with an empty, mutable world list and mode ADD.
	 */
	public PermissionNode(String permission) {
		this.setPermission(permission);
		this.setWorlds(new ArrayList<String>());
	}
	
	public List<String> getWorlds() {
		return worlds;
	}
	
	public void setWorlds(List<String> worlds) {
		this.worlds = worlds;
	}
	
	public String getPermission() {
		return permission;
	}
	
	public void setPermission(String permission) {
		this.permission = permission;
	}
	
	public String toString(){
		String worldsPart = "";
		for (String w : this.worlds) {
			worldsPart += w + "§;§";
		}
		// Each world is followed by the separator, so "a.b" with worlds [w1, w2] gives
		// "a.b§-§w1§;§w2§;§", and with no worlds it gives just "a.b".
		return this.permission + (this.worlds.size() >= 1 ? "§-§" + worldsPart : "");
	}
	
	public PermMode getMode() {
		return mode;
	}
	
	public void setMode(PermMode mode) {
		this.mode = mode;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PermissionNode)) {
			return false;
		}
		PermissionNode node = (PermissionNode) obj;
		if (!this.permission.equals(node.getPermission())) {
			return false;
		}
		if (this.getMode() != node.getMode()) {
			return false;
		}
		// List equality is order-sensitive, so [w1, w2] and [w2, w1] make two nodes unequal.
		if (!this.getWorlds().equals(node.getWorlds())) {
			return false;
		}
		return true;
	}

}
