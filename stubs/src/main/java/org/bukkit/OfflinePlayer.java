// Stand-in for the Bukkit API type org.bukkit.OfflinePlayer (Bukkit 1.11).
package org.bukkit;

import java.util.UUID;

import org.bukkit.permissions.ServerOperator;

public interface OfflinePlayer extends ServerOperator {

    String getName();

    UUID getUniqueId();
}
