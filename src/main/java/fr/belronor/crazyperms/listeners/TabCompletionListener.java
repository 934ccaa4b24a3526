package fr.belronor.crazyperms.listeners;

import com.google.common.collect.Lists;

import fr.belronor.crazyapi.utils.CrazyUtils;
import fr.belronor.crazyperms.permissions.Permissions;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.server.TabCompleteEvent;

public class TabCompletionListener extends ListenerBase {
	
	@EventHandler
	public void onTabComplete(TabCompleteEvent e){
		
		if(!Permissions.hasPermission(e.getSender(), "crazyperms.chat.call")) return;
		
		String buff = e.getBuffer();
		// The limit -1 keeps trailing empty strings, so a buffer ending in a space gives an empty
		// last word and the finished one is not completed again.
		String[] buffSplited = buff.split(" ", -1);
		
		if(buffSplited.length < 1) return;
		String lastPart = buffSplited[buffSplited.length - 1];
		
		if(lastPart.startsWith("@")){
			
			List<String> playersNames = Lists.newArrayList();
			
			for(Player pl : cp.getServer().getOnlinePlayers()){
				// A sender with callforce is offered every online player, not just callable ones.
				if(Permissions.hasPermission(pl, "crazyperms.chat.callable") 
						|| Permissions.hasPermission(e.getSender(), "crazyperms.chat.callforce")){
					playersNames.add("@"+pl.getName());
				}
			}
			
			// Replaces the whole completion list with the names that start with lastPart.
			e.setCompletions(CrazyUtils.returnStartWidth(lastPart, playersNames));
			
		}
		
		
	}
	
}
