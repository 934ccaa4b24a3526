/*
 * Main menu of the player-side window: it places the player-data item at (5,3) and a language
 * selector at (2,3). Clicking the selector lists the available languages in chat, then registers a
 * prompt with the manager. The player's next string reply is looked up as a language and, if one
 * is found, stored as that player's language. getContent runs again on every call, so the
 * selector's lore always reflects the language currently stored.
 */
package fr.belronor.crazyperms.inv.playerside;

import fr.belronor.crazyapi.i18n.Language;
import fr.belronor.crazyinv.InventoryContent;
import fr.belronor.crazyinv.InventoryContentClick;
import fr.belronor.crazyinv.InventoryGUI;
import fr.belronor.crazyinv.InventoryLocation;
import fr.belronor.crazyinv.InventoryMenu;
import fr.belronor.crazyinv.PlayerPromptEvent;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.inv.InvUtils;
import fr.belronor.crazyperms.playerdata.PlayerData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class PlayerSideMainMenu extends InventoryMenu<PlayerSideGUI> implements InventoryContentClick {

    /**
     * Created once per menu and reused by getContent; its label "selectLang" is what
     * onInvContentClick compares to recognise clicks on this item.
     */
    private final InventoryContent selectLang = new InventoryContent("selectLang");
    private final PlayerData pdata;

    public PlayerSideMainMenu(PlayerSideGUI parent) {
        super(parent);
        this.pdata = parent.getPdata();
        selectLang.setName("§a" + String.format(CrazyPerms.I18N.get(pdata.getUuid(), "gui.playerside.selectlang")));
        selectLang.setMat(Material.SIGN);
        selectLang.setFlags(InventoryContent.allFlags);
        // The lore starts with one placeholder entry so that getContent can overwrite index 0 with
        // the current language; set(0, ...) on an empty list would throw.
        selectLang.setLores(Arrays.asList(""));
        selectLang.addContentClickEvent(this);
    }

    @Override
    public Map<InventoryLocation, InventoryContent> getContent() {
        Map<InventoryLocation, InventoryContent> map = new HashMap<>();

        // Rebuilt on each call from the shared player data and the window's opener, so changes to
        // the data show on the next render.
        InventoryContent pdataContent = InvUtils.getContentForPlayer(pdata, parent.getOpener());
        map.put(new InventoryLocation(5, 3), pdataContent);

        String playerLanguage = CrazyPerms.I18N.getPlayerLanguage(pdata.getUuid());
        Language language = CrazyPerms.I18N.getLanguage(playerLanguage);
        // When getLanguage finds no language for the stored name it returns null, and the lore
        // falls back to the "Default" text instead.
        selectLang.getLores().set(0, "§r" + (language != null ? language.getVisualName() : "§7Default"));
        map.put(new InventoryLocation(2, 3), selectLang);

        return map;
    }

    @Override
    public String getName() {
        // The title shows the nickname, or the UUID string when the nickname is empty.
        return String.format(CrazyPerms.I18N.get(pdata.getUuid(), "gui.playerside.name"), pdata.getNickname().isEmpty() ? pdata.getUuid().toString() : pdata.getNickname());
    }

    @Override
    public String getPreviousMenu() {
        return null;
    }

    @Override
    public void onInvContentClick(Player pl, InventoryContent content, ClickType clickType) {
        if(content.getLbl().equals(selectLang.getLbl())){
            Map<String, String> langsAvaiblable = CrazyPerms.I18N.getAvailableLanguages();
            pl.sendMessage("§7" + CrazyPerms.I18N.get(pdata.getUuid(), "gui.playerside.avaibleslangs"));
            // i counts the listed entries so an empty map is detected after the loop: the player
            // then gets the no-languages message and the failed sound, and no prompt is
            // registered.
            int i = 0;
            for(Map.Entry<String, String> lang : langsAvaiblable.entrySet()){
                pl.sendMessage("§7" + lang.getKey() + " §f-§r " + lang.getValue());
                i++;
            }
            if(i == 0){
                pl.sendMessage("§f" + CrazyPerms.I18N.get(pdata.getUuid(), "gui.playerside.nolangs"));
                InventoryGUI.playFailedSound(pl);
                return;
            }
            parent.getManager().addPlayerPromptEvent(pl, new PlayerPromptEvent() {
                @Override
                public void playerString(String msg) {
                    // A null reply only plays the failed sound; an unknown name echoes the typed
                    // text in the error message.
                    if(msg == null){
                        InventoryGUI.playFailedSound(pl);
                        return;
                    }
                    Language lang = CrazyPerms.I18N.getLanguage(msg);
                    if(lang == null){
                        pl.sendMessage("§f" + String.format(CrazyPerms.I18N.get(pdata.getUuid(), "gui.playerside.unknowlang"), msg));
                        InventoryGUI.playFailedSound(pl);
                        return;
                    }
                    // Stores the name reported by the Language object rather than the raw reply
                    // text.
                    CrazyPerms.I18N.setPlayerLanguage(pdata.getUuid(), lang.getLanguageName());
                    InventoryGUI.playSuccessSound(pl);
                }
            });
            return;
        }
    }
}
