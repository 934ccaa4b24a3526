// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryType (Bukkit 1.11).
package org.bukkit.event.inventory;

public enum InventoryType {
    ;

    public enum SlotType {
        CONTAINER,
        OUTSIDE,
        QUICKBAR
    }
}
