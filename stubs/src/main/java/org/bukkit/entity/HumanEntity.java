// Stand-in for the Bukkit API type org.bukkit.entity.HumanEntity (Bukkit 1.11).
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends LivingEntity {

    /** The open window, or null when none is open. */
    InventoryView getOpenInventory();

    InventoryView openInventory(Inventory inventory);

    /** Closes the open window, firing InventoryCloseEvent. */
    void closeInventory();
}
