/*
 * Listens for typed player commands at the lowest priority, which Bukkit runs before higher
 * priorities.
 */
package fr.belronor.crazyperms.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class PlayerEnterCommand extends ListenerBase {

	@EventHandler(priority = EventPriority.LOWEST)
	public void playerEnterCommand(PlayerCommandPreprocessEvent e){
		
	}
	
}
