package fr.belronor.crazyperms.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

/**
 * <p>This class represent an Item in an InventoryGUI.<br>
 * It can contains :<br>
 * - A mat with data<br>
 * - Item Name<br>
 * - Item Lores<br>
 * - Item Stack Amount<br>
 * - Item Enchantment<br>
 * - Item Flags<br></p>
 * There are also an 'lbl' field for optional label for matching this content and others.
 * */
public class InventoryContent {
	
	/** Default modifier */
	public static final InventoryContentModifier defaultModifier = new InventoryContentModifier () {
		// Identity modifier that returns the given item unchanged.
		@Override public ItemStack modifier (ItemStack baseItem) {
			return baseItem;
		}
	};

	/**
	 * Name starts empty, not null. Mat stays null until set. Amount starts at 1. Lores,
	 * enchantments and flags stay null, meaning none.
	 */
	private String name = "";
	private Material mat = null;
	private short data = 0;
	private List<String> lores = null;
	private int amount = 1;
	private Map<Enchantment, Integer> enchsLvls = null;
	private List<ItemFlag> flags = null;
	private String lbl;
	
	private InventoryContentModifier modifier = defaultModifier;

	private final List<InventoryContentClick> contentClicksEvents = new ArrayList<InventoryContentClick> ();
	
	public InventoryContent (String lbl) {
		this.lbl = lbl;
	}
	
	/** Add another InventoryContentClick to the event handlers of this content when clicking */
	public void addContentClickEvent (InventoryContentClick inventoryContentClick) {
		contentClicksEvents.add (inventoryContentClick);
	}

	/** Call all InventoryContentClick when the content is clicked */
	public void click (Player who, ClickType clickType) {
		// Handlers run in the order they were added, and null entries are skipped. A handler that
		// was added twice runs twice.
		for (InventoryContentClick click : this.contentClicksEvents)
			if (click != null)
				click.onInvContentClick(who, this, clickType);
	}
	
	public String getName () {
		return name;
	}

	/**
	 * Setters return this so calls can be chained, for example setMat(m).setAmount(2).
	 */
	public InventoryContent setName (String name) {
		this.name = name;
		return this;
	}

	public Material getMat () {
		return mat;
	}

	public InventoryContent setMat (Material mat) {
		this.mat = mat;
		return this;
	}

	public short getData () {
		return data;
	}

	public InventoryContent setData (short data) {
		this.data = data;
		return this;
	}

	public List<String> getLores () {
		return lores;
	}

	public InventoryContent setLores (List<String> lores) {
		this.lores = lores;
		return this;
	}

	public int getAmount () {
		return amount;
	}

	public InventoryContent setAmount (int amount) {
		this.amount = amount;
		return this;
	}

	public Map<Enchantment, Integer> getEnchsLvls () {
		return enchsLvls;
	}

	public InventoryContent setEnchsLvls (Map<Enchantment, Integer> enchLvl) {
		this.enchsLvls = enchLvl;
		return this;
	}

	public List<ItemFlag> getFlags () {
		return flags;
	}

	public InventoryContent setFlags (List<ItemFlag> flags) {
		this.flags = flags;
		return this;
	}

	public String getLbl () {
		return lbl;
	}

	public InventoryContent setLbl (String lbl) {
		this.lbl = lbl;
		return this;
	}
	
	/** Make a copy of this content*/
	@Override
	public InventoryContent clone () {
		// The lists and the map are copied into new collections, so changing them on the copy
		// leaves this content unchanged. Their elements are still shared. Click handlers and the
		// modifier are not copied, so the clone has defaultModifier and no handlers.
		InventoryContent content = new InventoryContent (this.getLbl ());
		content.setAmount(this.getAmount ());
		content.setData(this.getData ());
		// Les enchantements, flags et lores sont optionnels (null par défaut)
		content.setEnchsLvls(this.getEnchsLvls() == null ? null : new HashMap<Enchantment, Integer> (this.getEnchsLvls()));
		content.setFlags(this.getFlags() == null ? null : new ArrayList<ItemFlag> (this.getFlags()));
		content.setLores(this.getLores() == null ? null : new ArrayList<String> (this.getLores()));
		content.setMat(this.getMat());
		content.setName(this.getName());
		return content;
	}


	/** Retune the base modifier of this InventoryContent
	 *
	 * @return the base Inventory Content modifier
	 */
	public InventoryContentModifier getModifier () {
		return modifier;
	}

	/** Set the base modifier of this InventoryContent
	 *
	 * @param modifier the modifier, ignored if null
	 */
	public void setModifier (InventoryContentModifier modifier) {
		// Null is ignored, so the modifier is never null.
		if (modifier == null) return;
		this.modifier = modifier;
	}
}
