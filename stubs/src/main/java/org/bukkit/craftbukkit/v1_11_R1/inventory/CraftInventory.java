// Stand-in for CraftBukkit's CraftInventory: a chest inventory kept in memory (each set item is stored as a copy).
package org.bukkit.craftbukkit.v1_11_R1.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory {

    private final String title;
    private final ItemStack[] items;

    public CraftInventory(int size, String title) {
        if (size % 9 != 0 || size <= 0 || size > 54) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 (9 to 54)!");
        }
        this.title = title == null ? "Chest" : title;
        this.items = new ItemStack[size];
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public synchronized ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        // Stores a Bukkit copy, so getItem returns this same object on each call, where
        // CraftBukkit returns a new mirror.
        items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    @Override
    public String getTitle() {
        return title;
    }
}
