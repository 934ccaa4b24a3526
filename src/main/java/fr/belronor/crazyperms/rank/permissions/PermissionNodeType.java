package fr.belronor.crazyperms.rank.permissions;

/**
 * Each type carries a one-character symbol used in PermissionNode text, a priority (ALLOW 2 is
 * highest), and a Boolean value. IGNORE has the lowest priority even though its value is TRUE.
 */
public enum PermissionNodeType {

	ALLOW("+", 2, Boolean.TRUE),
	DENY("-", 1, Boolean.FALSE),
	IGNORE("_", 0, Boolean.TRUE);
	
	private final String symbol;
	private final int priority;
	private final Boolean value;
	
	private PermissionNodeType(String symbol, int priority, Boolean value) {
		this.symbol = symbol;
		this.priority = priority;
		this.value = value;
	}
	
	public String getSymbol() {
		return symbol;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public Boolean getValue() {
		return value;
	}
	
	/**
	 * An unknown symbol returns null, not IGNORE.
	 */
	public static PermissionNodeType fromSymbol(String symbol) {
		for(PermissionNodeType t : values())
			if(t.getSymbol().equals(symbol))
				return t;
		return null;
	}
	
	/**
	 * Récupère le type qui suit le type donné. (on dirai un curseur qui courre dans une liste)
	 * Si le type donné est le dernier du tableau, le type retourné sera le premier.
	 * Si le type donné est null ou non trouvable, le premier type sera retourné.
	 * @param type Le type dont une copie sera récupérée à droite du type passé en paramètre.
	 * @return Le type suivant le type donné.
	 */
	public static PermissionNodeType after(PermissionNodeType type) {
		// Steps in declaration order: ALLOW goes to DENY, DENY to IGNORE, and IGNORE back to
		// ALLOW. Reordering the constants changes this cycle.
		boolean after = false;
		for(PermissionNodeType t : values()) {
			if(after)
				return t;
			else
				if(t == type)
					after = true;
		}
		return values()[0];
	}
	
}
