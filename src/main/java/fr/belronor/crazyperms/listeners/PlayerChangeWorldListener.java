/*
 * On each world change, refreshes the player's permission attachment and then their formatted
 * data, and does nothing for players with no loaded data.
 */
package fr.belronor.crazyperms.listeners;

import fr.belronor.crazyperms.players.PlayerData;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerChangedWorldEvent;

public class PlayerChangeWorldListener extends ListenerBase {

	@EventHandler
	public void playerWorldChange(PlayerChangedWorldEvent e){
		
		PlayerData pData = cp.playerManager.getPlayerData(e.getPlayer());
		
		if(pData != null){
			pData.updateAttachment(cp);
			pData.updateFormated(cp);
		}
		
	}
	
}
