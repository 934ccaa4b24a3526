/*
 * Root admin page with three buttons that open the ranks, users and configs pages. Each click
 * plays the button sound, switches the parent GUI to the target menu id and redraws the player's
 * inventory. getPreviousMenu returns null because this is the first page.
 */
package fr.belronor.crazyperms.inv.admin;

import fr.belronor.crazyinv.InventoryContent;
import fr.belronor.crazyinv.InventoryContentClick;
import fr.belronor.crazyinv.InventoryGUI;
import fr.belronor.crazyinv.InventoryLocation;
import fr.belronor.crazyinv.InventoryMenu;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

import static fr.belronor.crazyperms.CrazyPerms.I18N;

public class AdminSideMain extends InventoryMenu<AdminSideGUI> implements InventoryContentClick {

    private final InventoryContent ranks = new InventoryContent("ranks");
    private final InventoryContent users = new InventoryContent("users");
    private final InventoryContent configs = new InventoryContent("configs");

    /**
     * Opener of the parent GUI, used only to localize names and lore.
     */
    private final Player pl;

    public AdminSideMain(AdminSideGUI parent) {
        super(parent);

        this.pl = parent.getOpener();

        ranks.setMat(Material.GOLDEN_APPLE);
        ranks.setName(I18N.get(pl, "gui.adminside.main.ranks.name"));
        ranks.setFlags(InventoryContent.allFlags);
        ranks.setLores(Arrays.asList(I18N.get(pl, "gui.adminside.main.ranks.desc")));
        ranks.addContentClickEvent(this);

        users.setMat(Material.SKULL_ITEM);
        users.setName(I18N.get(pl, "gui.adminside.main.users.name"));
        users.setFlags(InventoryContent.allFlags);
        users.setLores(Arrays.asList(I18N.get(pl, "gui.adminside.main.users.desc")));
        users.addContentClickEvent(this);

        configs.setMat(Material.LEVER);
        configs.setName(I18N.get(pl, "gui.adminside.main.configs.name"));
        configs.setFlags(InventoryContent.allFlags);
        configs.setLores(Arrays.asList(I18N.get(pl, "gui.adminside.main.configs.desc")));
        configs.addContentClickEvent(this);

    }

    @Override
    public Map<InventoryLocation, InventoryContent> getContent() {

        // A fresh map on each call with three fixed slots.
        Map<InventoryLocation, InventoryContent> map = new HashMap<>();

        map.put(new InventoryLocation(3, 2), ranks);
        map.put(new InventoryLocation(7, 2), users);
        map.put(new InventoryLocation(5, 5), configs);

        return map;

    }

    @Override
    public String getName() {
        return I18N.get(pl, "gui.adminside.main.name");
    }

    @Override
    public String getPreviousMenu() {
        // No previous menu: this is the page AdminSideGUI starts on.
        return null;
    }

    @Override
    public void onInvContentClick(Player pl, InventoryContent content, ClickType click) {

        if(content == configs) {

            InventoryGUI.playButtonSound(pl);
            // updateInventory follows setMenu so the open inventory is rebuilt with the configs
            // page's content.
            parent.setMenu(AdminSideGUI.MENU_CONFIGS);
            parent.getManager().updateInventory(pl);

        } else if(content == users) {

            InventoryGUI.playButtonSound(pl);
            // Same navigation pattern, to the users list page.
            parent.setMenu(AdminSideGUI.MENU_USERS);
            parent.getManager().updateInventory(pl);

        } else if(content == ranks) {

            InventoryGUI.playButtonSound(pl);
            // Same navigation pattern, to the ranks page.
            parent.setMenu(AdminSideGUI.MENU_RANKS);
            parent.getManager().updateInventory(pl);

        }

    }

}
