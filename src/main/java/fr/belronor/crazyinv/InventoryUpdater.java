/*
 * Redraws one player's GUI, then reschedules itself after the GUI's refresh interval in ticks; the
 * loop ends once the player has no open GUI or the interval is negative.
 */
package fr.belronor.crazyinv;

import org.bukkit.entity.Player;

public class InventoryUpdater implements Runnable
{
    private final InventoryManager manager;
    private Player player;

    public InventoryUpdater(InventoryManager manager, Player player)
    {
        this.manager = manager;
        this.player = player;
    }

    @Override
    public void run()
    {
        if(!this.manager.updateInventory(player))
        {
            return;
        }
        long ticks = this.manager.getInventoryGUI(player.getUniqueId()).getRefreshInterval();
        if(ticks >= 0) {
            this.manager.scheduleTask(this, ticks);
        }
    }

    public InventoryManager getManager()
    {
        return this.manager;
    }
}
