// Stand-in for the Bukkit API type org.bukkit.inventory.InventoryHolder (Bukkit 1.11).
package org.bukkit.inventory;

public interface InventoryHolder {
}
