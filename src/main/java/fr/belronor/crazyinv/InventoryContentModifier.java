/*
 * Last-step hook that may replace a rendered slot's ItemStack before placement.
 */
package fr.belronor.crazyinv;

import org.bukkit.inventory.ItemStack;

public interface InventoryContentModifier
{
    ItemStack modifier(ItemStack is);
}
