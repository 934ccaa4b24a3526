// Stand-in for the Bukkit API type org.bukkit.plugin.ServicePriority (Bukkit 1.11).
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest,
    Low,
    Normal,
    High,
    Highest
}
