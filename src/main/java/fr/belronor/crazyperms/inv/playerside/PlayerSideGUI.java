/*
 * Builds a large inventory window showing one player's data, opened by a given player, with a
 * single menu registered under "main". The constructor stores the data and the opener, creates the
 * main menu, then selects it by that key, which getMenus resolves. The open and close hooks do
 * nothing here.
 */
package fr.belronor.crazyperms.inv.playerside;

import fr.belronor.crazyinv.InventoryGUI;
import fr.belronor.crazyinv.InventoryManager;
import fr.belronor.crazyinv.InventoryMenu;
import fr.belronor.crazyperms.playerdata.PlayerData;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class PlayerSideGUI extends InventoryGUI {

    private final Player opener;
    private final PlayerData pdata;

    private final PlayerSideMainMenu mainMenu;

    public PlayerSideGUI(InventoryManager invManager, PlayerData pdata, Player opener){
        super(InventorySize.BIG, invManager);
        this.pdata = pdata;
        this.opener = opener;
        // pdata and opener must be assigned before this line because the menu's constructor reads
        // getPdata() from this object; moving it earlier would hand the menu a null.
        mainMenu = new PlayerSideMainMenu(this);
        setMenu("main");
    }

    @Override
    public Map<String, InventoryMenu<?>> getMenus() {
        // A fresh map is built on each call, but "main" always maps to the one menu instance
        // created in the constructor, so that menu's state persists across calls.
        Map<String, InventoryMenu<?>> menus = new HashMap<>();
        menus.put("main", mainMenu);
        return menus;
    }

    @Override
    public long getRefreshInterval() {
        return -1;
    }

    @Override
    public void onClose(Player who) {

    }

    @Override
    public void onOpen(Player who) {

    }

    public PlayerData getPdata() {
        return pdata;
    }

    public Player getOpener() {
        return opener;
    }
}
