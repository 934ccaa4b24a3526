/*
 * Describes one button of a chest GUI as plain values that InventoryManager.updateInventory turns
 * into an ItemStack: material, damage value, name, lore, amount, enchantments and hide flags, with
 * a modifier applied to the built stack last. Setters return the same object so a button can be
 * built in one chained expression. Click listeners added here are run in order by click(), which
 * InventoryManager calls when the slot mapped to this content is clicked inside the GUI window.
 */
package fr.belronor.crazyinv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class InventoryContent
{
    /**
     * Every hide flag listed here, ready to pass to setFlags to hide all tooltip extras of an
     * item.
     */
    public static final List<ItemFlag> allFlags = Arrays.asList(
                            ItemFlag.HIDE_ATTRIBUTES,
                            ItemFlag.HIDE_DESTROYS,
                            ItemFlag.HIDE_ENCHANTS,
                            ItemFlag.HIDE_PLACED_ON,
                            ItemFlag.HIDE_POTION_EFFECTS,
                            ItemFlag.HIDE_UNBREAKABLE);
    /**
     * One enchantment at level 1; given to setEnchsLvls together with HIDE_ENCHANTS, it makes an
     * item glint without showing the enchantment.
     */
    public static final Map<Enchantment, Integer> shiningItemEnch;
    public static final InventoryContentModifier defaultModifier;
    static
    {
        shiningItemEnch = new HashMap<>();
        shiningItemEnch.put(Enchantment.ARROW_DAMAGE, 1);
        // Returns the built stack unchanged, so content without its own modifier renders exactly
        // as configured.
        defaultModifier = new InventoryContentModifier() { @Override public ItemStack modifier(ItemStack is) { return is; } };
    }

    private String name = "";
    /**
     * Null or AIR makes updateInventory empty the slot instead of building a stack.
     */
    private Material mat = null;
    private short data = 0;
    private List<String> lores = new ArrayList<>();
    private int amount = 1;
    /**
     * Null and an empty map both give an item with no enchantments; the same holds for flags.
     */
    private Map<Enchantment, Integer> enchsLvls = null;
    private List<ItemFlag> flags = null;
    /**
     * Label kept with the content; the rendering in InventoryManager does not read it.
     */
    private String lbl;
    private InventoryContentModifier modifier = defaultModifier;

    private final List<InventoryContentClick> contentClicksEvents = new ArrayList<>();

    public InventoryContent(String lbl)
    {
        this.lbl = lbl;
    }

    // CLICK STUFF

    public void addContentClickEvent(InventoryContentClick inventoryContentClick)
    {
        contentClicksEvents.add(inventoryContentClick);
    }

    /**
     * Runs every added listener in the order added, skipping null entries; each gets this content
     * and the click type.
     */
    public void click(Player who, ClickType clickType)
    {
        for(InventoryContentClick click : contentClicksEvents)
        {
            if(click != null)
                click.onInvContentClick(who, this, clickType);
        }
    }

    // All getters / setters

    public String getName() {
        return name;
    }

    public InventoryContent setName(String name) {
        this.name = name;
        return this;
    }

    public Material getMat() {
        return mat;
    }

    public InventoryContent setMat(Material mat) {
        this.mat = mat;
        return this;
    }

    public short getData() {
        return data;
    }

    public InventoryContent setData(short data) {
        this.data = data;
        return this;
    }

    public List<String> getLores() {
        return lores;
    }

    /**
     * Setters keep the given reference, so later edits to the list show at the next redraw;
     * getters return the live objects too.
     */
    public InventoryContent setLores(List<String> lores) {
        this.lores = lores;
        return this;
    }

    public int getAmount() {
        return amount;
    }

    public InventoryContent setAmount(int amount) {
        this.amount = amount;
        return this;
    }

    public Map<Enchantment, Integer> getEnchsLvls() {
        return enchsLvls;
    }

    public InventoryContent setEnchsLvls(Map<Enchantment, Integer> enchLvl) {
        this.enchsLvls = enchLvl;
        return this;
    }

    public List<ItemFlag> getFlags() {
        return flags;
    }

    public InventoryContent setFlags(List<ItemFlag> flags) {
        this.flags = flags;
        return this;
    }

    public String getLbl() {
        return lbl;
    }

    public InventoryContent setLbl(String lbl) {
        this.lbl = lbl;
        return this;
    }

    /**
     * Copies the lore list, enchantment map and flag list so the copy can be edited apart; the
     * copy keeps the default modifier and has no click listeners.
     */
    @Override
    public InventoryContent clone()
    {
        InventoryContent content = new InventoryContent(this.getLbl());
        content.setAmount(this.getAmount());
        content.setData(this.getData());
        content.setEnchsLvls(this.getEnchsLvls() == null ? null : new HashMap<>(this.getEnchsLvls()));
        content.setFlags(this.getFlags() == null ? null : new ArrayList<>(this.getFlags()));
        content.setLores(new ArrayList<>(this.getLores()));
        content.setMat(this.getMat());
        content.setName(this.getName());
        return content;
    }

    public InventoryContentModifier getModifier()
    {
        return this.modifier;
    }

    /**
     * Null is ignored, so the modifier is never null and updateInventory can call it without a
     * check.
     */
    public void setModifier(InventoryContentModifier modifier)
    {
        if(modifier == null)
        {
            return;
        }
        this.modifier = modifier;
    }
}
