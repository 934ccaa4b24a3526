// Stand-in for the Bukkit API type org.bukkit.inventory.Inventory (Bukkit 1.11).
package org.bukkit.inventory;

public interface Inventory {

    int getSize();

    /** The item in the slot, or null when the slot is empty. */
    ItemStack getItem(int index);

    /** Puts the item in the slot; null empties it. */
    void setItem(int index, ItemStack item);

    String getTitle();
}
