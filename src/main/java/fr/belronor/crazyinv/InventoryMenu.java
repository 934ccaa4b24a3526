/*
 * One page of a GUI: its title, slot contents, and the menu key back() returns to, null closing
 * the window.
 */
package fr.belronor.crazyinv;

import java.util.Map;

public abstract class InventoryMenu<P extends InventoryGUI>
{
    protected final P parent;
    
    public InventoryMenu(P parent)
    {
        this.parent = parent;
    }
    
    public abstract String getName();
    
    public abstract Map<InventoryLocation, InventoryContent> getContent();
    
    public abstract String getPreviousMenu();
}
