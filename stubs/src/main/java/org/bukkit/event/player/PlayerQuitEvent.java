// Stand-in for the Bukkit API type org.bukkit.event.player.PlayerQuitEvent (Bukkit 1.11).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Unlike Bukkit, this stub lacks setQuitMessage.
 */
public class PlayerQuitEvent extends PlayerEvent {

    private String quitMessage;

    public PlayerQuitEvent(Player who, String quitMessage) {
        super(who);
        this.quitMessage = quitMessage;
    }

    public String getQuitMessage() {
        return quitMessage;
    }
}
