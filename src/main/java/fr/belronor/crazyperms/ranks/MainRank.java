package fr.belronor.crazyperms.ranks;

import fr.belronor.crazyperms.Constants;

import org.bukkit.ChatColor;

public class MainRank extends Rank {

	/**
	 * Raw templates with {nick}, {msg}, {world}, {main}, {hono} tokens and '&' colour codes.
	 */
	private String format = Constants.RANK_MAIN_DEFAULT_CHATFORMAT;
	private String tabListFormat = Constants.RANK_MAIN_DEFAULT_TABLISTFORMAT;
	
	public MainRank(String name) {
		super(name);
	}
	
	public String getFormat() {
		return this.format;
	}
	
	public void setFormat(String format) {
		this.format = format;
	}
	
	public String getTabListFormat() {
		return this.tabListFormat;
	}
	
	public void setTabListFormat(String tabListFormat) {
		this.tabListFormat = tabListFormat;
	}
	
	/**
	 * The tab-list format before the first {nick}.
	 */
	public String getTabListPrefix() {
		String[] parts = this.tabListFormat.split("\\{nick\\}");
		return parts.length >= 1 ? parts[0] : "";
	}
	
	/**
	 * The tab-list format after the first {nick}.
	 */
	public String getTabListSuffix() {
		String[] parts = this.tabListFormat.split("\\{nick\\}");
		return parts.length >= 2 ? parts[1] : "";
	}
	
	/**
	 * The chat format as a String.format pattern for AsyncPlayerChatEvent.setFormat: {nick} and
	 * {msg} become %1$s and %2$s, every other '%' is doubled. {sub=...,value=...} blocks stay.
	 */
	public String getFormated(String world, String mainVisual, String honoVisual) {
		String f = this.format.replace("%", "%%").replace("{nick}", "%1$s").replace("{msg}", "%2$s");
		return replaceTokens(f, world.replace("%", "%%"), mainVisual.replace("%", "%%"), honoVisual.replace("%", "%%"));
	}
	
	public String getTabListPrefixFormated(String world, String mainVisual, String honoVisual) {
		return replaceTokens(getTabListPrefix(), world, mainVisual, honoVisual);
	}
	
	public String getTabListSuffixFormated(String world, String mainVisual, String honoVisual) {
		return replaceTokens(getTabListSuffix(), world, mainVisual, honoVisual);
	}
	
	public String getTabListFormated(String world, String mainVisual, String honoVisual, String nick) {
		return replaceTokens(this.tabListFormat.replace("{nick}", nick).replace("{msg}", ""), world, mainVisual, honoVisual);
	}
	
	private static String replaceTokens(String text, String world, String mainVisual, String honoVisual) {
		String out = text.replace("{world}", world).replace("{main}", mainVisual).replace("{hono}", honoVisual);
		return ChatColor.translateAlternateColorCodes('&', out);
	}
}
