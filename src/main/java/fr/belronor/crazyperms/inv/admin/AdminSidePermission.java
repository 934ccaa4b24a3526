/*
 * Editing page for the permission node stored in the parent GUI. It shows the node's item, toggles
 * all-worlds mode, cycles the node type and, when the node is not all-worlds, lists its effective
 * worlds, which left and right clicks add or remove through a chat prompt. getContent and getName
 * read the node from the parent each time, so the page edits whichever node was last selected.
 * Click handlers change the PermissionNode object in place and redraw; nothing in this file saves
 * those changes.
 */
package fr.belronor.crazyperms.inv.admin;

import fr.belronor.crazyinv.InventoryContent;
import fr.belronor.crazyinv.InventoryContentClick;
import fr.belronor.crazyinv.InventoryGUI;
import fr.belronor.crazyinv.InventoryLocation;
import fr.belronor.crazyinv.InventoryMenu;
import fr.belronor.crazyinv.PlayerPromptEvent;
import fr.belronor.crazyperms.inv.InvUtils;
import fr.belronor.crazyperms.rank.RankBase;
import fr.belronor.crazyperms.rank.permissions.PermissionNode;
import fr.belronor.crazyperms.rank.permissions.PermissionNodeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

import static fr.belronor.crazyperms.CrazyPerms.I18N;

public class AdminSidePermission extends InventoryMenu<AdminSideGUI> implements InventoryContentClick {

    private final InventoryContent switchAllWorldsMode = new InventoryContent("switchAllWorldsMode");
    private final InventoryContent type = new InventoryContent("type");
    private final InventoryContent worlds = new InventoryContent("worlds");

    private final Player pl;

    /**
     * Copies of the parent's selection, refreshed at the start of each getContent call.
     */
    private RankBase selectedRank = null;
    private PermissionNode currentNode = null;

    public AdminSidePermission(AdminSideGUI parent) {
        super(parent);

        this.pl = parent.getOpener();

        this.switchAllWorldsMode.setName(I18N.get(pl, "gui.node.allworlds.name"));
        this.switchAllWorldsMode.setMat(Material.REDSTONE_TORCH_ON);
        this.switchAllWorldsMode.setFlags(InventoryContent.allFlags);
        this.switchAllWorldsMode.addContentClickEvent(this);
        // One placeholder line, overwritten at index 0 in getContent with the current all-worlds
        // value.
        this.switchAllWorldsMode.setLores(Arrays.asList(""));

        this.type.setName(I18N.get(pl, "gui.node.type.name"));
        this.type.setMat(Material.STAINED_GLASS);
        this.type.setFlags(InventoryContent.allFlags);
        this.type.addContentClickEvent(this);
        this.type.setLores(Arrays.asList(""));

        this.worlds.setName(I18N.get(pl, "gui.node.worlds.name"));
        this.worlds.setMat(Material.EMPTY_MAP);
        this.worlds.setFlags(InventoryContent.allFlags);
        this.worlds.addContentClickEvent(this);

    }

