// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryClickEvent (Bukkit 1.11), without InventoryAction.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {

    private final ClickType click;
    private final InventoryType.SlotType slotType;
    private final int whichSlot;
    private final int rawSlot;
    private boolean cancel;

    /** rawSlot counts the top inventory first, then the player's; -999 for a click outside the window. */
    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int rawSlot, ClickType click) {
        super(view);
        this.slotType = type;
        this.whichSlot = rawSlot < 0 ? rawSlot : view.convertSlot(rawSlot);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() {
        return getView().getPlayer();
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
    }

    /** The slot index within the inventory that was clicked. */
    public int getSlot() {
        return whichSlot;
    }

    /** The slot number in the view: below the top inventory's size, a slot of the top inventory. */
    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
