// Stand-in for the Bukkit API type org.bukkit.event.EventPriority (Bukkit 1.11). Handlers run in this order.
package org.bukkit.event;

public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
