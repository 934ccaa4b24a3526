package fr.belronor.crazyperms.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

/** This interface is a functional interface that represent the onClick event handler for an InventoryContent.
 * <p>onInvContentClick is sent with some arguments :<br><br>
 * - The player who click the InventoryContent<br>
 * - The InventoryContent itselft that called evernt<br>
 * - The click type
 * */
public interface InventoryContentClick {
	/**
	 * Called once for every handler registered on the content. The content argument is the one
	 * clicked, so a shared handler can tell contents apart with getLbl.
	 */
	public void onInvContentClick (Player who, InventoryContent content, ClickType clickType);
}
