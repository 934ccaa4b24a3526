/*
 * A permission string with an allow, deny or ignore type that applies either to all worlds or to a
 * list of world names; repr and parse convert it to and from text. Each instance gets a fresh
 * random UUID that the text form does not carry, so parsing the same line twice yields nodes with
 * different UUIDs.
 */
package fr.belronor.crazyperms.rank.permissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.Validate;

public class PermissionNode {
	
	private final UUID uuid = UUID.randomUUID();
	private final String permissionString;
	private PermissionNodeType nodeType = PermissionNodeType.IGNORE;
	private boolean allWorlds = false;
	private final List<String> effectivesWorlds = new ArrayList<String>();
	
	public PermissionNode(String permissionString) {
		// Commons Lang Validate throws IllegalArgumentException on null, so permissionString is
		// never null.
		Validate.notNull(permissionString);
		this.permissionString = permissionString;
	}
	
	/**
	 * True when the string is non-empty and a type is set; parse leaves the type null when the
	 * symbol is unknown.
	 */
	public boolean valid() {
		
		if(permissionString != null && !permissionString.isEmpty())
			if(nodeType != null)
				return true;
				//TODO: Ajouter une fonction pour vérifier la validité du nom de la permission. (utile?)
		return false;
	}

	public String getPermissionString() {
		return permissionString;
	}

	public PermissionNodeType getNodeType() {
		return nodeType;
	}

	public PermissionNode setNodeType(PermissionNodeType nodeType) {
		this.nodeType = nodeType;
		return this;
	}

	public boolean isAllWorlds() {
		return allWorlds;
	}

	public PermissionNode setAllWorlds(boolean allWorlds) {
		this.allWorlds = allWorlds;
		return this;
	}

	public List<String> getEffectivesWorlds() {
		return effectivesWorlds;
	}
	
	@Override
	public String toString() {
		return repr(this);
	}
	
	public static String repr(PermissionNode node) {
		StringBuilder b = new StringBuilder();
		Iterator<String> worldsIt = node.getEffectivesWorlds().iterator();
		while(worldsIt.hasNext()) {
			b.append(worldsIt.next());
			if(worldsIt.hasNext())
				b.append(":");
		}
		// All worlds gives perm;+, otherwise perm;+;world:nether. An empty world list still adds
		// the trailing semicolon.
		return new StringBuilder(node.getPermissionString()).append(";")
				.append(node.getNodeType().getSymbol())
				.append(node.isAllWorlds() ? "" : new StringBuilder(";").append(b.toString()).toString())
				.toString();
	}
	
	public static PermissionNode parse(String repr) {
		// The -1 limit keeps a trailing empty field, so perm;+; gives three parts and means no
		// worlds rather than all worlds.
		String[] parts = repr.split(";", -1);
		
		if(parts.length == 3) {// Pour certaines worlds
			String permString = parts[0];
			String symbol = parts[1];
			String worlds = parts[2];
			PermissionNode newNode = new PermissionNode(permString).setAllWorlds(false).setNodeType(PermissionNodeType.fromSymbol(symbol));
			if(!worlds.isEmpty()) newNode.getEffectivesWorlds().addAll(Arrays.asList(worlds.split(":")));
			return newNode;
		}else if(parts.length == 2) {// Pour toutes les worlds
			String permString = parts[0];
			String symbol = parts[1];
			return new PermissionNode(permString).setAllWorlds(true).setNodeType(PermissionNodeType.fromSymbol(symbol));
		}
		// Any other part count, such as a permission string containing a semicolon, gives null.
		return null;
	}

	public UUID getUuid() {
		return uuid;
	}

}
