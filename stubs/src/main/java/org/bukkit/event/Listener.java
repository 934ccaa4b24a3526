// Stand-in for the Bukkit API type org.bukkit.event.Listener (Bukkit 1.11).
package org.bukkit.event;

public interface Listener {
}
