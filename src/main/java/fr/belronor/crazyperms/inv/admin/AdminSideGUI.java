/*
 * Admin inventory GUI that owns every admin page, keyed by string ids, and holds the selection the
 * pages share: selected player, rank type, rank and permission node. Pages store these through the
 * setters and read them later, for example AdminSidePermission reads the rank and node on each
 * render. The constructor builds the back button, selects the main menu and then creates each page
 * with this GUI as parent. getContent adds the back button to the map from InventoryGUI, and
 * clicking it calls back() for the clicking player.
 */
package fr.belronor.crazyperms.inv.admin;

import fr.belronor.crazyinv.InventoryContent;
import fr.belronor.crazyinv.InventoryContentClick;
import fr.belronor.crazyinv.InventoryGUI;
import fr.belronor.crazyinv.InventoryLocation;
import fr.belronor.crazyinv.InventoryManager;
import fr.belronor.crazyinv.InventoryMenu;
import fr.belronor.crazyperms.playerdata.PlayerData;
import fr.belronor.crazyperms.rank.RankBase;
import fr.belronor.crazyperms.rank.RankType;
import fr.belronor.crazyperms.rank.permissions.PermissionNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

import static fr.belronor.crazyperms.CrazyPerms.I18N;

public class AdminSideGUI extends InventoryGUI implements InventoryContentClick {

    /**
     * Menu ids used as keys in getMenus, as arguments to setMenu and as return values of the
     * pages' getPreviousMenu.
     */
    public static final String MENU_MAIN = "main";
    public static final String MENU_CONFIGS = "configs";
    public static final String MENU_USERS = "users";
    /**
     * "user" is the single-user options page, distinct from "users", the user list.
     */
    public static final String MENU_USER_OPTIONS = "user";
    public static final String MENU_RANKS = "ranks";
    public static final String MENU_RANKTYPE = "ranktype";
    public static final String MENU_RANK = "rank";
    public static final String MENU_INHERITS = "inherits";
    public static final String MENU_PERMS = "perms";
    public static final String MENU_PERM = "perm";

    /**
     * Player the GUI was opened for; pages read it in their constructors to localize text.
     */
    private final Player opener;

    private final InventoryContent back = new InventoryContent("back");

    private final AdminSideMain main;
    private final AdminSideConfigs configs;
    private final AdminSideUsers users;
    private final AdminSideRanks ranks;
    private final AdminSideRankType ranktype;
    private final AdminSideRank rank;
    private final AdminSideRankInheritances inherits;
    private final AdminSidePerms perms;
    private final AdminSidePermission perm;
    private final AdminSideUser user;

    /**
     * Shared selection, null until a page sets it. The permission page calls methods on
     * currentNode without a null check, so it must be set before MENU_PERM is shown.
     */
    private PlayerData playerSelected = null;
    private RankType actualRankType = null;
    private RankBase actualRank = null;
    private PermissionNode currentNode = null;

    public AdminSideGUI(InventoryManager invManager, Player opener) {
        super(InventorySize.LARGE, invManager);

        // Assigned before the pages are created, because each page constructor calls getOpener().
        this.opener = opener;

        back.setMat(Material.ARROW);
        back.setName(I18N.get(opener, "gui.back"));
        back.setFlags(InventoryContent.allFlags);
        back.addContentClickEvent(this);

        setMenu(MENU_MAIN);

        this.main = new AdminSideMain(this);
        this.configs = new AdminSideConfigs(this);
        this.users = new AdminSideUsers(this);
        this.ranks = new AdminSideRanks(this);
        this.ranktype = new AdminSideRankType(this);
        this.rank = new AdminSideRank(this);
        this.inherits = new AdminSideRankInheritances(this);
        this.perms = new AdminSidePerms(this);
        this.perm = new AdminSidePermission(this);
        this.user = new AdminSideUser(this);

    }

    @Override
    public Map<String, InventoryMenu<?>> getMenus() {

        // A new map on each call that maps all ten MENU_ ids to their page instances.
        Map<String, InventoryMenu<?>> map = new HashMap<>();

        map.put(MENU_MAIN, main);
        map.put(MENU_CONFIGS, configs);
        map.put(MENU_USERS, users);
        map.put(MENU_RANKS, ranks);
        map.put(MENU_RANKTYPE, ranktype);
        map.put(MENU_RANK, rank);
        map.put(MENU_INHERITS, inherits);
        map.put(MENU_PERMS, perms);
        map.put(MENU_PERM, perm);
        map.put(MENU_USER_OPTIONS, user);

        return map;

    }

    @Override
    public Map<InventoryLocation, InventoryContent> getContent() {

        // Adds the back button to the map returned by InventoryGUI, at slot (9, 6).
        Map<InventoryLocation, InventoryContent> map = super.getContent();

        map.put(new InventoryLocation(9, 6), back);

        return map;

    }

    @Override
    public long getRefreshInterval() {
        return -1;
    }

    @Override
    public void onOpen(Player pl) {}

    @Override
    public void onClose(Player pl) { }

    public Player getOpener() {
        return opener;
    }

    public PlayerData getPlayerSelected() {
        return playerSelected;
    }

    public void setPlayerSelected(PlayerData playerSelected) {
        this.playerSelected = playerSelected;
    }

    public RankType getActualRankType() {
        return actualRankType;
    }

    public void setActualRankType(RankType actualRankType) {
        this.actualRankType = actualRankType;
    }

    @Override
    public void onInvContentClick(Player pl, InventoryContent content, ClickType click) {

        // Only the back button is handled here; each page's buttons are handled by that page.
        if(content == back) {

            InventoryGUI.playButtonSound(pl);
            // back() takes a list of players, so the single clicker is wrapped in one.
            back(Arrays.asList(pl));

        }

    }

    public RankBase getActualRank() {
        return actualRank;
    }

    public void setActualRank(RankBase actualRank) {
        this.actualRank = actualRank;
    }

    public PermissionNode getCurrentNode() {
        return currentNode;
    }

    public void setCurrentNode(PermissionNode currentNode) {
        this.currentNode = currentNode;
    }

}
