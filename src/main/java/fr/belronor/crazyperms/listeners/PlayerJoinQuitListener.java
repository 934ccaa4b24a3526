/*
 * On join, ensures the player has a data entry and stamps the first-connection time when the entry
 * is new or has none recorded. It then builds and updates the permission attachment, updates the
 * formatted data and stores the current name. On quit, it removes the attachment and stores the
 * name again.
 */
package fr.belronor.crazyperms.listeners;

import fr.belronor.crazyapi.utils.CrazyUtils;
import fr.belronor.crazyperms.players.PlayerData;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerJoinQuitListener extends ListenerBase {

	@EventHandler // Priority.Normal
	public void playerJoinEvent(PlayerJoinEvent e){
		
		boolean success = cp.playerManager.newPlayerDataFor(e.getPlayer().getUniqueId());
		
		PlayerData pdata = cp.playerManager.getPlayerData(e.getPlayer());
		
		// A stored first-connection value of 0 counts as never having connected, so it is stamped
		// as well.
		if(success || pdata != null && pdata.getFirstConnected() == 0){
			pdata.setFirstConnected(CrazyUtils.getTimeMillis());
		}
		
		if(pdata != null){
			pdata.initAttachment(cp);
			
			
			pdata.updateAttachment(cp);
			
			pdata.updateFormated(cp);
			
			pdata.setLastSeenNickname(e.getPlayer().getName());
		}
		
	}
	
	@EventHandler // Priority.Normal
	public void playerQuitEvent(PlayerQuitEvent e){
		
		// Creates the entry if it is absent, as on join, so the lookup below can find data to
		// update.
		cp.playerManager.newPlayerDataFor(e.getPlayer().getUniqueId());
		
		PlayerData pdata = cp.playerManager.getPlayerData(e.getPlayer());
		
		if(pdata != null){
			pdata.removeAttachment(cp);
			
			pdata.setLastSeenNickname(e.getPlayer().getName());
		}
		
	}
	
}
