// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryType (Bukkit 1.11).
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST,
    PLAYER;

    public enum SlotType {
        RESULT,
        CRAFTING,
        ARMOR,
        CONTAINER,
        QUICKBAR,
        OUTSIDE,
        FUEL
    }
}
