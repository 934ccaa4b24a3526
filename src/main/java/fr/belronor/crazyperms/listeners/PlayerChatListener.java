/*
 * Rewrites each chat message before it is sent. Messages from players without loaded data are
 * cancelled. Colour codes are translated or stripped by permission, and URL-like text is broken
 * apart for players without the URL permission. Mentions of online players written as @name are
 * wrapped in the configured highlight format, and the player's stored format string is then
 * applied.
 */
package fr.belronor.crazyperms.listeners;

import fr.belronor.crazyperms.permissions.Permissions;
import fr.belronor.crazyperms.players.PlayerData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Le chat est AsynChronons donc tous les événements sont Async aussi !
 */
public class PlayerChatListener extends ListenerBase {

	/**
	 * Group 1 is everything before the last dot, and group 2 is the 2–3 letter ending plus any
	 * path; for example "site.com/x" gives "site" and "com/x".
	 */
	public static final Pattern URL_REG = Pattern.compile("((?:(?:https?)://)?[\\w-_\\.]{2,})\\.([a-zA-Z]{2,3}(?:/\\S+)?)");
	public static final Pattern PLAYER_FIND_CALL = Pattern.compile("@(\\w+)");
	
	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.NORMAL)
	public void playerChatEvent(AsyncPlayerChatEvent e){
		
		// Leaves messages already cancelled by an earlier handler untouched.
		if(e.isCancelled()) return;
		
		PlayerData pdata = cp.playerManager.getPlayerData(e.getPlayer());
		
		if(pdata == null){
			e.setCancelled(true);
			return;
		}
		
		String msg = e.getMessage();
		
		if(Permissions.hasPermission(e.getPlayer(), "crazyperms.chat.color")){
			msg = ChatColor.translateAlternateColorCodes('&', msg);
		}else {
			msg = ChatColor.stripColor(msg);
		}
		
		if(!Permissions.hasPermission(e.getPlayer(), "crazyperms.chat.url")){
			
			// "$1 $2" puts a space before the ending, so "site.com" becomes "site com". Names with
			// several dots still match after one pass: "ab.cd.com" becomes "ab.cd com" and then
			// "ab cd com", so the loop repeats until nothing matches.
			msg = URL_REG.matcher(msg).replaceAll("$1 $2");
			while(URL_REG.matcher(msg).find()) msg = URL_REG.matcher(msg).replaceAll("$1 $2");
			
		}
		
		// Métode de display name deprecated à régler ?
		if(cp.configs.highlightNicksEnable && Permissions.hasPermission(e.getPlayer(), "crazyperms.chat.call")){
			
			Matcher playerMatcher = PLAYER_FIND_CALL.matcher(msg);
			
			StringBuilder builder = new StringBuilder();
			
			// lastEnd marks the end of the last replaced mention; skipped mentions fall inside the
			// next copied substring and stay unchanged.
			int lastEnd = 0;
			while(playerMatcher.find()){
				
				String playerCallName = playerMatcher.group(1);
				// Matching is case-sensitive, and display names count only when the config enables
				// it.
				Player playerCall = validPlayer(cp.getServer(), playerCallName, cp.configs.highlightCustomNameDetect, false);
				
				// && binds tighter than ||, so a mention is skipped when no player matches, or
				// when the target is not callable and the sender lacks callforce.
				if(playerCall == null || 
						!Permissions.hasPermission(playerCall, "crazyperms.chat.callable") 
						&& !Permissions.hasPermission(e.getPlayer(), "crazyperms.chat.callforce")){
					continue;
				}
			
				// Sino on remplacer le Player chercher
				int start = playerMatcher.start(0);
				// Copies the text since the previous replacement, then the highlight, the name
				// without its @, and §r to reset formatting.
				builder.append(msg.substring(lastEnd, start) 
						+ cp.configs.highlightFormat + playerCallName + "§r");
				
				lastEnd = playerMatcher.end(0);
				
			}
			
			// Copies the tail after the last replacement; with no replacements this is the whole
			// message.
			builder.append(msg.substring(lastEnd));
			
			msg = builder.toString();
			
		}
		
		e.setMessage(msg);
		
		String format = pdata.getFormat();
		synchronized(format){
			e.setFormat(format);
		}

	}
	
	/**
	 * Returns the first online player whose account name, or whose colour-stripped display name
	 * when displayName is true, equals playerName, compared exactly unless ignoreCase is true;
	 * null when none match.
	 */
	public static Player validPlayer(Server server, String playerName, boolean displayName, boolean ignoreCase){
		for(Player onlinePlayer : server.getOnlinePlayers()){
			
			if(ignoreCase && (onlinePlayer.getName().equalsIgnoreCase(playerName) 
					|| displayName && ChatColor.stripColor(onlinePlayer.getDisplayName()).equalsIgnoreCase(playerName)))
				return onlinePlayer;
			else if(!ignoreCase && (onlinePlayer.getName().equals(playerName) 
					|| displayName && ChatColor.stripColor(onlinePlayer.getDisplayName()).equals(playerName)))
				return onlinePlayer;
			
		}
		return null;
	}
	
}
