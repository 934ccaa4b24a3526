/*
 * Base class for a multi-page chest GUI. Subclasses supply their pages as a map of keys to
 * InventoryMenu, and currentMenu selects which page's title and slot contents getName and
 * getContent return; InventoryManager reads these whenever it redraws the window. The viewers map
 * records the inventory each player has open for this GUI, filled by the manager on open and
 * emptied on close. Static helpers look up content by grid position and play the interface sounds.
 */
package fr.belronor.crazyinv;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public abstract class InventoryGUI
{
    /**
     * Chest sizes in slots, one to six rows of nine, since chest inventories hold whole rows.
     */
    public static enum InventorySize
    {
        SMALLER((byte) 9), SMALL((byte) 18), NORMAL((byte) 27), MEDIUM((byte) 36), BIG((byte) 45), LARGE((byte) 54);

        private byte size = 0;

        InventorySize(byte size)

        {
            this.size = size;
        }

        public byte getSize()
        {
            return size;
        }
    }
                        
    /**
     * Scans the entries and matches on 1-based column x and row y instead of using the map key,
     * returning the first match or null.
     */
    public static InventoryContent getAt(Map<InventoryLocation, InventoryContent> content, int x, int y)
    {
        for (Map.Entry<InventoryLocation, InventoryContent> e : content.entrySet())
        {
            if (e.getKey().getX() == x && e.getKey().getY() == y)
            {
                return e.getValue();
            }
        }
        return null;
    }

    public static void playButtonSound(Player who)
    {
        who.playSound(who.getLocation(), Sound.UI_BUTTON_CLICK, 2, 1);
    }

    public static void playStartingOpSound(Player who)
    {
        who.playSound(who.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
    }

    /**
     * Same sound as playStartingOpSound, but with pitch 0 instead of 1.
     */
    public static void playSuccessSound(Player who)
    {
        who.playSound(who.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 0);
    }

    public static void playFailedSound(Player who)
    {
        who.playSound(who.getLocation(), Sound.ITEM_SHIELD_BREAK, 1, 1);
    }

    /**
     * Player UUID to the inventory opened for them; InventoryManager compares it to the clicked
     * inventory to tell whether a click belongs here.
     */
    protected final Map<UUID, Inventory> viewers = new HashMap<>();
    protected InventorySize size = InventorySize.SMALLER;
    protected int updateInterval = 0;
    protected final InventoryManager manager;

    /**
     * Key into getMenus(); it starts empty, so getMenu, getContent and getName need an entry under
     * the empty key until setMenu picks another.
     */
    protected String currentMenu = "";
    
    public InventoryGUI(InventorySize size, InventoryManager invManager)
    {
        setSize(size);
        this.manager = invManager;
    }

    public InventoryManager getManager()
    {
        return this.manager;
    }
    
    public abstract Map<String, InventoryMenu<?>> getMenus();
    
    public abstract long getRefreshInterval();
    
    public abstract void onOpen(Player p);

    public abstract void onClose(Player p);
    
    public Map<UUID, Inventory> getViewers()
    {
        return viewers;
    }
    
    public void addViewer(UUID uuid, Inventory inventory)
    {
        viewers.put(uuid, inventory);
    }

    public InventorySize getSize()
    {
        return size;
    }

    private void setSize(InventorySize size)
    {
        this.size = size;
    }

    public int getUpdateInterval()
    {
        return updateInterval;
    }

    public void setUpdateInterval(int updateInterval)
    {
        this.updateInterval = updateInterval;
    }
    
    /**
     * An unknown key leaves the current page in place.
     */
    public void setMenu(String menu)
    {
        Map<String, InventoryMenu<?>> menus = this.getMenus();
        if(menus.containsKey(menu))
        {
            this.currentMenu = menu;
        }
    }
    
    public InventoryMenu<?> getMenu()
    {
        return this.getMenus().get(currentMenu);
    }
    
    public Map<InventoryLocation, InventoryContent> getContent()
    {
        return this.getMenu().getContent();
    }

    public String getName()
    {
        return this.getMenu().getName();
    }
    
    /**
     * Switches to the page the current one names as previous and redraws it for each listed
     * player; when that name is null, their windows are closed first.
     */
    public void back(List<Player> players)
    {
        String menu = this.getMenu().getPreviousMenu();
        if(menu == null)
        {
            for(Player player : players)
            {
                this.manager.quitInventory(player, true);
            }
        }
        this.setMenu(menu);
        for(Player player : players)
        {
            this.manager.updateInventory(player);
        }
    }
}
