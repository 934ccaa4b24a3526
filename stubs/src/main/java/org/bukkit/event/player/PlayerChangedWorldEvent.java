// Stand-in for the Bukkit API type org.bukkit.event.player.PlayerChangedWorldEvent (Bukkit 1.11).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerChangedWorldEvent extends PlayerEvent {

    public PlayerChangedWorldEvent(Player player) {
        super(player);
    }
}
