/*
 * Admin configuration page with four buttons: reload properties, reload ranks, toggle debug and
 * toggle nick highlighting. getContent places the buttons and rewrites the third lore line of both
 * toggle buttons from the current property values on each build, so the displayed state follows
 * CrazyPerms.PROP. onInvContentClick finds the clicked button by reference, runs its action and
 * reports with chat messages and sounds. The toggle branches change the property, save it, then
 * call updateInventory so getContent runs again and shows the new value.
 */
package fr.belronor.crazyperms.inv.admin;

import fr.belronor.crazyinv.InventoryContent;
import fr.belronor.crazyinv.InventoryContentClick;
import fr.belronor.crazyinv.InventoryGUI;
import fr.belronor.crazyinv.InventoryLocation;
import fr.belronor.crazyinv.InventoryMenu;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.exception.PluginException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

import static fr.belronor.crazyperms.CrazyPerms.I18N;

public class AdminSideConfigs extends InventoryMenu<AdminSideGUI> implements InventoryContentClick {

    /**
     * Opener of the parent GUI, captured once so every name and lore line is localized for that
     * player.
     */
    private final Player pl;

    /**
     * Buttons are kept as fields because onInvContentClick tells them apart with ==, not by their
     * string ids.
     */
    private final InventoryContent reloadProperties = new InventoryContent("reloadProps");
    private final InventoryContent reloadRanks = new InventoryContent("reloadRanks");
    private final InventoryContent changeDebug = new InventoryContent("changeDebug");
    private final InventoryContent changeHighlightEnabled = new InventoryContent("changeDebug");

    public AdminSideConfigs(AdminSideGUI parent) {
        super(parent);

        this.pl = parent.getOpener();

        reloadProperties.setMat(Material.REDSTONE_COMPARATOR);
        reloadProperties.setName(I18N.get(pl, "gui.adminside.configs.reloadprop.name"));
        reloadProperties.setFlags(InventoryContent.allFlags);
        reloadProperties.addContentClickEvent(this);

        reloadRanks.setMat(Material.GOLDEN_APPLE);
        reloadRanks.setData((short) 1);
        reloadRanks.setName(I18N.get(pl, "gui.adminside.configs.reloadranks.name"));
        reloadRanks.setFlags(InventoryContent.allFlags);
        reloadRanks.addContentClickEvent(this);

        changeDebug.setMat(Material.OBSERVER);
        changeDebug.setName(I18N.get(pl, "gui.adminside.configs.debug.name"));
        changeDebug.setFlags(InventoryContent.allFlags);
        // Index 2 is a placeholder that getContent overwrites with the live value. Arrays.asList
        // gives a fixed-size list, which allows that set(2, ...) call but not adding or removing
        // lines.
        changeDebug.setLores(Arrays.asList(
                I18N.get(pl, "gui.adminside.configs.debug.desc1"),
                I18N.get(pl, "gui.adminside.configs.debug.desc2"),
                "\ufffdr"
        ));
        changeDebug.addContentClickEvent(this);

        changeHighlightEnabled.setMat(Material.GREEN_SHULKER_BOX);
        changeHighlightEnabled.setName(I18N.get(pl, "gui.adminside.configs.highlightenable.name"));
        changeHighlightEnabled.setFlags(InventoryContent.allFlags);
        changeHighlightEnabled.setLores(Arrays.asList(
                I18N.get(pl, "gui.adminside.configs.highlightenable.desc1"),
                I18N.get(pl, "gui.adminside.configs.highlightenable.desc2"),
                "\ufffdr"
        ));
        changeHighlightEnabled.addContentClickEvent(this);

    }

