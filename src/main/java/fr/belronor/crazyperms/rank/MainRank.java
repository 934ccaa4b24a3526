/*
 * Main rank of type MAIN that adds chat and tablist format strings; def is the built-in rank named
 * default.
 */
package fr.belronor.crazyperms.rank;

public class MainRank extends RankBase {
	
	public static final MainRank def;
	static {
		def = new MainRank("default");
		// These are separate statements, not a chain, because the inherited setters return
		// RankBase, which has no setChatFormat.
		def.setPower(0);
		def.setVisualName("&7Default&r");
		def.setVisualChat("&7Default&r");
		def.setVisualTablist("&7Default&r");
		// The formats use {nick} and {msg} placeholders.
		def.setChatFormat("{nick} : {msg}");
		def.setTablistFormat("{nick}");
	}
	
	private String chatFormat = "", tablistFormat = "";
	
	public MainRank(String identifier) {
		super(identifier);
	}
	
	public String getChatFormat() {
		return chatFormat;
	}

	public MainRank setChatFormat(String chatFormat) {
		this.chatFormat = chatFormat;
		return this;
	}

	public String getTablistFormat() {
		return tablistFormat;
	}

	public MainRank setTablistFormat(String tablistFormat) {
		this.tablistFormat = tablistFormat;
		return this;
	}

	@Override
	public RankType getType() {
		return RankType.MAIN;
	}

}
