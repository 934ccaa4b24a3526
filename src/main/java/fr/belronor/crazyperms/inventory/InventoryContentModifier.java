package fr.belronor.crazyperms.inventory;

import org.bukkit.inventory.ItemStack;

/**
 * Hook that can change the ItemStack of a content. The default returns its input unchanged.
 */
public interface InventoryContentModifier {

	/** Apply modifications on the given base ItemStack then send it back
	 *
	 * @param baseItem the base ItemStack to modify
	 * @return the modified ItemStack
	 */
	ItemStack modifier (ItemStack baseItem);

}
