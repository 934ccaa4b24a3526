package fr.belronor.crazyperms.inventory;

import fr.belronor.crazyinv.InventoryLocation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;

/**
 * Base class for a menu inventory. Subclasses supply the name, the content by location, the
 * refresh interval and the open and close hooks, and this class keeps the open Inventory of each
 * viewer.
 */
public abstract class InventoryGUI {

	public enum InventorySize {
		/**
		 * Each size is a whole number of 9-slot rows, from 1 row (9) to 6 rows (54). For example,
		 * MEDIUM is 4 rows, which is 36 slots.
		 */
		SMALLER ((byte) 9), SMALL ((byte) 18), NORMAL ((byte) 27), MEDIUM ((byte) 36), BIG ((byte) 45), LARGE ((byte) 54);
		private byte size = 0;
		private InventorySize (byte size) {
			this.size = size;
		}
		public byte getSize () {
			return size;
		}
	};
	
	/**
	 * Fixed-size list from Arrays.asList, so get and set work but add and remove throw
	 * UnsupportedOperationException.
	 */
	public static final List<ItemFlag> allFlags = Arrays.asList (ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_DESTROYS, ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_PLACED_ON, ItemFlag.HIDE_POTION_EFFECTS, ItemFlag.HIDE_UNBREAKABLE);
	/**
	 * A single mutable map shared by every caller, holding one level-1 entry that is filled in the
	 * static block.
	 */
	public static final Map<Enchantment, Integer> shiningItemEnch = new HashMap<Enchantment, Integer> ();
	
	static {
		shiningItemEnch.put (Enchantment.ARROW_DAMAGE, 1);
	}

	/**
	 * Matches on x and y only and scans every entry. Returns null when no key has both values; if
	 * two keys share them, the first one reached in iteration order wins.
	 */
	public static InventoryContent getAt (Map<InventoryLocation, InventoryContent> content, int x, int y) {
		Iterator<Map.Entry<InventoryLocation, InventoryContent>> iterator = content.entrySet ().iterator ();
		while (iterator.hasNext ()) {
			Map.Entry<InventoryLocation, InventoryContent> e = iterator.next (); 
			if (e.getKey ().getX () == x && e.getKey ().getY () == y) {
				return e.getValue ();
			}
		}
		return null;
	}
	
	public static void playButtonSound (Player who) {
		// Plays at volume 2 and pitch 1.
		who.playSound (who.getLocation (), Sound.UI_BUTTON_CLICK, 2, 1);
	}
	
	public static void playStartingOpSound (Player who) {
		who.playSound (who.getLocation (), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
	}
	
	public static void playSuccessSound (Player who) {
		// Same sound as playStartingOpSound, differing only in pitch 0 instead of 1.
		who.playSound (who.getLocation (), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 0);
	}
	
	public static void playFailedSound (Player who) {
		who.playSound (who.getLocation (), Sound.ITEM_SHIELD_BREAK, 1, 1);
	}
	
	

	/**
	 * HashMap of viewers and their opened Inventory
	 */
	protected final Map<UUID, Inventory> viewers = new HashMap<UUID, Inventory>();

	protected InventorySize size = InventorySize.SMALLER;

	protected int updateInterval = 0;
	
	protected final InventoryManager manager;

	public InventoryGUI (InventorySize size, InventoryManager invManager) {
		setSize (size);
		this.manager = invManager;
	}
	
	/**
	 * Name of the inventory, displayed at up in the Inventory in
	 * the game
	 * 
	 * @return String of the Name of the inventory
	 */
	public abstract String getName ();
	
	/**
	 * Map of the content, see {@link InventoryContent}
	 * 
	 * @return Map of the content
	 */
	public abstract Map<InventoryLocation, InventoryContent> getContent ();

	/**
	 * Retourne l'intervalle de rafraichissement du contenu de l'inventaire
	 * 
	 * @return long L'intervalle de rafraichissement
	 */
	public abstract long getRefreshInterval ();

	/**
	 * Call when the inventory is opened for a player
	 * 
	 * @param who the player who open
	 */
	public abstract void onOpen (Player who);

	/**
	 * Call when the inventory is closed for a player
	 * 
	 * @param who the player who close
	 */
	public abstract void onClose (Player who);

	/**
	 * This is the live map, so a caller's changes show up in this GUI's viewers.
	 */
	public Map<UUID, Inventory> getViewers () {
		return viewers;
	}

	/**
	 * Each UUID maps to one Inventory, so adding the same UUID again replaces the earlier one.
	 */
	public void addViewer (UUID uuid, Inventory inventory) {
		viewers.put (uuid, inventory);
	}

	public InventorySize getSize () {
		return size;
	}

	private void setSize (InventorySize size) {
		this.size = size;
	}

	public int getUpdateInterval () {
		return this.updateInterval;
	}
	
	public void setUpdateInterval (int updateInterval) {
		this.updateInterval = updateInterval;
	}

}
