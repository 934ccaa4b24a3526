/*
 * Callback run when a player clicks the slot holding an InventoryContent.
 */
package fr.belronor.crazyinv;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public interface InventoryContentClick
{
    void onInvContentClick(Player who, InventoryContent e, ClickType clickType);
}