    @Override
    public Map<InventoryLocation, InventoryContent> getContent() {

        Map<InventoryLocation, InventoryContent> map = new HashMap<>();

        map.put(new InventoryLocation(2, 2), reloadProperties);
        map.put(new InventoryLocation(8, 2), reloadRanks);

        // The comparison ignores case, so "TRUE" or "True" count as enabled and any other text
        // counts as disabled.
        boolean debug = CrazyPerms.PROP.getProperty("debug").equalsIgnoreCase("true");
        // Rewritten on every build, so the lore always matches the property: green for true, red
        // for false.
        changeDebug.getLores().set(2, debug ? "§a" + I18N.get(pl,"value.true") : "§c" + I18N.get(pl,"value.false"));
        map.put(new InventoryLocation(2, 4), changeDebug);


        // Same pattern as debug, read from the "hightlight_nick_enable" key exactly as spelled;
        // the toggle branch writes the same key.
        boolean hightlightEnable = CrazyPerms.PROP.getProperty("hightlight_nick_enable").equalsIgnoreCase("true");
        changeHighlightEnabled.getLores().set(2, hightlightEnable ? "§a" + I18N.get(pl,"value.true") : "§c" + I18N.get(pl,"value.false"));
        map.put(new InventoryLocation(3, 4), changeHighlightEnabled);

        return map;

    }

    @Override
    public String getName() {
        return I18N.get(pl, "gui.adminside.configs.name");
    }

    @Override
    public String getPreviousMenu() {
        // The back button on this page returns to the main admin page.
        return AdminSideGUI.MENU_MAIN;
    }

    @Override
    public void onInvContentClick(Player pl, InventoryContent content, ClickType click) {

        if(content == reloadProperties) {

            I18N.sendMessage(pl, "reloadprop.trying");

            try {

                // A PluginException during reload is reported to the clicking player with the
                // error message and failure sound.
                CrazyPerms.INSTANCE.initProperties();

                I18N.sendMessage(pl, "reloadprop.success");
                InventoryGUI.playSuccessSound(pl);

            } catch (PluginException e) {

                I18N.sendMessage(pl, "reloadprop.error");
                InventoryGUI.playFailedSound(pl);

            }

        } else if(content == reloadRanks) {

            I18N.sendMessage(pl, "reloadranks.trying");

            try {

                // Ranks are loaded before players are updated, so players get the freshly loaded
                // ranks. An SQLException from either call goes to the error branch.
                CrazyPerms.MAN.loadRanks();
                CrazyPerms.MAN.updateAllPlayers();

                I18N.sendMessage(pl, "reloadranks.success");
                InventoryGUI.playSuccessSound(pl);

            } catch (SQLException e) {

                I18N.sendMessage(pl, "reloadranks.error");
                InventoryGUI.playFailedSound(pl);

            }

        } else if(content == changeDebug) {

            // Flips the value: "true" in any case becomes "false", and anything else becomes
            // "true".
            CrazyPerms.PROP.setProperty("debug", CrazyPerms.PROP.getProperty("debug").equalsIgnoreCase("true") ? "false" : "true");
            // The static DEBUG flag is set again from the property, so code reading it sees the
            // new value without a reload.
            CrazyPerms.DEBUG = CrazyPerms.PROP.getProperty("debug").equalsIgnoreCase("true");
            // The toggle has already taken effect in memory. A failed save plays the failure
            // sound instead.
            try {
                CrazyPerms.INSTANCE.saveProperties();
                InventoryGUI.playStartingOpSound(pl);
            } catch (IOException ignore) { InventoryGUI.playFailedSound(pl); }
            // Redraws the page so getContent shows the new debug value.
            parent.getManager().updateInventory(pl);

        } else if(content == changeHighlightEnabled) {

            // Same flip as debug, for the highlight key. Only the property is changed here.
            CrazyPerms.PROP.setProperty("hightlight_nick_enable", CrazyPerms.PROP.getProperty("hightlight_nick_enable").equalsIgnoreCase("true") ? "false" : "true");
            try {
                CrazyPerms.INSTANCE.saveProperties();
                InventoryGUI.playStartingOpSound(pl);
            } catch (IOException ignore) { InventoryGUI.playFailedSound(pl); }
            // Redraws the page so the highlight lore shows the new value.
            parent.getManager().updateInventory(pl);

        }

    }

}