    @Override
    public Map<InventoryLocation, InventoryContent> getContent() {

        // Read again on each render so a new selection in the parent shows up. currentNode must
        // not be null, because its methods are called below without a check.
        selectedRank = parent.getActualRank();
        currentNode = parent.getCurrentNode();

        Map<InventoryLocation, InventoryContent> map = new HashMap<>();

        InventoryContent permContent = InvUtils.getContentForPermission(currentNode, pl);
        map.put(new InventoryLocation(5, 2), permContent);

        // The "gui.current" text has one %s, filled here with a green true or a red false.
        this.switchAllWorldsMode.getLores().set(0, String.format(I18N.get(pl, "gui.current"),
                currentNode.isAllWorlds() ? "§a" + I18N.get(pl, "value.true") : "§c" + I18N.get(pl, "value.false")
        ));
        map.put(new InventoryLocation(8, 4), this.switchAllWorldsMode);

        // The translation key comes from the enum constant name in lower case: a type named FOO
        // reads "gui.rank.node.type.foo".
        type.getLores().set(0, String.format(I18N.get(pl, "gui.current"),
                I18N.get(pl, "gui.rank.node.type." + currentNode.getNodeType().name().toLowerCase())
        ));
        map.put(new InventoryLocation(2, 4), type);

        // The worlds button is only placed when the node is not all-worlds, so its click branch
        // can only run in that mode.
        if(!currentNode.isAllWorlds()) {
            List<String> lores = new ArrayList<>();

            // An empty list shows one "no world" line. Otherwise each world gets one white line,
            // so worlds "a" and "b" give " - a" and " - b".
            if(!currentNode.getEffectivesWorlds().isEmpty()) {
                for(String world : currentNode.getEffectivesWorlds()) {
                    lores.add("§f - " + world);
                }
            } else {
                lores.add(I18N.get(pl, "gui.node.worlds.noworld"));
            }

            // The lore is cleared and refilled on each render, so removed worlds disappear from
            // the button.
            worlds.getLores().clear();
            worlds.getLores().addAll(lores);

            map.put(new InventoryLocation(8, 5), worlds);
        }

        return map;

    }

    @Override
    public String getName() {
        // Reads the node from the parent itself instead of relying on the copy set in getContent.
        currentNode = parent.getCurrentNode();
        return String.format(I18N.get(pl, "gui.node.name"), currentNode.getPermissionString());
    }

    @Override
    public String getPreviousMenu() {
        // Back returns to the permission list page.
        return AdminSideGUI.MENU_PERMS;
    }

    @Override
    public void onInvContentClick(Player pl, InventoryContent content, ClickType click) {

        if(content == switchAllWorldsMode) {

            // Flips all-worlds mode. The redraw then shows or hides the worlds button.
            currentNode.setAllWorlds(!currentNode.isAllWorlds());
            InventoryGUI.playSuccessSound(pl);
            parent.getManager().updateInventory(pl);

        } else if(content == type) {

            // The node type is replaced by the one PermissionNodeType.after returns for the
            // current type, so repeated clicks step through the types.
            currentNode.setNodeType(PermissionNodeType.after(currentNode.getNodeType()));
            InventoryGUI.playSuccessSound(pl);
            parent.getManager().updateInventory(pl);

        } else if(content == worlds) {

            // Left click adds a world and right click removes one; other click types do nothing.
            if(click == ClickType.LEFT) {
                I18N.sendMessage(pl, "gui.node.worlds.add");
                // The callback reads the currentNode field when the reply arrives, not when the
                // prompt is created, so it edits whatever node the page holds at that time.
                parent.getManager().addPlayerPromptEvent(pl, new PlayerPromptEvent() {
                    @Override
                    public void playerString(String msg) {
                        // A null reply gets the failure sound and changes nothing.
                        if(msg == null) {
                            InventoryGUI.playFailedSound(pl);
                            return;
                        }
                        // Duplicates are rejected with the failure sound, so each world name
                        // appears at most once.
                        if(!currentNode.getEffectivesWorlds().contains(msg)) {
                            currentNode.getEffectivesWorlds().add(msg);
                            InventoryGUI.playSuccessSound(pl);
                            parent.getManager().updateInventory(pl);
                        } else {
                            InventoryGUI.playFailedSound(pl);
                        }
                    }
                });
            } else if(click == ClickType.RIGHT) {
                I18N.sendMessage(pl, "gui.node.worlds.remove");
                parent.getManager().addPlayerPromptEvent(pl, new PlayerPromptEvent() {
                    @Override
                    public void playerString(String msg) {
                        if(msg == null) {
                            InventoryGUI.playFailedSound(pl);
                            return;
                        }
                        // Removing a world the node does not list gets the failure sound and
                        // changes nothing.
                        if(currentNode.getEffectivesWorlds().contains(msg)) {
                            currentNode.getEffectivesWorlds().remove(msg);
                            InventoryGUI.playSuccessSound(pl);
                            parent.getManager().updateInventory(pl);
                        } else {
                            InventoryGUI.playFailedSound(pl);
                        }
                    }
                });
            }

        }

    }

}
