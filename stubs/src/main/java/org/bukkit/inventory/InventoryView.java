// Stand-in for the Bukkit API type org.bukkit.inventory.InventoryView (Bukkit 1.11).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {

    public abstract Inventory getTopInventory();

    public abstract HumanEntity getPlayer();

    /**
     * A raw slot of the view to the slot index within the inventory that holds it. Below the top
     * inventory come the player's storage slots 9 to 35, then his hotbar slots 0 to 8.
     */
    public int convertSlot(int rawSlot) {
        int topSize = getTopInventory().getSize();
        if (rawSlot < topSize) {
            return rawSlot;
        }
        return rawSlot - topSize < 27 ? rawSlot - topSize + 9 : rawSlot - topSize - 27;
    }
}
