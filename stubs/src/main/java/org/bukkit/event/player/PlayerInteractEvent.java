// Stand-in for the Bukkit API type org.bukkit.event.player.PlayerInteractEvent (Bukkit 1.11).
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {

    protected Action action;
    protected Block blockClicked;
    private boolean cancel;

    public PlayerInteractEvent(Player who, Action action, Block clickedBlock) {
        super(who);
        this.action = action;
        this.blockClicked = clickedBlock;
    }

    public Action getAction() {
        return action;
    }

    public Block getClickedBlock() {
        return blockClicked;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    /**
     * A plain flag here; Bukkit instead sets the block-use and item-use results to DENY.
     */
    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
