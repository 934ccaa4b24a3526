/*
 * Shows an admin inventory menu that lists, pages through, filters, creates, opens and deletes
 * permission nodes for either a rank or a selected player's data, depending on the mode. Each
 * getContent call reloads the nodes from the parent GUI's current rank or player into a filtered
 * working list, then lays out one page of node icons plus control buttons. Clicks act on that same
 * list and on the rank or player cached by the last getContent or getName call, so the menu must
 * be rendered before clicks are handled. Creating or left-clicking a node hands it to the parent
 * and switches to the "perm" menu.
 */
package fr.belronor.crazyperms.inv.admin;

import fr.belronor.crazyinv.InventoryContent;
import fr.belronor.crazyinv.InventoryContentClick;
import fr.belronor.crazyinv.InventoryGUI;
import fr.belronor.crazyinv.InventoryLocation;
import fr.belronor.crazyinv.InventoryMenu;
import fr.belronor.crazyinv.PlayerPromptEvent;
import fr.belronor.crazyperms.Constants;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.inv.InvUtils;
import fr.belronor.crazyperms.playerdata.PlayerData;
import fr.belronor.crazyperms.rank.RankBase;
import fr.belronor.crazyperms.rank.permissions.PermissionNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class AdminSidePerms extends InventoryMenu<AdminSideGUI> implements InventoryContentClick {

    /**
     * Thirty-six entries per page fill four full rows of nine slots, rows two to five, leaving row
     * one for the arrows and create button and row six for search.
     */
    private static final int perPage = 6 * 6;
    /**
     * Working copy rebuilt on every getContent call; pagination, the next-page check and
     * node-click lookup all read it, so it holds only nodes matching the current filter.
     */
    private final List<PermissionNode> nodes = new ArrayList<PermissionNode>();
    /**
     * Mode selects where nodes come from and where new or deleted nodes go: the parent's rank
     * permissions or the selected player's nodes.
     */
    public static final int MODE_RANK = 0;
    public static final int MODE_PDATA = 1;

    private final InventoryContent create = new InventoryContent("create");
    private final InventoryContent previous = new InventoryContent("previous");
    private final InventoryContent next = new InventoryContent("next");
    private final InventoryContent search = new InventoryContent("search");

    private final Player pl;
    private RankBase actualRank = null;
    private PlayerData actualPlayerData = null;
    private int actualMode = MODE_RANK;

    /**
     * Zero-based; getName shows it plus one.
     */
    private int currentPage = 0;
    /**
     * Null means no filter; otherwise a case-sensitive substring matched against each node's
     * permission string.
     */
    private String filter = null;

    public AdminSidePerms(AdminSideGUI parent) {
        super(parent);
        pl = parent.getOpener();

        create.setMat(Material.WORKBENCH);
        create.setFlags(InventoryContent.allFlags);
        create.setName(CrazyPerms.I18N.get(pl, "gui.nodes.create"));
        create.addContentClickEvent(this);

        previous.setMat(Material.ARROW);
        previous.setName(CrazyPerms.I18N.get(pl, "gui.previous"));
        previous.setFlags(InventoryContent.allFlags);
        previous.addContentClickEvent(this);

        next.setMat(Material.ARROW);
        next.setName(CrazyPerms.I18N.get(pl, "gui.next"));
        next.setFlags(InventoryContent.allFlags);
        next.addContentClickEvent(this);

        search.setMat(Material.NAME_TAG);
        search.setName(CrazyPerms.I18N.get(pl, "gui.nodes.search.name"));
        search.setFlags(InventoryContent.allFlags);
        search.addContentClickEvent(this);
        // A one-element fixed-size list, so getContent can overwrite index 0 with set, though it
        // cannot grow the list.
        search.setLores(Arrays.asList(""));
    }

    @Override
    public Map<InventoryLocation, InventoryContent> getContent() {

        // Both cases first refresh the cached rank or player from the parent, which the click
        // handlers later mutate directly.
        switch(actualMode) {
            case MODE_RANK:
                actualRank = parent.getActualRank();
                nodes.clear();
                if(this.filter == null) {
                    nodes.addAll(actualRank.getPermissions());
                } else {
                    for(PermissionNode node : actualRank.getPermissions()) {
                        if(node.getPermissionString().contains(filter)) {
                            nodes.add(node);
                        }
                    }
                }
                break;
            case MODE_PDATA:
                actualPlayerData = parent.getPlayerSelected();
                nodes.clear();
                if(filter == null) {
                    nodes.addAll(actualPlayerData.getNodes());
                } else {
                    for(PermissionNode node : actualPlayerData.getNodes()) {
                        if(node.getPermissionString().contains(filter)) {
                            nodes.add(node);
                        }
                    }
                }
                break;
        }

        Map<InventoryLocation, InventoryContent> map = new HashMap<InventoryLocation, InventoryContent>();
        // Walks only the indices of the current page; for example, page 1 covers indices 36 to 71.
        for(int index = currentPage * perPage; index < currentPage * perPage + perPage; index++) {

            // Nodes start on the second row, the first one holds the controls
            int offset = index - (currentPage * perPage);
            int slot = offset + 9;
            int line = (int) Math.floor(slot / 9);
            int col = slot % 9;
            // Stops at the end of the list, so the last page may be partly filled and an empty
            // list shows only the controls.
            if(index >= nodes.size()) break;

            PermissionNode node = nodes.get(index);
            InventoryContent c = InvUtils.getContentForPermission(node, pl);
            // Each node icon routes its clicks here, where it is recognised by its "perm:" label.
            c.addContentClickEvent(this);
            map.put(new InventoryLocation(col + 1, line + 1), c);

        }

        map.put(new InventoryLocation(4, 1), previous);
        map.put(new InventoryLocation(5, 1), create);
        map.put(new InventoryLocation(6, 1), next);

        if(this.filter == null) {
            // The search button's lore shows either the "no filter" text or the active filter
            // string through the same format key.
            search.getLores().set(0, String.format(CrazyPerms.I18N.get(pl, "gui.current"), CrazyPerms.I18N.get(pl, "gui.nodes.nofilter")));
        } else {
            search.getLores().set(0, String.format(CrazyPerms.I18N.get(pl, "gui.current"), this.filter));
        }
        map.put(new InventoryLocation(5, 6), search);

        return map;
    }

    @Override
    public String getName() {
        switch(actualMode) {
            case MODE_RANK:
                actualRank = parent.getActualRank();
                // The title gets the rank's visual name, after color handling by Constants, and
                // the one-based page number.
                return String.format(CrazyPerms.I18N.get(pl, "gui.nodes.name"), Constants.getAlternateColor(actualRank.getVisualName()), (currentPage + 1) + "");
            case MODE_PDATA:
                actualPlayerData = parent.getPlayerSelected();
                // Uses the player's UUID when the stored nickname is empty.
                return String.format(CrazyPerms.I18N.get(pl, "gui.nodes.name"), actualPlayerData.getNickname().isEmpty() ? actualPlayerData.getUuid().toString() : actualPlayerData.getNickname(), (currentPage + 1) + "");
            default:
                return "";
        }
    }

    @Override
    public String getPreviousMenu() {
        // Returns the key of the menu to go back to: rank editing, user editing, or main for an
        // unknown mode.
        switch(actualMode) {
            case MODE_RANK:
                return "rank";
            case MODE_PDATA:
                return "user";
            default:
                return "main";
        }
    }

    @Override
    public void onInvContentClick(final Player pl, InventoryContent content, ClickType click) {
        // Buttons are matched by identity against this menu's own content objects; anything else
        // is checked for a node label.
        if(content == create) {
            parent.getManager().addPlayerPromptEvent(pl, new PlayerPromptEvent() {
                @Override
                public void playerString(String msg) {
                    // A null reply ends the prompt with a failure sound and no change.
                    if(msg == null) {
                        InventoryGUI.playFailedSound(pl);
                        return;
                    }
                    // Input matching Constants.PERM_DENIED is rejected with a message; anything
                    // else becomes a new node valid in all worlds.
                    if(Constants.PERM_DENIED.matcher(msg).find()) {
                        CrazyPerms.I18N.sendMessage(pl, "gui.nodes.create.invalid", msg);
                        InventoryGUI.playFailedSound(pl);
                    } else {
                        InventoryGUI.playSuccessSound(pl);
                        PermissionNode newNode = new PermissionNode(msg);
                        newNode.setAllWorlds(true);
                        // Adds to the rank or player cached during the last render, then opens the
                        // new node in the "perm" menu.
                        switch(actualMode) {
                            case MODE_RANK:
                                actualRank.getPermissions().add(newNode);
                                break;
                            case MODE_PDATA:
                                actualPlayerData.getNodes().add(newNode);
                                break;
                        }
                        parent.setCurrentNode(newNode);
                        parent.setMenu("perm");
                        parent.getManager().updateInventory(pl);
                    }
                }
            });
        } else if(content == previous) {
            if(currentPage > 0) {
                currentPage--;
                parent.getManager().updateInventory(pl);
                InventoryGUI.playButtonSound(pl);
            } else {
                InventoryGUI.playFailedSound(pl);
            }
        } else if(content == next) {
            // Advances only if nodes remain past this page: with 40 nodes, page 0 gives 40 - 36 =
            // 4, which passes, and page 1 gives 40 - 72, which fails.
            if(nodes.size() - (currentPage * perPage + perPage) > 0) {
                currentPage++;
                parent.getManager().updateInventory(pl);
                InventoryGUI.playButtonSound(pl);
            } else {
                InventoryGUI.playFailedSound(pl);
            }
        } else if(content == search) {
            // Right-click clears the filter without prompting; any other click asks for a new
            // filter.
            if(click == ClickType.RIGHT) {
                InventoryGUI.playButtonSound(pl);
                filter = null;
                parent.getManager().updateInventory(pl);
                return;
            }
            parent.getManager().addPlayerPromptEvent(pl, new PlayerPromptEvent() {
                @Override
                public void playerString(String msg) {
                    if(msg == null) {
                        InventoryGUI.playFailedSound(pl);
                        return;
                    }
                    filter = msg;
                    // Goes back to the first page because the filtered list may be shorter than
                    // the old page offset.
                    currentPage = 0;
                    InventoryGUI.playButtonSound(pl);
                    parent.getManager().updateInventory(pl);
                }
            });
        } else if(content.getLbl().startsWith("perm:")) {
            // The text after the first colon is parsed as the node's UUID; a malformed value makes
            // UUID.fromString throw, and the catch below ends the click silently.
            String permUuid = content.getLbl().split(":")[1];
            try {
                UUID uuid = UUID.fromString(permUuid);
                if(uuid != null) {
                    // Searches only the filtered working list, so the clicked node is found there
                    // by UUID.
                    for(PermissionNode node : nodes) {
                        if(node.getUuid().equals(uuid)) {
                            // Right-click deletes the node from the underlying rank or player list
                            // and re-renders; any other click opens it in the "perm" menu.
                            if(click == ClickType.RIGHT) {
                                InventoryGUI.playButtonSound(pl);
                                switch(actualMode) {
                                    case MODE_RANK:
                                        actualRank.getPermissions().remove(node);
                                        break;
                                    case MODE_PDATA:
                                        actualPlayerData.getNodes().remove(node);
                                        break;
                                }
                                parent.getManager().updateInventory(pl);
                            } else {
                                InventoryGUI.playButtonSound(pl);
                                parent.setCurrentNode(node);
                                parent.setMenu("perm");
                                parent.getManager().updateInventory(pl);
                            }
                            return;
                        }
                    }
                }
            } catch(Exception ex) {
                return;
            }
        }
    }

    public int getActualMode() {
        return actualMode;
    }

    /**
     * Only stores the mode; the next getContent or getName call loads the matching rank or player
     * from the parent.
     */
    public void setActualMode(int actualMode) {
        this.actualMode = actualMode;
    }

}
