/*
 * Redraws one player's GUI window and then schedules itself again after the GUI's refresh
 * interval. It stops once the player has no GUI or the interval is negative.
 */
package fr.belronor.crazyperms.inventory;

import org.bukkit.entity.Player;

public class InventoryUpdater implements Runnable {

    private final InventoryManager manager;
    private Player player;

    public InventoryUpdater(InventoryManager manager, Player player){
        this.manager = manager;
        this.player = player;
    }

    @Override
    public void run() {
        manager.updateInventory(player);
        InventoryGUI gui = manager.getInventoryGUI(player.getUniqueId());
        if(gui == null) {
            return;
        }
        long ticks = gui.getRefreshInterval();
        // An interval of 0 runs it again on the next tick.
        if(ticks >= 0) {
            manager.scheduleTask(this, ticks);
        }
    }

    public InventoryManager getManager(){
        return manager;
    }

}
