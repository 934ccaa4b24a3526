// Stand-in for the Bukkit API type org.bukkit.entity.Player (Bukkit 1.11).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/**
 * Holds only a few of Bukkit's Player methods.
 */
public interface Player extends HumanEntity, CommandSender, OfflinePlayer {

    String getDisplayName();

    String getPlayerListName();

    void setPlayerListName(String name);

    void kickPlayer(String message);

    boolean canSee(Player player);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
