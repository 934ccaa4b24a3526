// Stand-in for the Bukkit API type org.bukkit.entity.minecart.CommandMinecart (Bukkit 1.11).
package org.bukkit.entity.minecart;

import org.bukkit.entity.Entity;

public interface CommandMinecart extends Entity {
}
