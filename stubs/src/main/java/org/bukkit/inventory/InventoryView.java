// Stand-in for the Bukkit API type org.bukkit.inventory.InventoryView (Bukkit 1.11).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {

    public abstract Inventory getTopInventory();

    public abstract HumanEntity getPlayer();

    /** A raw slot of the view to the slot index within the inventory that holds it. */
    public int convertSlot(int rawSlot) {
        int topSize = getTopInventory().getSize();
        return rawSlot < topSize ? rawSlot : rawSlot - topSize;
    }
}
