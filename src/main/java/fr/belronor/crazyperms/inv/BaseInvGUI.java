/*
 * Drives a chest-inventory admin screen for ranks and players, where one instance keeps the
 * viewer's navigation state: the current menu, the rank or player being edited and the page of the
 * player list. getName builds the title and getContent maps grid positions to items, both from
 * that state. Clicks reach onInvContentClick, which branches first on the menu and then on the
 * clicked item. Fixed buttons are matched by identity, while generated rank and player items are
 * matched by label prefix. Edits that need typed text register a PlayerPromptEvent whose callback
 * changes the rank or player, saves the config and redraws, and setSection is where the menu is
 * switched.
 */
package fr.belronor.crazyperms.inv;

import static fr.belronor.crazyinv.InventoryContent.allFlags;
import static fr.belronor.crazyinv.InventoryContent.shiningItemEnch;

import com.google.common.collect.Lists;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.belronor.crazyinv.InventoryContent;
import fr.belronor.crazyinv.InventoryContentClick;
import fr.belronor.crazyinv.InventoryContentModifier;
import fr.belronor.crazyinv.InventoryGUI;
import fr.belronor.crazyinv.InventoryLocation;
import fr.belronor.crazyinv.InventoryManager;
import fr.belronor.crazyinv.InventoryMenu;
import fr.belronor.crazyinv.PlayerPromptEvent;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.permissions.PermissionNode;
import fr.belronor.crazyperms.players.PlayerData;
import fr.belronor.crazyperms.players.PlayerManager;
import fr.belronor.crazyperms.ranks.HonorificRank;
import fr.belronor.crazyperms.ranks.MainRank;
import fr.belronor.crazyperms.ranks.Rank;
import fr.belronor.crazyperms.ranks.RankComparatorByPower;
import fr.belronor.crazyperms.ranks.RankComparatorByPowerInvert;
import fr.belronor.crazyperms.ranks.RankManager;
import fr.belronor.crazyperms.utils.Utils;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.v1_10_R1.NBTTagCompound;
import net.minecraft.server.v1_10_R1.NBTTagList;
import net.minecraft.server.v1_10_R1.NBTTagString;

import org.apache.commons.io.IOUtils;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_10_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

/**
 * The instance registers itself as click listener on the fixed buttons, so their clicks all arrive
 * in onInvContentClick and share this instance's state. Those buttons are compared there with ==,
 * which relies on each button being a single field object reused by every render.
 */
public class BaseInvGUI extends InventoryGUI implements InventoryContentClick {
	
	/**
	 * Caps the permission lines in a rank item's lore: getContentForRank lists indices 0 to 6, so
	 * up to seven nodes appear before a summary line.
	 */
	public static final int maxPermsPerRank = 6;
	
	/**
	 * Materials shared by the rank items and the type buttons, so a rank's icon matches the button
	 * for its type.
	 */
	public static final Material mainMaterial = Material.DIAMOND_PICKAXE;
	public static final Material honoMaterial = Material.SPECTRAL_ARROW;
	public static final Material permMaterial = Material.PAPER;
	public static final Material inheritMaterial = Material.REDSTONE;
	
	public static final String actualValue = "§fActuel : ";
	
	/**
	 * Players per page of the user list: four rows of nine from row 2 on, since row 1 holds the
	 * search and paging buttons.
	 */
	public static final int playersPerPage = 36;
	
    /**
     * Fixed buttons are built once and reused by every render; clicks on them are matched by
     * object identity, and none of their labels starts with the prefixes the label-based branches
     * look for.
     */
    private final InventoryContent back = new InventoryContent("back");
    
    private final InventoryContent ranks = new InventoryContent("ranks");
    private final InventoryContent users = new InventoryContent("users");
    private final InventoryContent reload = new InventoryContent("reload");
    
    private final InventoryContent mainRank = new InventoryContent("mainRank");
    private final InventoryContent honoRank = new InventoryContent("honoRank");

    private final InventoryContent createRank = new InventoryContent("createRank");
    private final InventoryContent listRanks = new InventoryContent("listRanks");
    private final InventoryContent removeRank = new InventoryContent("removeRank");

    private final InventoryContent renameVisualNameRank = new InventoryContent("visualNameRank");
    private final InventoryContent renameVisualChatRank = new InventoryContent("visualChatRank");
    private final InventoryContent renameVisualTablistRank = new InventoryContent("visualTablistRank");
    private final InventoryContent changeFormatRank = new InventoryContent("formatRank");
    private final InventoryContent changeTablistFormatRank = new InventoryContent("tablistFormatRank");
    private final InventoryContent changePowerRank = new InventoryContent("powerRank");
    private final InventoryContent changeDefaultRank = new InventoryContent("defaultRank");
    private final InventoryContent changeHonotimeRank = new InventoryContent("honotimeRank");
    
    private final InventoryContent permsList = new InventoryContent("permsList");
    private final InventoryContent inheritsList = new InventoryContent("inheritsList");
    
    private final InventoryContent userListSearch = new InventoryContent("listSearchUser");
    private final InventoryContent userListNext = new InventoryContent("listNext");
    private final InventoryContent userListBefore = new InventoryContent("listBefore");
    
    private final InventoryContent userSetMain = new InventoryContent("userSetMain");
    private final InventoryContent userSetHonotime = new InventoryContent("userSetHonotime");
    private final InventoryContent userPromote = new InventoryContent("userPromote");
    private final InventoryContent userDemote = new InventoryContent("userDemote");
    private final InventoryContent userChangeSubranks = new InventoryContent("userSubRanks");
    
    /**
     * Filler pane for the separator rows of the sub-rank menu, and the only fixed item given no
     * click listener.
     */
    private final InventoryContent emptySpaceGlass = new InventoryContent("emptyGlassSpace");
    
    private final CrazyPerms plugin;
    
    private final PlayerManager playerManager;
    private final RankManager rankManager;
    
    /**
     * Current screen; starts on the main menu and is changed by setSection, which also redraws.
     */
    private CrazyPermsMenu menu = CrazyPermsMenu.MAIN_MENU;
    /**
     * Rank being edited; it is kept only while an options menu is shown, because setSection clears
     * it for any other menu. Prompt callbacks read this field when the reply arrives, not when the
     * button was clicked.
     */
    private Rank selectedRankForRankList = null;
    /**
     * Player being edited in the user option and sub-rank menus; set by a list click or a search
     * reply and never cleared by setSection, so it survives going back to the list.
     */
    private PlayerData selectedPlayerData = null;
    /**
     * Zero-based page of the user list; the title shows it plus one.
     */
    private int userMenuPage = 0;
    private String currentPermission = null;
    
    public BaseInvGUI(InventoryManager manager, CrazyPerms plugin) {
        super(InventoryGUI.InventorySize.LARGE, manager);
        this.plugin = plugin;
        this.playerManager = plugin.playerManager;
        this.rankManager = plugin.rankManager;

        emptySpaceGlass.setMat(Material.STAINED_GLASS_PANE);
        emptySpaceGlass.setName(" ");
        emptySpaceGlass.setFlags(allFlags);

        back.setMat(Material.ARROW);
        back.setName("§7Retour");
        back.setFlags(allFlags);
        back.addContentClickEvent(this);

        ranks.setMat(Material.GOLDEN_APPLE);
        ranks.setName("§eGrades");
        ranks.setFlags(allFlags);
        ranks.setLores(Arrays.asList("§6Configurer les grades"));
        ranks.addContentClickEvent(this);

        mainRank.setMat(mainMaterial);
        mainRank.setName("§aGrades principaux");
        mainRank.setFlags(allFlags);
        mainRank.setLores(Arrays.asList("§2Configurer les grades principaux"));
        mainRank.addContentClickEvent(this);
        
        changeFormatRank.setMat(Material.ITEM_FRAME);
        changeFormatRank.setName("§aChanger le format du chat");
        changeFormatRank.setFlags(allFlags);
        changeFormatRank.setLores(Arrays.asList(
			actualValue,
			"§fLe format du chat sert à afficher chaque",
			"§fmessage des joueurs.",
			"§fDans cette option, le nom visuel du chat",
			"§fdu grade du joueur sera utilisé."
		));
        changeFormatRank.addContentClickEvent(this);
        
        changeTablistFormatRank.setMat(Material.ITEM_FRAME);
        changeTablistFormatRank.setName("§aChanger le format de la Tablist");
        changeTablistFormatRank.setFlags(allFlags);
        changeTablistFormatRank.setLores(Arrays.asList(
			actualValue,
			"§fLe format de la Tablist sert à afficher",
			"§fchaque message des joueurs.",
			"§fDans cette option, le nom visuel de la",
			"§ftablist du grade du joueur sera utilisé."
		));
        changeTablistFormatRank.addContentClickEvent(this);
        
        honoRank.setMat(honoMaterial);
        honoRank.setName("§dGrades honorifiques");
        honoRank.setFlags(allFlags);
        honoRank.setLores(Arrays.asList("§5Configurer les grades honorifiques"));
        honoRank.addContentClickEvent(this);
        
        changeHonotimeRank.setMat(Material.WATCH);
        changeHonotimeRank.setName("§dChanger le temps d'obtention du grade");
        changeHonotimeRank.setFlags(allFlags);
        changeHonotimeRank.setLores(Arrays.asList(
			actualValue,
			"§fLe temps d'obtention du grade",
			"§fest affiché en secondes.",
			"§fNe représente pas le temps",
			"§ftotal, qui est une accumulation",
			"§fde tous les temps d'obtention des",
			"§fdes grade le précédant en puissance"
		));
        changeHonotimeRank.addContentClickEvent(this);
        
        createRank.setMat(Material.WORKBENCH);
        createRank.setName("§fCréer un grade");
        createRank.setLores(Arrays.asList(new String[0]));
        createRank.setFlags(allFlags);
        createRank.addContentClickEvent(this);
        
        listRanks.setMat(Material.SIGN);
        listRanks.setName("§fListe des grades");
        listRanks.setLores(Arrays.asList(new String[0]));
        listRanks.setFlags(allFlags);
        listRanks.addContentClickEvent(this);
        
        removeRank.setMat(Material.CACTUS);
        removeRank.setName("§2Supprimer le rang");
        removeRank.setLores(Arrays.asList("§aIrreversible"));
        removeRank.setFlags(allFlags);
        removeRank.addContentClickEvent(this);
        
        renameVisualNameRank.setMat(Material.NAME_TAG);
        renameVisualNameRank.setName("§6Changer le nom visuel");
        renameVisualNameRank.setLores(Arrays.asList(
			actualValue,
			"§fLe nom visuel est juste utilisé",
			"§fpour cette interface de configuration",
			"§fou pour les promotes"
		));
        renameVisualNameRank.setFlags(allFlags);
        renameVisualNameRank.addContentClickEvent(this);
        
        renameVisualChatRank.setMat(Material.NAME_TAG);
        renameVisualChatRank.setName("§6Changer le nom visuel dans le chat");
        renameVisualChatRank.setLores(Arrays.asList(
			actualValue,
			"§fLe nom visuel est utilisé",
			"§fdans le format du chat"
		));
        renameVisualChatRank.setFlags(allFlags);
        renameVisualChatRank.addContentClickEvent(this);
        
        renameVisualTablistRank.setMat(Material.NAME_TAG);
        renameVisualTablistRank.setName("§6Changer le nom visuel dans la Tablist");
        renameVisualTablistRank.setLores(Arrays.asList(
			actualValue,
			"§fLe nom visuel est utilisé",
			"§fdans le format de la Tablist"
		));
        renameVisualTablistRank.setFlags(allFlags);
        renameVisualTablistRank.addContentClickEvent(this);
        
        changePowerRank.setMat(Material.REDSTONE_COMPARATOR);
        changePowerRank.setName("§9Changer la puissance");
        changePowerRank.setLores(Arrays.asList(
			actualValue,
			"§fLa puissance est utilisé pour",
			"§fles promote ou l'ordre d'affichage",
			"§fdans la liste de cette interface"
		));
        changePowerRank.setFlags(allFlags);
        changePowerRank.addContentClickEvent(this);
        
        changeDefaultRank.setMat(Material.LEVER);
        changeDefaultRank.setName("§9Définir au rang par défaut");
        changeDefaultRank.setLores(Arrays.asList(
			actualValue,
			"§fLe rang par défaut",
			"§fva être automatiquement donné",
			"§fà un nouveau joueur sur le serveur",
			"§fPS: Il ne peut y en avoir qu'un par",
			"§f    type de grade"
		));
        changeDefaultRank.setFlags(allFlags);
        changeDefaultRank.addContentClickEvent(this);
        
        permsList.setMat(Material.BOOK);
        permsList.setName("§cListe complète des permissions");
        permsList.setLores(Arrays.asList("§fVoir la liste des permissions"));
        permsList.setFlags(allFlags);
        permsList.addContentClickEvent(this);
        
        inheritsList.setMat(Material.PAPER);
        inheritsList.setName("§cListe complète des héritages");
        inheritsList.setLores(Arrays.asList("§fVoir la liste des héritages"));
        inheritsList.setFlags(allFlags);
        inheritsList.addContentClickEvent(this);
        
        users.setMat(Material.SKULL_ITEM);
        // Same data value as the player items from getContentForPlayer, so the users button looks
        // like them.
        users.setData((short) 3);
        users.setName("§bUtilisateurs");
        users.setFlags(allFlags);
        users.setLores(Arrays.asList("§9Configurer les utilisateurs"));
        users.addContentClickEvent(this);
        
        userListNext.setMat(Material.ARROW);
        userListNext.setName("§7Page suivante");
        userListNext.setFlags(allFlags);
        userListNext.setLores(Arrays.asList(new String[0]));
        userListNext.addContentClickEvent(this);

        userListBefore.setMat(Material.ARROW);
        userListBefore.setName("§7Page précedente");
        userListBefore.setFlags(allFlags);
        userListBefore.setLores(Arrays.asList(new String[0]));
        userListBefore.addContentClickEvent(this);
        
        userListSearch.setMat(Material.NAME_TAG);
        userListSearch.setName("§7Recherche manuel");
        userListSearch.setFlags(allFlags);
        userListSearch.setLores(Arrays.asList(
			"§fPermet de rechercher un utilisateur existant",
			"§fvia son pseudo (le dernier aperçu sur le serveur)",
			"§fOu bien l'UUID d'un joueur inconnu du serveur."
		));
        userListSearch.addContentClickEvent(this);
        
        userSetMain.setMat(mainMaterial);
        userSetMain.setName("§aDéfinir le grade principal");
        userSetMain.setFlags(allFlags);
        userSetMain.setLores(Arrays.asList(actualValue));
        userSetMain.addContentClickEvent(this);
        
        userSetHonotime.setMat(Material.WATCH);
        userSetHonotime.setName("§dDéfinir le temps total passé sur le serveur");
        userSetHonotime.setFlags(allFlags);
        userSetHonotime.setLores(Arrays.asList(actualValue));
        userSetHonotime.addContentClickEvent(this);
        
        userPromote.setMat(Material.DIAMOND);
        userPromote.setName("§aPromote le joueur");
        userPromote.setFlags(allFlags);
        userPromote.setLores(Arrays.asList(actualValue));
        userPromote.addContentClickEvent(this);
        
        userDemote.setMat(Material.COAL);
        userDemote.setName("§cDemote le joueur");
        userDemote.setFlags(allFlags);
        userDemote.setLores(Arrays.asList(actualValue));
        userDemote.addContentClickEvent(this);
        
        userChangeSubranks.setMat(Material.GLASS);
        userChangeSubranks.setName("§7Grade supplémentaires");
        userChangeSubranks.setFlags(allFlags);
        userChangeSubranks.setLores(Arrays.asList(
			"§fLes joueurs peuvent avoir des grades",
			"§fsecondaire/caché et ne serons donc",
			"§fpas visible aux joueurs qui n'ont pas",
			"§faccès au /cp user <user> infos ou à",
			"§fcet inventaire."
		));
        userChangeSubranks.addContentClickEvent(this);
        
        reload.setMat(Material.BARRIER);
        reload.setName("§cReload");
        reload.setFlags(allFlags);
        // Only the reload button gets the shining enchantment list, which sets it apart from the
        // other buttons.
        reload.setEnchsLvls(shiningItemEnch);
        reload.setLores(Arrays.asList(
    		"§4Reload :",
    		"§4 - ranks.yml",
    		"§4 - users.yml",
    		"§4 - config.yml"
		));
        reload.addContentClickEvent(this);
    }
    
    /**
     * Uses the menu's visual name as a format pattern and fills its placeholders from the selected
     * rank, the selected player or the list size and page. Every result is wrapped in §r so
     * formatting codes do not carry into or out of the title.
     */
    @Override
    public String getName() {
        if(this.menu == CrazyPermsMenu.RANK_MAIN_OPTIONS || this.menu == CrazyPermsMenu.RANK_HONO_OPTIONS) {
        	// With no selected rank the placeholder is just §r, so the pattern still formats.
        	return "§r" + String.format(this.menu.getVisualName(), (this.selectedRankForRankList != null ? this.selectedRankForRankList.getColoredVisualName() + "§r" : "§r")) + "§r";
        } else if((this.menu == CrazyPermsMenu.USER_OPTION || this.menu == CrazyPermsMenu.USER_SUB_RANKS)) {
        	return "§r" + String.format(menu.getVisualName(), (this.selectedPlayerData != null ? this.selectedPlayerData.getPlayerRepresentation() : "") + "") + "§r";
        } else if(this.menu == CrazyPermsMenu.USER_MENU) {
        	// Two values are passed: the number of known players and the one-based page, e.g. 80
        	// players on page index 1 gives '80' and '2'.
        	return "§r" + String.format(menu.getVisualName(), playerManager.getPlayerDatas().size() + "", (this.userMenuPage + 1) + "") + "§r";
        }
        return "§r" + this.menu.getVisualName() + "§r";
    }
    
    @Override
    public Map<InventoryLocation, InventoryContent> getContent() {
        Map<InventoryLocation, InventoryContent> content = new HashMap<InventoryLocation, InventoryContent>();
        switch(this.menu) {
        case MAIN_MENU:
            content.put(new InventoryLocation(3, 2), ranks);
            content.put(new InventoryLocation(7, 2), users);
            
            content.put(new InventoryLocation(5,  5), reload);
            break;
        case RANK_MAIN_LIST_MENU:
        	List<MainRank> mainRanks = rankManager.getMainRanks();
        	mainRanks.sort(new RankComparatorByPower());
        	// Rank items fill rows left to right from column 1 and wrap after nine: the tenth
        	// rank, index 9, resets cxm to 0 and moves cym to 1, landing at column 1 row 2.
        	int cxm = 0;
        	int cym = 0;
        	for(MainRank mr : mainRanks) {
        		InventoryContent contentMainRank = getContentForRank(mr, plugin, rankManager);
        		// The 'rankInList;' label carries the rank name to the click handler, which splits
        		// on ';' and looks the rank up again.
        		contentMainRank.setLbl("rankInList;" + mr.getName());
        		contentMainRank.addContentClickEvent(this);
        		content.put(new InventoryLocation(cxm + 1, cym + 1), contentMainRank);
        		
        		cxm++;
        		if(cxm > 8) {
        			cxm = 0;
        			cym++;
        			// The row index stops at 5 (row 6), so ranks past that row reuse row 6
        			// positions.
        			if(cym > 5) cym = 5;
        		}
        	}
            break;
        case RANK_HONO_LIST_MENU:
        	List<HonorificRank> honoRanks = rankManager.getHonorificRanks();
        	honoRanks.sort(new RankComparatorByPower());
        	int cxh = 0;
        	int cyh = 0;
        	for(HonorificRank hr : honoRanks) {
        		InventoryContent contentHonoRank = getContentForRank(hr, plugin, rankManager);
        		contentHonoRank.setLbl("rankInList;" + hr.getName());
        		contentHonoRank.addContentClickEvent(this);
        		content.put(new InventoryLocation(cxh + 1, cyh + 1), contentHonoRank);
        		
        		cxh++;
        		if(cxh > 8) {
        			cxh = 0;
        			cyh++;
        			// The honorific grid stops one row earlier, at row 5, and later honorific
        			// ranks reuse row 5 positions.
        			if(cyh > 4) cyh = 4;
        		}
        	}
        	break;
        // Both rank type menus show the same create and list buttons; onInvContentClick tells them
        // apart by the current menu, not by the button.
        case RANK_MAIN_MENU:
            content.put(new InventoryLocation(3, 2), createRank);
            content.put(new InventoryLocation(4, 2), listRanks);
            break;
        case RANK_HONO_MENU:
            content.put(new InventoryLocation(3, 2), createRank);
            content.put(new InventoryLocation(4, 2), listRanks);
            break;
        case RANK_MAIN_OPTIONS:
        	// Draws nothing but back unless the selected rank is a main rank, so a missing or
        	// mismatched selection gives an almost empty screen.
        	if(this.selectedRankForRankList != null && this.selectedRankForRankList instanceof MainRank) {
        		MainRank mr = (MainRank) this.selectedRankForRankList;
        		
        		// Main item
        		InventoryContent mainRank = getContentForRank(this.selectedRankForRankList, plugin, rankManager);
                // This display copy is labelled with the bare rank name, which no click branch
                // matches.
                mainRank.setMat(mainMaterial);
                mainRank.setLbl(this.selectedRankForRankList.getName());
                content.put(new InventoryLocation(5, 2), mainRank);
                
                // Visual name
                renameVisualNameRank.getLores().set(0, actualValue + "§r" + this.selectedRankForRankList.getVisualName());
                content.put(new InventoryLocation(2, 4), renameVisualNameRank);
                
                // Visual name chat
                renameVisualChatRank.getLores().set(0, actualValue + "§r" + this.selectedRankForRankList.getVisualChat());
                content.put(new InventoryLocation(3, 4), renameVisualChatRank);
                
                // Visual name tab
                renameVisualTablistRank.getLores().set(0, actualValue + "§r" + this.selectedRankForRankList.getVisualTabList());
                content.put(new InventoryLocation(4, 4), renameVisualTablistRank);
                
                // Each line-0 rewrite puts the prefix, a §r reset and the rank's current value,
                // e.g. power 5 gives '§fActuel : §r5'.
                changePowerRank.getLores().set(0, actualValue + "§r" + this.selectedRankForRankList.getPower());
                content.put(new InventoryLocation(2, 5), changePowerRank);
                
                changeDefaultRank.getLores().set(0, actualValue + "§r" + (this.selectedRankForRankList.isDefaultRank() ? "§aOui" : "§cNon"));
                content.put(new InventoryLocation(3, 5), changeDefaultRank);
                
                changeFormatRank.getLores().set(0, actualValue + "§r" + mr.getFormat());
                content.put(new InventoryLocation(7, 4), changeFormatRank);
                
                changeTablistFormatRank.getLores().set(0, actualValue + "§r" + mr.getTabListFormat());
                content.put(new InventoryLocation(8, 4), changeTablistFormatRank);
                
                // Remove
                if(rankManager.getMainRanks().size() > 1) {
                	// The remove button appears only while more than one main rank exists, the
                	// same count the click handler checks before removing.
                	content.put(new InventoryLocation(8, 2), removeRank);
                }
        	}
            break;
        case RANK_HONO_OPTIONS:
        	if(this.selectedRankForRankList != null && this.selectedRankForRankList instanceof HonorificRank) {
        		HonorificRank hr = (HonorificRank) this.selectedRankForRankList;
        		
        		// Main item
        		InventoryContent honoRank = getContentForRank(this.selectedRankForRankList, plugin, rankManager);
        		honoRank.setMat(honoMaterial);
                honoRank.setLbl(this.selectedRankForRankList.getName());
                content.put(new InventoryLocation(5, 2), honoRank);
                
                // Visual name
                renameVisualNameRank.getLores().set(0, actualValue + "§r" + this.selectedRankForRankList.getVisualName());
                content.put(new InventoryLocation(2, 4), renameVisualNameRank);
                
                // Visual name chat
                renameVisualChatRank.getLores().set(0, actualValue + "§r" + this.selectedRankForRankList.getVisualChat());
                content.put(new InventoryLocation(3, 4), renameVisualChatRank);
                
                // Visual name tab
                renameVisualTablistRank.getLores().set(0, actualValue + "§r" + this.selectedRankForRankList.getVisualTabList());
                content.put(new InventoryLocation(4, 4), renameVisualTablistRank);
                
                changePowerRank.getLores().set(0, actualValue + "§r" + this.selectedRankForRankList.getPower());
                content.put(new InventoryLocation(2, 5), changePowerRank);
                
                changeDefaultRank.getLores().set(0, actualValue + "§r" + (this.selectedRankForRankList.isDefaultRank() ? "§aOui" : "§cNon"));
                content.put(new InventoryLocation(3, 5), changeDefaultRank);
                
                // Honorific options replace the two format buttons with the time-to-get button,
                // shown in seconds.
                changeHonotimeRank.getLores().set(0, actualValue + "§r" + hr.getTimeToGet() + " secondes");
                content.put(new InventoryLocation(8, 4), changeHonotimeRank);
                
                // Remove
                if(rankManager.getHonorificRanks().size() > 1) {
                	content.put(new InventoryLocation(8, 2), removeRank);
                }
        	}
            break;
        case USER_MENU:
        	
        	// Row 1 holds the search button between previous and next; players start on row 2.
        	content.put(new InventoryLocation(5, 1), userListSearch);
        	
        	content.put(new InventoryLocation(4, 1), userListBefore);
        	content.put(new InventoryLocation(6, 1), userListNext);
        	
        	for(int playerIndex = (userMenuPage * playersPerPage); playerIndex < ((userMenuPage * playersPerPage) + playersPerPage); playerIndex++) {
        		int pageOffset = (playerIndex - (userMenuPage * playersPerPage));
        		int slot = pageOffset + 9;
        		int line = (int) Math.floor(slot / 9);
        		int col = slot % 9;
        		// Stops at the end of the player list, so the last page may be partly filled.
        		if(playerIndex >= playerManager.getPlayerDatas().size())
                    break;
        		PlayerData pdata = playerManager.getPlayerDatas().get(playerIndex);
        		if(pdata != null) {
            		InventoryContent playerContent = getContentForPlayer(pdata, plugin);
            		// Each generated player item gets a listener so clicks on it reach the
            		// 'player:' branch of onInvContentClick.
            		playerContent.addContentClickEvent(this);
            		content.put(new InventoryLocation(col + 1, line + 1), playerContent);
        		}
        	}
        	
        	break;
        case USER_OPTION:
        	if(this.selectedPlayerData != null) {
        		// The player item sits between promote on its left and demote on its right.
        		InventoryContent contentPlayer = getContentForPlayer(this.selectedPlayerData, plugin);
        		content.put(new InventoryLocation(5, 3), contentPlayer);
        		
        		userPromote.getLores().set(0, actualValue + "§r" + this.selectedPlayerData.getMainRank(plugin).getColoredVisualName());
        		content.put(new InventoryLocation(4, 3), userPromote);
        		
        		userDemote.getLores().set(0, actualValue + "§r" + this.selectedPlayerData.getMainRank(plugin).getColoredVisualName());
        		content.put(new InventoryLocation(6, 3), userDemote);
        		
        		userSetMain.getLores().set(0, actualValue + "§r" + this.selectedPlayerData.getMainRank(plugin).getColoredVisualName());
        		content.put(new InventoryLocation(2, 4), userSetMain);
        		
        		// getElapsed is divided as a long, so sub-second parts are dropped, and Math.floor
        		// returns a double, so 90500 ms shows as '90.0 secondes'.
        		userSetHonotime.getLores().set(0, actualValue + "§r" + Math.floor(selectedPlayerData.getElapsed() / 1000l) + " secondes");
        		content.put(new InventoryLocation(2, 5), userSetHonotime);
        		
        		content.put(new InventoryLocation(8, 4), userChangeSubranks);
        	}
        	break;
        case USER_SUB_RANKS:
        	if(this.selectedPlayerData != null) {
        		
        		// Copies the player's sub-ranks into a local list, used both for the top grid and
        		// to exclude them from the add grid below.
        		List<Rank> subRanks = new ArrayList<>(this.selectedPlayerData.getSubRanks(plugin));
        		
        		int subRankSlot = 0;
        		for(Rank subRank : subRanks) {
        			
        			InventoryContent subRankContent = getContentForRank(subRank, plugin, rankManager);
        			
        			// Only slots 0 to 17 (rows 1 and 2) hold current sub-ranks; at the nineteenth
        			// the loop stops.
        			if(subRankSlot > 17)
        				break;
        			
        			int line = (int) Math.floor(subRankSlot / 9);
            		int col = subRankSlot % 9;
            		
            		// The label carries mode, rank type short name and rank name, e.g.
            		// 'subrank:remove:T:N'; the click branch rebuilds 'T:N' from parts 2 and 3 as
            		// the sub-rank key.
            		subRankContent.setLbl("subrank:remove:" + subRank.getRankType().getMin() + ":" + subRank.getName());
            		subRankContent.addContentClickEvent(this);
            		content.put(new InventoryLocation(col + 1, line + 1), subRankContent);
        			
        			subRankSlot++;
        			
        		}
        		
        		// Candidates to add are all ranks minus the current sub-ranks, the main rank and
        		// the honorific rank, so a rank the player already holds in any role is not
        		// offered.
        		List<Rank> allRanks  = new ArrayList<>(rankManager.getRanks());
        		allRanks.removeAll(subRanks);
        		
        		MainRank mRank = this.selectedPlayerData.getMainRank(plugin);
        		if(mRank != null) allRanks.remove(mRank);
        		
        		HonorificRank hRank = this.selectedPlayerData.getHonorificRank(plugin);
        		if(hRank != null) allRanks.remove(hRank);
        		
        		int rankSlot = 27;
        		for(Rank rank : allRanks) {
        			InventoryContent rankContent = getContentForRank(rank, plugin, rankManager);
        			
        			if(rankSlot > 44)
        				break;
        			
        			int line = (int) Math.floor(rankSlot / 9);
            		int col = rankSlot % 9;
            		
            		rankContent.setLbl("subrank:add:" + rank.getRankType().getMin() + ":" + rank.getName());
            		rankContent.addContentClickEvent(this);
            		content.put(new InventoryLocation(col + 1, line + 1), rankContent);
        			
        			rankSlot++;
        		}
        		
        		// Rows 3 and 6 are filled with glass as separators; on row 6 the ninth column is
        		// skipped because the back button goes there.
        		for(int glassIndex = 0; glassIndex < 9; glassIndex++) {
        			content.put(new InventoryLocation(glassIndex + 1, 3), emptySpaceGlass);
        			if(glassIndex != (9 - 1))
        				content.put(new InventoryLocation(glassIndex + 1, 6), emptySpaceGlass);
        		}
        		
        	}
        	break;
        default:
        	break;
        }
        // Added after the switch so every menu, including ones with no case above, shows back at
        // column 9 row 6.
        content.put(new InventoryLocation(9, 6), back);
        return content;
    }
    
    /**
     * Returns -1; the redraws in this class come from the explicit updateInventory calls made
     * after each change.
     */
    @Override
    public long getRefreshInterval() {
        return -1L;
    }

    /**
     * Handles the back button first for every menu, then branches on the current menu and the
     * clicked item. Handled branches return; a break reaches the end with no further effect.
     * Changes made through a prompt happen later in the PlayerPromptEvent callback, after this
     * method has returned, so they use the field values of that moment.
     */
    @Override
    public void onInvContentClick(Player who, InventoryContent content, ClickType clickType) {
        if(content == this.back) {
            playButtonSound(who);
            // With no previous menu the inventory is closed instead.
            if(this.menu.getPreviousMenu() != null)
                this.setSection(this.menu.getPreviousMenu(), who);
            else
                manager.quitInventory(who, true);
            return;
        }
        switch(this.menu) {
        case MAIN_MENU:
            if(content == ranks) {
                playButtonSound(who);
                setSection(CrazyPermsMenu.RANKS_MENU, who);
                return;
            } else if(content == users) {
                playButtonSound(who);
                setSection(CrazyPermsMenu.USER_MENU, who);
                return;
            } else if(content == this.reload) {
                playStartingOpSound(who);
                // Reload errors are reported in chat with the message and each stack frame, then
                // the failure sound plays.
                try {
                    plugin.internReload();
                    playSuccessSound(who);
                } catch(Exception e) {
                    who.sendMessage("§cError while reloading : ");
                    who.sendMessage("§r" + e.getMessage());
                    for(StackTraceElement ste : e.getStackTrace())
                        who.sendMessage("§c    " + ste.toString());
                    playFailedSound(who);
                }
                return;
            }
            break;
        case RANKS_MENU:
            if(content == this.mainRank) {
            	playButtonSound(who);
                setSection(CrazyPermsMenu.RANK_MAIN_MENU, who);
                return;
            } else if(content == this.honoRank) {
            	playButtonSound(who);
                setSection(CrazyPermsMenu.RANK_HONO_MENU, who);
                return;
            }
            break;
        case USER_MENU:
        	
        	// The search reply may be either a UUID or a last-seen nickname.
        	if(content == this.userListSearch) {
        		this.manager.addPlayerPromptEvent(who, new PlayerPromptEvent() {

        			@Override
        			public void playerString(String msg) {

        				if(msg == null) {
        					playFailedSound(who);
        					return;
        				}

        				PlayerData pdata = null;
        				try {
        					// A string that is not a UUID makes UUID.fromString throw, which lands
        					// in the outer catch and falls back to a nickname lookup.
        					UUID uuid = UUID.fromString(msg);
        					pdata = playerManager.getPlayerData(uuid);
        					if(pdata == null) {
        						// An unknown UUID gets a new player record; if creation fails the
        						// search ends with the failure sound.
        						boolean success = playerManager.newPlayerDataFor(uuid);
        						if(success == false) {
        							playFailedSound(who);
        							return;
        						} else {
        							pdata = playerManager.getPlayerData(uuid);
        							// Récupération du nom du joueur par UUID
        							try {
        								// Fills in the nickname by fetching the public profile for
        								// the UUID without dashes from the session service and
        								// reading its 'name' field. An IOException is swallowed,
        								// so the record keeps whatever nickname it had, and it is
        								// saved either way.
        								String playerJsonString = IOUtils.toString(new URL("https://sessionserver.mojang.com/session/minecraft/profile/" + uuid.toString().replace("-", "")), Charset.forName("UTF-8"));
        								JsonParser parser = new JsonParser();
        								JsonElement playerJson = parser.parse(playerJsonString);
        								if(playerJson.isJsonObject()) {
        									JsonObject playerJsonObj = playerJson.getAsJsonObject();
        									JsonElement element = playerJsonObj.get("name");
        									String playerName = element.getAsString();
        									pdata.setLastSeenNickname(playerName);
        								}
        							} catch(IOException e) {}
        							playerManager.saveToConfig(plugin.usersConfig, pdata);
        						}
        					}
        				} catch(Exception e) {
        					pdata = playerManager.getPlayerData(msg);
        				}

        				// Reached when neither form found or created a record.
        				if(pdata == null) {
        					playFailedSound(who);
        					who.sendMessage("§cErreur : UUID invalide et joueur inconnu");
        					return;
        				}

        				// The player is selected only after a match, then the menu moves to that
        				// player's options.
        				selectedPlayerData = pdata;
        				setSection(CrazyPermsMenu.USER_OPTION, who);
        				playSuccessSound(who);

        			}

        		});
        		return;
        	} else if(content.getLbl().startsWith("player:")) {
        		
        		// Player items carry 'player:<uuid>' labels from getContentForPlayer; part 1 is
        		// parsed back to look up the current record.
        		String uuidStr = content.getLbl().split(":")[1];
        		UUID uuid = null;
        		try {
        			uuid = UUID.fromString(uuidStr);
        		} catch(Exception e) {
        			playFailedSound(who);
        			return;
        		}
        		
        		if(uuid != null) {
        			PlayerData pdata = playerManager.getPlayerData(uuid);
            		if(pdata != null) {
            			selectedPlayerData = pdata;
            			setSection(CrazyPermsMenu.USER_OPTION, who);
            			playButtonSound(who);
            			return;
            		} else {
            			playFailedSound(who);
            			return;
            		}
        		} else {
        			playFailedSound(who);
            		return;
        		}
        	} else if(content == this.userListBefore) {
        		// Going back is allowed only when not already on page 0.
        		if(this.userMenuPage > 0) {
        			this.userMenuPage--;
        			playButtonSound(who);
        			this.manager.updateInventory(who);
        		} else {
        			playFailedSound(who);
        		}
        		return;
        	} else if(content == this.userListNext) {
        		// Moving on is allowed only while players remain past the current page: with 80
        		// players on page 1, 80 - 72 = 8, so page 2 opens showing indices 72 to 79; on
        		// page 2 the result is negative and the failure sound plays.
        		if((playerManager.getPlayerDatas().size() - ((this.userMenuPage * playersPerPage) + playersPerPage)) > 0) {
        			this.userMenuPage++;
        			playButtonSound(who);
        			this.manager.updateInventory(who);
        		} else {
        			playFailedSound(who);
        		}
        		return;
        	}
        	
        	break;
        case RANK_MAIN_MENU:
            if(content == this.createRank) {
            	playButtonSound(who);
                
                manager.addPlayerPromptEvent(who, new PlayerPromptEvent() {
                    @Override
                    public void playerString(String msg) {
                    	if(msg == null) {
                    		playFailedSound(who);
                    		return;
                    	}
                    	// The reply becomes the new rank's identifier; creation goes ahead only if
                    	// no main rank has that name, and a false from addRank is still reported
                    	// as an error.
                    	if(rankManager.getMainRank(msg) == null) {
                    		MainRank mRank = new MainRank(msg);
                    		// New main ranks start with the format '{nick} : {msg}' and not as
                    		// default.
                    		mRank.setFormat("{nick} : {msg}");
                    		mRank.setDefaultRank(false);
                    		boolean success = rankManager.addRank(mRank);
                    		if(success == true) {
                    			who.sendMessage("§aLe rang principale '§r" + msg + "§a' a bien été créé");
                    			rankManager.saveToConfig(plugin.ranksConfig);
                    			playSuccessSound(who);
                    		} else {
                    			who.sendMessage("§cErreur lors de la creation du rang principale '§r" + msg + "§c'");
                    			playFailedSound(who);
                    		}
                    	} else {
                    		who.sendMessage("§cUn rang principale portant le même nom existe déjà !");
                    		playFailedSound(who);
                    	}
                    }
                });
                return;
            } else if(content == this.listRanks) {
            	playButtonSound(who);
            	setSection(CrazyPermsMenu.RANK_MAIN_LIST_MENU, who);
            	return;
            }
            break;
        case RANK_HONO_MENU:
            if(content == this.createRank) {
            	playButtonSound(who);
                
                manager.addPlayerPromptEvent(who, new PlayerPromptEvent() {
                    @Override
                    public void playerString(String msg) {
                    	if(msg == null) {
                    		playFailedSound(who);
                    		return;
                    	}
                    	// The duplicate check here covers honorific ranks only; addRank may still
                    	// refuse, which its false result reports.
                    	if(rankManager.getHonorificRank(msg) == null) {
                    		HonorificRank hRank = new HonorificRank(msg);
                    		hRank.setDefaultRank(false);
                    		// New honorific ranks start non-default with a time to get of 99999999
                    		// seconds, shown as such in their lore.
                    		hRank.setTimeToGet(99999999);
                    		boolean success = rankManager.addRank(hRank);
                    		if(success == true) {
                    			who.sendMessage("§aLe rang honorifique '§r" + msg + "§a' a bien été créé");
                    			rankManager.saveToConfig(plugin.ranksConfig);
                    			playSuccessSound(who);
                    		} else {
                    			who.sendMessage("§cErreur lors de la creation du rang honorifique '§r" + msg + "§c'");
                    			playFailedSound(who);
                    		}
                    	} else {
                    		who.sendMessage("§cUn rang honorifique portant le même nom existe déjà !");
                    		playFailedSound(who);
                    	}
                    }
                });
                return;
            } else if(content == this.listRanks) {
            	playButtonSound(who);
            	setSection(CrazyPermsMenu.RANK_HONO_LIST_MENU, who);
            	return;
            }
            break;
        case RANK_MAIN_LIST_MENU:
        	if(content.getLbl().startsWith("rankInList;")) {
        		// The 'rankInList;<name>' label is split on ';' and the name looked up again, so a
        		// rank no longer in the manager gives the failure sound.
        		String selectedRankName = content.getLbl().split(";")[1];
        		MainRank mr = rankManager.getMainRank(selectedRankName);
        		if(mr != null) {
        			this.selectedRankForRankList = mr;
        			playButtonSound(who);
        			setSection(CrazyPermsMenu.RANK_MAIN_OPTIONS, who);
        			return;
        		} else {
        			playFailedSound(who);
        			return;
        		}
        	}
        	break;
        case RANK_HONO_LIST_MENU:
        	if(content.getLbl().startsWith("rankInList;")) {
        		String selectedRankName = content.getLbl().split(";")[1];
        		HonorificRank hr = rankManager.getHonorificRank(selectedRankName);
        		if(hr != null) {
        			this.selectedRankForRankList = hr;
        			playButtonSound(who);
        			setSection(CrazyPermsMenu.RANK_HONO_OPTIONS, who);
        			return;
        		} else {
        			playFailedSound(who);
        			return;
        		}
        	}
        	break;
        case RANK_MAIN_OPTIONS:
        	// Removal needs more than one main rank, the same condition under which getContent
        	// shows the button.
        	if(content == this.removeRank) {
        		if(this.selectedRankForRankList != null) {
        			if(rankManager.getMainRanks().size() > 1) {
        				if(this.selectedRankForRankList != null) {
        					// Whether the removed rank was default is captured first; if it was,
        					// the flag moves to the first remaining main rank in
        					// RankComparatorByPower order, so a default main rank remains.
        					boolean isDefault = this.selectedRankForRankList.isDefaultRank();
                    		boolean success = rankManager.removeMainRank(this.selectedRankForRankList.getName());
                    		if(success == true) {
                    			if(isDefault) {
                    				List<MainRank> mRanks = rankManager.getMainRanks();
                    				if(!mRanks.isEmpty()) {
                    					mRanks.sort(new RankComparatorByPower());
                    					mRanks.get(0).setDefaultRank(true);
                    				}
                    			}
                    			who.sendMessage("§aLe rang principale '§r" + this.selectedRankForRankList.getName() + "§a' a bien été supprimé");
                    			rankManager.saveToConfig(plugin.ranksConfig);
                    			// setSection to the list clears selectedRankForRankList, after its
                    			// name was used in the message above.
                    			setSection(CrazyPermsMenu.RANK_MAIN_LIST_MENU, who);
                    			playSuccessSound(who);
                    		} else {
                    			who.sendMessage("§cErreur lors de la suppression du rang principale '§r" + this.selectedRankForRankList.getName() + "§c'");
                    			playFailedSound(who);
                    		}
        				} else {
        					playFailedSound(who);
        		        	return;
        				}
        			} else {
        				playFailedSound(who);
        	        	return;
        			}
        		} else {
        			break;
        		}
        	} else if(content == this.renameVisualNameRank) {
        		// The reply is applied to selectedRankForRankList as it stands when the reply
        		// arrives.
        		if(this.selectedRankForRankList != null) {
        			playButtonSound(who);
                	
                	manager.addPlayerPromptEvent(who, new PlayerPromptEvent() {
            			@Override
            			public void playerString(String msg) {
            				if(msg == null) {
            					playFailedSound(who);
            					return;
            				}
            				selectedRankForRankList.setVisualName(msg);
            				// Each player whose main rank name matches gets updateFormated so the
            				// new text shows, then the ranks config is saved.
            				for(PlayerData pdata : playerManager.getPlayerDatas()) {
            					if(pdata.getMainRankName().equals(selectedRankForRankList.getName())) {
            						pdata.updateFormated(plugin);
            					}
            				}
            				rankManager.saveToConfig(plugin.ranksConfig);
            				who.sendMessage("§aLe nom visuel du rang principal '§r" + selectedRankForRankList.getName() + "§a' a été modifié en '" + selectedRankForRankList.getColoredVisualName() + "§a'");
            				playSuccessSound(who);
            			}
            		});
        		}
        		break;
        	} else if(content == this.renameVisualChatRank) {
        		if(this.selectedRankForRankList != null) {
        			playButtonSound(who);
                	
                	manager.addPlayerPromptEvent(who, new PlayerPromptEvent() {
            			@Override
            			public void playerString(String msg) {
            				if(msg == null) {
            					playFailedSound(who);
            					return;
            				}
            				selectedRankForRankList.setVisualChat(msg);
            				for(PlayerData pdata : playerManager.getPlayerDatas()) {
            					if(pdata.getMainRankName().equals(selectedRankForRankList.getName())) {
            						pdata.updateFormated(plugin);
            					}
            				}
            				rankManager.saveToConfig(plugin.ranksConfig);
            				// The chat name is echoed after turning '&' codes into colour codes,
            				// so the admin sees it as it will render.
            				who.sendMessage("§aLe nom visuel dans le chat du rang principal '§r" + selectedRankForRankList.getName() + "§a' a été modifié en '" + ChatColor.translateAlternateColorCodes('&', selectedRankForRankList.getVisualChat()) + "§a'");
            				playSuccessSound(who);
            			}
            		});
        		}
        		break;
        	} else if(content == this.renameVisualTablistRank) {
        		if(this.selectedRankForRankList != null) {
        			playButtonSound(who);
                	
                	manager.addPlayerPromptEvent(who, new PlayerPromptEvent() {
            			@Override
            			public void playerString(String msg) {
            				if(msg == null) {
            					playFailedSound(who);
            					return;
            				}
            				selectedRankForRankList.setVisualTabList(msg);
            				for(PlayerData pdata : playerManager.getPlayerDatas()) {
            					if(pdata.getMainRankName().equals(selectedRankForRankList.getName())) {
            						pdata.updateFormated(plugin);
            					}
            				}
            				rankManager.saveToConfig(plugin.ranksConfig);
            				who.sendMessage("§aLe nom visuel dans la tablist du rang principal '§r" + selectedRankForRankList.getName() + "§a' a été modifié en '" + ChatColor.translateAlternateColorCodes('&', selectedRankForRankList.getVisualTabList()) + "§a'");
            				playSuccessSound(who);
            			}
            		});
        		}
        		break;
        	} else if(content == this.changeFormatRank) {
        		if(this.selectedRankForRankList != null) {
        			// The format prompts are offered only for main ranks, since the format setters
        			// are on MainRank.
        			if(this.selectedRankForRankList instanceof MainRank) {
        				MainRank mr = (MainRank) this.selectedRankForRankList;
        				playButtonSound(who);
                    	
                    	manager.addPlayerPromptEvent(who, new PlayerPromptEvent() {
                			@Override
                			public void playerString(String msg) {
                				if(msg == null) {
                					playFailedSound(who);
                					return;
                				}
                				mr.setFormat(msg);
                				for(PlayerData pdata : playerManager.getPlayerDatas()) {
                					if(pdata.getMainRankName().equals(mr.getName())) {
                						pdata.updateFormated(plugin);
                					}
                				}
                				rankManager.saveToConfig(plugin.ranksConfig);
                				who.sendMessage("§aLe format de chat pour le rang principale '§r" + mr.getName() + "§a' a été modifié à '§r" + msg + "§a'");
                				playSuccessSound(who);
                			}
                		});
        			}
        		}
        		break;
        	} else if(content == this.changeTablistFormatRank) {
        		if(this.selectedRankForRankList != null) {
        			if(this.selectedRankForRankList instanceof MainRank) {
        				MainRank mr = (MainRank) this.selectedRankForRankList;
        				playButtonSound(who);
                    	
                    	manager.addPlayerPromptEvent(who, new PlayerPromptEvent() {
                			@Override
                			public void playerString(String msg) {
                				if(msg == null) {
                					playFailedSound(who);
                					return;
                				}
                				mr.setTabListFormat(msg);
                				for(PlayerData pdata : playerManager.getPlayerDatas()) {
                					if(pdata.getMainRankName().equals(mr.getName())) {
                						pdata.updateFormated(plugin);
                					}
                				}
                				rankManager.saveToConfig(plugin.ranksConfig);
                				who.sendMessage("§aLe format de la tablist pour le rang principale '§r" + mr.getName() + "§a' a été modifié à '§r" + msg + "§a'");
                				playSuccessSound(who);
                			}
                		});
        			}
        		}
        		break;
        	} else if(content == this.changeDefaultRank) {
        		if(this.selectedRankForRankList != null) {
        			playButtonSound(who);
        			// One default per type: the current default main rank is cleared before this
        			// one is set, and clicking a rank that is already default plays the failure
        			// sound.
        			if(!this.selectedRankForRankList.isDefaultRank()) {
        				MainRank defaultMainRank = rankManager.getDefaultMainRank();
        				if(defaultMainRank != null) defaultMainRank.setDefaultRank(false);
        				this.selectedRankForRankList.setDefaultRank(true);
        				rankManager.saveToConfig(plugin.ranksConfig);
        				manager.updateInventory(who);
        				playSuccessSound(who);
        				return;
        			} else {
        				playFailedSound(who);
        				return;
        			}
        		}
        		break;
        	} else if(content == this.changePowerRank) {
        		if(this.selectedRankForRankList != null) {
        			// Shift-left asks for an exact value; a reply that does not parse as an
        			// integer sets the power to 0.
        			if(clickType == ClickType.SHIFT_LEFT) {
            			manager.addPlayerPromptEvent(who, new PlayerPromptEvent() {
        					@Override
        					public void playerString(String msg) {
        						if(msg == null) {
        							playFailedSound(who);
        							return;
        						}
        						int i = 0;
        						try {
        							i = Integer.valueOf(msg);
        						} catch(NumberFormatException e) {
        							i = 0;
        						}
        						selectedRankForRankList.setPower(i);
        						manager.updateInventory(who);
        						playSuccessSound(who);
        						rankManager.saveToConfig(plugin.ranksConfig);
        					}
        				});
        			} else {
        				// Any other click steps the power: left adds 1 and every other click type,
        				// right included, subtracts 1, so power 5 becomes 6 or 4. The change is
        				// saved at once.
        				selectedRankForRankList.setPower(selectedRankForRankList.getPower() + (clickType == ClickType.LEFT ? 1 : -1));
            			manager.updateInventory(who);
            			playSuccessSound(who);
            			rankManager.saveToConfig(plugin.ranksConfig);
            			return;
        			}
        		}
        		break;
        	}
            break;
        // Mirrors the main-rank options, except that players are matched by honorific rank name
        // when refreshing, the default swap uses the default honorific rank, and the time-to-get
        // button is handled.
        case RANK_HONO_OPTIONS:
        	if(content == this.removeRank) {
        		if(this.selectedRankForRankList != null) {
        			if(rankManager.getHonorificRanks().size() > 1) {
        				if(this.selectedRankForRankList != null) {
        					boolean isDefault = this.selectedRankForRankList.isDefaultRank();
                    		boolean success = rankManager.removeHonorificRank(this.selectedRankForRankList.getName());
                    		if(success == true) {
                    			if(isDefault) {
                    				List<HonorificRank> hRanks = rankManager.getHonorificRanks();
                    				if(!hRanks.isEmpty()) {
                    					hRanks.sort(new RankComparatorByPower());
                    					hRanks.get(0).setDefaultRank(true);
                    				}
                    			}
                    			who.sendMessage("§aLe rang honorifique '§r" + this.selectedRankForRankList.getName() + "§a' a bien été supprimé");
                    			rankManager.saveToConfig(plugin.ranksConfig);
                    			setSection(CrazyPermsMenu.RANK_HONO_LIST_MENU, who);
                    			playSuccessSound(who);
                    		} else {
                    			who.sendMessage("§cErreur lors de la suppression du rang honorifique '§r" + this.selectedRankForRankList.getName() + "§c'");
                    			playFailedSound(who);
                    		}
        				} else {
        					playFailedSound(who);
        		        	return;
        				}
        			} else {
        				playFailedSound(who);
        	        	return;
        			}
        		} else {
        			break;
        		}
        	} else if(content == this.renameVisualNameRank) {
        		if(this.selectedRankForRankList != null) {
        			playButtonSound(who);
                	
                	manager.addPlayerPromptEvent(who, new PlayerPromptEvent() {
            			@Override
            			public void playerString(String msg) {
            				if(msg == null) {
            					playFailedSound(who);
            					return;
            				}
            				selectedRankForRankList.setVisualName(msg);
            				for(PlayerData pdata : playerManager.getPlayerDatas()) {
            					// Honorific edits refresh the players holding this rank as their
            					// honorific rank.
            					if(pdata.getHonorificRankName().equals(selectedRankForRankList.getName())) {
            						pdata.updateFormated(plugin);
            					}
            				}
            				rankManager.saveToConfig(plugin.ranksConfig);
            				who.sendMessage("§aLe nom visuel du rang honorifique '§r" + selectedRankForRankList.getName() + "§a' a été modifié en '" + selectedRankForRankList.getColoredVisualName() + "§a'");
            				playSuccessSound(who);
            			}
            		});
        		}
        		break;
        	} else if(content == this.renameVisualChatRank) {
        		if(this.selectedRankForRankList != null) {
        			playButtonSound(who);
                	
                	manager.addPlayerPromptEvent(who, new PlayerPromptEvent() {
            			@Override
            			public void playerString(String msg) {
            				if(msg == null) {
            					playFailedSound(who);
            					return;
            				}
            				selectedRankForRankList.setVisualChat(msg);
            				for(PlayerData pdata : playerManager.getPlayerDatas()) {
            					if(pdata.getHonorificRankName().equals(selectedRankForRankList.getName())) {
            						pdata.updateFormated(plugin);
            					}
            				}
            				rankManager.saveToConfig(plugin.ranksConfig);
            				who.sendMessage("§aLe nom visuel dans le chat du rang honorifique '§r" + selectedRankForRankList.getName() + "§a' a été modifié en '" + ChatColor.translateAlternateColorCodes('&', selectedRankForRankList.getVisualChat()) + "§a'");
            				playSuccessSound(who);
            			}
            		});
        		}
        		break;
        	} else if(content == this.renameVisualTablistRank) {
        		if(this.selectedRankForRankList != null) {
        			playButtonSound(who);
                	
                	manager.addPlayerPromptEvent(who, new PlayerPromptEvent() {
            			@Override
            			public void playerString(String msg) {
            				if(msg == null) {
            					playFailedSound(who);
            					return;
            				}
            				selectedRankForRankList.setVisualTabList(msg);
            				for(PlayerData pdata : playerManager.getPlayerDatas()) {
            					if(pdata.getHonorificRankName().equals(selectedRankForRankList.getName())) {
            						pdata.updateFormated(plugin);
            					}
            				}
            				rankManager.saveToConfig(plugin.ranksConfig);
            				who.sendMessage("§aLe nom visuel dans la tablist du rang honorifique '§r" + selectedRankForRankList.getName() + "§a' a été modifié en '" + ChatColor.translateAlternateColorCodes('&', selectedRankForRankList.getVisualTabList()) + "§a'");
            				playSuccessSound(who);
            			}
            		});
        		}
        		break;
        	} else if(content == this.changeDefaultRank) {
        		if(this.selectedRankForRankList != null) {
        			playButtonSound(who);
        			if(!this.selectedRankForRankList.isDefaultRank()) {
        				HonorificRank defaultHonoRank = rankManager.getDefaultHonorificRank();
        				if(defaultHonoRank != null) defaultHonoRank.setDefaultRank(false);
        				this.selectedRankForRankList.setDefaultRank(true);
        				rankManager.saveToConfig(plugin.ranksConfig);
        				manager.updateInventory(who);
        				playSuccessSound(who);
        				return;
        			} else {
        				playFailedSound(who);
        				return;
        			}
        		}
        		break;
        	} else if(content == this.changePowerRank) {
        		if(this.selectedRankForRankList != null) {
        			if(clickType == ClickType.SHIFT_LEFT) {
            			manager.addPlayerPromptEvent(who, new PlayerPromptEvent() {
        					@Override
        					public void playerString(String msg) {
        						if(msg == null) {
        							playFailedSound(who);
        							return;
        						}
        						int i = 0;
        						try {
        							i = Integer.valueOf(msg);
        						} catch(NumberFormatException e) {
        							i = 0;
        						}
        						selectedRankForRankList.setPower(i);
        						manager.updateInventory(who);
        						playSuccessSound(who);
        						rankManager.saveToConfig(plugin.ranksConfig);
        					}
        				});
        			} else {
        				selectedRankForRankList.setPower(selectedRankForRankList.getPower() + (clickType == ClickType.LEFT ? 1 : -1));
            			manager.updateInventory(who);
            			playSuccessSound(who);
            			rankManager.saveToConfig(plugin.ranksConfig);
            			return;
        			}
        		}
        		break;
        	} else if(content == this.changeHonotimeRank) {
        		if(this.selectedRankForRankList != null) {
        			if(this.selectedRankForRankList instanceof HonorificRank) {
        				HonorificRank hr = (HonorificRank) this.selectedRankForRankList;
        				// Time to get is entered in seconds; a non-numeric reply sets it to 0.
        				manager.addPlayerPromptEvent(who, new PlayerPromptEvent() {
        					@Override
        					public void playerString(String msg) {
        						if(msg == null) {
        							playFailedSound(who);
        							return;
        						}
        						int i = 0;
        						try {
        							i = Integer.valueOf(msg);
        						} catch(NumberFormatException e) {
        							i = 0;
        						}
        						hr.setTimeToGet(i);
        						manager.updateInventory(who);
        						playSuccessSound(who);
        						rankManager.saveToConfig(plugin.ranksConfig);
        					}
        				});
        			}
        		}
        		break;
        	}
        	break;
        case USER_OPTION:
        	
        	// Promote moves to the next main rank by power via getMainRankAfterByPower, where null
        	// means the player is already at the top. The player's format and permission
        	// attachment are refreshed before the announcement.
        	if(content == this.userPromote) {
        		if(this.selectedPlayerData != null) {
        			MainRank mRank = rankManager.getMainRankAfterByPower(this.selectedPlayerData.getMainRankName());
        			if(mRank == null) {
        				who.sendMessage("§cLe joueur '§r" + selectedPlayerData.getLastSeenNickname() + "§c' est déjà au rang principale maximum§r");
        				return;
        			}
        			this.selectedPlayerData.setMainRankName(mRank.getName());
        			this.selectedPlayerData.updateFormated(plugin);
        			this.selectedPlayerData.updateAttachment(plugin);
        			who.sendMessage("§aLe joueur '§r" + selectedPlayerData.getLastSeenNickname() + "§a' à été promu au rang principale " + mRank.getColoredVisualName());
        			if(plugin.configs.announceRankChange) {
        				// When announcing is on, every online player except the clicker gets the
        				// message, but all of them, the clicker included, hear the sound.
        				for(Player pl : plugin.getServer().getOnlinePlayers()) {
        					if(!pl.getName().equals(who.getName()))
        						pl.sendMessage("§aLe joueur '§r" + selectedPlayerData.getLastSeenNickname() + "§a' à été promu au rang principale " + mRank.getColoredVisualName());
        					pl.playSound(pl.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 1);
        				}
        			}
        			manager.updateInventory(who);
        			return;
        		}
        		break;
        	} else if(content == this.userDemote) {
        		if(this.selectedPlayerData != null) {
        			// Demote mirrors promote with the previous main rank by power; null means the
        			// player is already at the lowest.
        			MainRank mRank = rankManager.getMainRankBeforeByPower(this.selectedPlayerData.getMainRankName());
        			if(mRank == null) {
        				who.sendMessage("§cLe joueur '§r" + selectedPlayerData.getLastSeenNickname() + "§c' est déjà au rang principale minimum§r");
        				return;
        			}
        			this.selectedPlayerData.setMainRankName(mRank.getName());
        			this.selectedPlayerData.updateFormated(plugin);
        			this.selectedPlayerData.updateAttachment(plugin);
        			who.sendMessage("§aLe joueur '§r" + selectedPlayerData.getLastSeenNickname() + "§a' à été rétrogradé au rang principale " + mRank.getColoredVisualName());
        			if(plugin.configs.announceRankChange) {
        				for(Player pl : plugin.getServer().getOnlinePlayers()) {
        					if(!pl.getName().equals(who.getName()))
        						pl.sendMessage("§eLe joueur '§r" + selectedPlayerData.getLastSeenNickname() + "§e' à été dégradé au rang principale " + mRank.getColoredVisualName());
        					pl.playSound(pl.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
        				}
        			}
        			manager.updateInventory(who);
        			return;
        		}
        		break;
        	} else if(content == this.userSetMain) {
        		if(this.selectedPlayerData != null) {
        			manager.addPlayerPromptEvent(who, new PlayerPromptEvent() {
						@Override
						public void playerString(String msg) {
							if(msg == null) {
								playFailedSound(who);
								return;
							}
							MainRank mRank = rankManager.getMainRank(msg);
							if(mRank != null) {
								
								// A rank the player already holds as a sub-rank, stored as
								// 'main:<name>', is refused.
								if(selectedPlayerData.getSubRanksNames().contains("main:" + mRank.getName())) {
			        				who.sendMessage("§cLe joueur a déjà cet rang");
			        				return;
			        			}
								
								// promoted is false only when the new rank has lower power than
								// the current one; equal power is announced as a promotion.
								boolean promoted = true;
								if(mRank.getPower() < selectedPlayerData.getMainRank(plugin).getPower())
									promoted = false;
								
								selectedPlayerData.setMainRankName(mRank.getName());
								selectedPlayerData.updateFormated(plugin);
								selectedPlayerData.updateAttachment(plugin);
								
								who.sendMessage("§aLe joueur '§r" + selectedPlayerData.getLastSeenNickname() + "§a' a desormais le rang principale '§r" + mRank.getName() + "§a'");
								
								if(plugin.configs.announceRankChange) {
		        					for(Player pl : plugin.getServer().getOnlinePlayers()) {
		        						if(!pl.getName().equals(who.getName()) && promoted) {
		        							pl.sendMessage("§eLe joueur '§r" + selectedPlayerData.getLastSeenNickname() + "§e' à été promu au rang principale " + mRank.getColoredVisualName());
		        						} else if(!pl.getName().equals(who.getName()) && !promoted) {
		        							pl.sendMessage("§eLe joueur '§r" + selectedPlayerData.getLastSeenNickname() + "§e' à été dégradé au rang principale " + mRank.getColoredVisualName());
		        						}
		        						pl.playSound(pl.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
		        					}
		        				}
								
								manager.updateInventory(who);
								return;
							} else {
								who.sendMessage("§cLe rang principale '§r" + msg + "§c' n'existe pas.");
								playFailedSound(who);
								return;
							}
						}
					});
        		}
        		break;
        	} else if(content == this.userSetHonotime) {
        		if(this.selectedPlayerData != null) {
        			manager.addPlayerPromptEvent(who, new PlayerPromptEvent() {
        				@Override
        				public void playerString(String msg) {
        					if(msg == null) {
        						playFailedSound(who);
        						return;
        					}
        					// The reply is the total time in seconds; a bad number sends an error
        					// message and changes nothing.
        					long i = 0;
        					try {
        						i = Long.valueOf(msg);
        					} catch(NumberFormatException e) {
        						who.sendMessage("§cLe nombre entré est invalide : §r" + msg);
        						return;
        					}
        					// Elapsed is zeroed before the new total is applied through
        					// updateTimings below.
        					selectedPlayerData.setElapsed(0);
        					
        					List<HonorificRank> hRanks = rankManager.getHonorificRanks();
                			// Highest-ranked first in RankComparatorByPowerInvert order. The first
                			// rank whose total time the new time reaches becomes the honorific
                			// rank; if none is reached, the honorific rank is left unchanged.
                			hRanks.sort(new RankComparatorByPowerInvert());
				        	for(HonorificRank hRank : hRanks) {
				        		// Total times are in milliseconds, so the reply in seconds is
				        		// scaled: 3600 becomes 3600000 and qualifies for a rank whose
				        		// total is at most that.
				        		if(rankManager.getTotalTimeForHonorificRank(hRank.getName()) <= (i * 1000)) {
				        			selectedPlayerData.setHonorificRankName(hRank.getName());
				        			break;
				        		}
				        	}
        					
        					// Applies the new total in milliseconds, then refreshes format and
        					// permission attachment so the honorific change shows.
        					selectedPlayerData.updateTimings(plugin, i * 1000, false);
        					selectedPlayerData.updateFormated(plugin);
							selectedPlayerData.updateAttachment(plugin);
        					who.sendMessage("§aLe temps total du joueur '§r" + selectedPlayerData.getLastSeenNickname() + "§a' à été changé à §r" + i);
        					manager.updateInventory(who);
        				}
        			});
        		}
        		break;
        	} else if(content == this.userChangeSubranks) {
        		if(this.selectedPlayerData != null) {
        			playButtonSound(who);
        			setSection(CrazyPermsMenu.USER_SUB_RANKS, who);
        			return;
        		}
        		break;
        	}
        	
        	break;
        case USER_SUB_RANKS:
        	// Sub-rank items carry labels built in getContent; fewer than four ':' parts give the
        	// failure sound.
        	if(content.getLbl().startsWith("subrank:") && this.selectedPlayerData != null) {
        		String lbl = content.getLbl();
        		if(lbl.split(":").length < 4) {
        			playFailedSound(who);
        			return;
        		}
        		
        		String mode = lbl.split(":")[1];
        		String type = lbl.split(":")[2];
        		String name = lbl.split(":")[3];
        		
        		// The stored key is 'type:name', e.g. label 'subrank:add:T:N' gives 'T:N'; only
        		// part 3 is taken as the name, so a name containing ':' keeps only its first part.
        		String rankTotal = type + ":" + name;
        		
        		// Unknown modes play the failure sound and change nothing.
        		switch(mode) {
				case "add":
					this.selectedPlayerData.addSubRank(rankTotal);
					break;
				case "remove":
					this.selectedPlayerData.removeSubRank(rankTotal);
					break;
				default:
					playFailedSound(who);
	        	return;
        		}
        		
        		playSuccessSound(who);
        		// After a change the permission attachment and format are refreshed and this one
        		// player's record is saved before redrawing.
        		this.selectedPlayerData.updateAttachment(plugin);
        		this.selectedPlayerData.updateFormated(plugin);
        		playerManager.saveToConfig(plugin.usersConfig, this.selectedPlayerData);
        		manager.updateInventory(who);
        		
        		return;
        	}
        	break;
        // Any menu without a case here closes the inventory and reports an invalid inventory.
        default:
            manager.quitInventory(who, true);
            playFailedSound(who);
            who.sendMessage("§cInvalid inventory !");
            return;
        }
    }

    /**
     * Opening and closing need no extra work; the navigation fields keep their values between
     * openings.
     */
    @Override
    public void onOpen(Player who) {}

    @Override
    public void onClose(Player who) {}

    /**
     * No named sub-menus; every screen is drawn by this class from the menu field.
     */
    @Override
    public Map<String, InventoryMenu<?>> getMenus() { return new HashMap<>(); }
    
    /**
     * Switches the current menu and redraws for the player. The selected rank is kept only when
     * entering a rank options menu, so list navigation starts without a selection; the selected
     * player is not touched here.
     */
    public void setSection(CrazyPermsMenu menu, Player pl) {
        this.menu = menu;
        if(this.menu != CrazyPermsMenu.RANK_HONO_OPTIONS && this.menu != CrazyPermsMenu.RANK_MAIN_OPTIONS)
        	this.selectedRankForRankList = null;
        this.manager.updateInventory(pl);
    }

    /**
     * Builds a new item describing a rank, used by the rank lists, the options header and both
     * sub-rank grids. Its label is '<type short name>:<name>', which callers replace when they
     * need click routing. The material follows the rank type, and the lore lists identifier,
     * power, default flag, visual names, type-specific data, capped permissions and resolved
     * inheritances.
     */
    public static InventoryContent getContentForRank(Rank r, CrazyPerms plugin, RankManager rankManager) {
    	InventoryContent content = new InventoryContent(r.getRankType().getMin() + ":" + r.getName());
    	content.setName(r.getColoredVisualName() + "");
    	List<String> lores = Lists.newArrayList();
    	lores.add("§f - Identifiants : '" + r.getName() + "'");
    	lores.add("§f - Puissance : " + r.getPower());
    	lores.add("§f - Par defaut : " + (r.isDefaultRank() ? "§aOui" : "§cNon"));
    	lores.add("§f");
    	// Visual names are stored with '&' codes; translating them shows the colours in the lore.
    	lores.add("§f - Nom visuel dans le chat : " + ChatColor.translateAlternateColorCodes('&', r.getVisualChat()));
    	lores.add("§f - Nom visuel dans la Tablist : " + ChatColor.translateAlternateColorCodes('&', r.getVisualTabList()));
    	lores.add("§f");
    	switch(r.getRankType()) {
    	case MAIN:
    		lores.add("§f - Format : '" + ((MainRank) r).getFormat() + "'");
    		lores.add("§f - Format de Tablist : '" + ((MainRank) r).getTabListFormat() + "'");
    		lores.add("§f   - Prefix de Tablist calculé : '" + ((MainRank) r).getTabListPrefix() + "'");
    		lores.add("§f   - Suffix de Tablist calculé : '" + ((MainRank) r).getTabListSuffix() + "'");
    		content.setMat(mainMaterial);
        	break;
        case HONO:
        	lores.add("§f - Temps pour avoir : " + ((HonorificRank) r).getTimeToGet() + " secondes");
        	// The total time comes back in milliseconds and is divided by 1000 for seconds.
        	lores.add("§f - Temps pour avoir au total : " + (rankManager.getTotalTimeForHonorificRank(r.getName()) / 1000l) + " secondes");
        	content.setMat(honoMaterial);
        	break;
		default:
			break;
    	}
    	
    	lores.add("§f");
    	lores.add("§f - Permissions : ");
    	int permIndex = 0;
    	for(PermissionNode node : r.getPermissions()) {
    		// After seven nodes (indices 0 to 6) the eighth triggers a summary and stops: with 10
    		// permissions, 10 - 7 = 3 gives 'Et 3 de plus...', while exactly seven shows no
    		// summary.
    		if(permIndex > maxPermsPerRank) {
    			lores.add("§f   - Et " + (r.getPermissions().size() - (maxPermsPerRank + 1)) + " de plus...");
    			break;
    		}
    		// Worlds are listed only when the node is limited to some; an empty set adds nothing.
    		String[] worldList = node.getWorlds().toArray(new String[node.getWorlds().size()]);
    		lores.add("§f   - " + node.getPermission() + "§r " + (node.getMode() == PermissionNode.PermMode.ADD ? "§aAUTORISER" : "§cREFUSER") + "§r " + (worldList.length > 0 ? "§2Mondes : " + Arrays.toString(worldList) : ""));
    		permIndex++;
    	}
    	
    	lores.add("§f");
    	lores.add("§f - Héritages : ");
    	for(String inherit : r.getInheritances()) {
			// Inheritance entries are resolved by Utils.getRank; entries that match no rank are
			// skipped.
			Rank inheritRank = Utils.getRank(inherit, plugin);
			if(inheritRank != null)
				lores.add("§f   - " + inheritRank.getRankType().getVisual() + " §f:§r " + inheritRank.getName());
    	}
    	
    	content.setLores(lores);
    	content.setFlags(allFlags);
    	
    	return content;
    }
    
    /**
     * Builds a head item for a player, labelled 'player:<uuid>' for the user-list click branch,
     * with lore giving main and honorific rank, total time and resolved sub-ranks.
     */
    public static InventoryContent getContentForPlayer(PlayerData pdata, CrazyPerms plugin) {
    	InventoryContent playerContent = new InventoryContent("player:" + pdata.getPlayerUuid().toString());
		playerContent.setName("§b" + pdata.getLastSeenNickname());
		playerContent.setMat(Material.SKULL_ITEM);
		playerContent.setData((short) 3);
		playerContent.setFlags(allFlags);
		
		List<String> lores = new ArrayList<>();
		lores.add("§fGrade principal : §r" + pdata.getMainRank(plugin).getColoredVisualName());
		lores.add("§fGrade honorifique : §r" + pdata.getHonorificRank(plugin).getColoredVisualName());
		lores.add("§f");
		lores.add("§fTemps total sur le serveur : " + "§5" + Math.floor(pdata.getElapsed() / 1000l) + " secondes");
		lores.add("§f");
		// Sub-ranks that no longer resolve are skipped, so the heading can appear with no lines
		// under it.
		if(pdata.getSubRanksNames().size() > 0) {
			lores.add("§fGrades secondaires :");
			for(String subRankStr : pdata.getSubRanksNames()) {
				Rank r = Utils.getRank(subRankStr, plugin);
				if(r != null)
					lores.add("§f - " + r.getRankType().getVisual() + " §f:§r " + r.getColoredVisualName());
			}
		} else lores.add("§cPas de grade secondaire");
		
		playerContent.setLores(lores);
		
		// The modifier edits the built ItemStack at the NBT level to give the head an owner and
		// skin.
		playerContent.setModifier(new InventoryContentModifier() {
			
			@Override
			public ItemStack modifier(ItemStack item) {
				
				// Works on a server-side copy of the stack, so the input item is left as it was
				// and the result is returned as a new item.
				net.minecraft.server.v1_10_R1.ItemStack stack = CraftItemStack.asNMSCopy(item);
				
				NBTTagCompound compound = stack.getTag();
				NBTTagCompound skullOwner = new NBTTagCompound();
				// SkullOwner gets the player's UUID and last-seen name plus a textures property;
				// compound is the stack's existing tag, so the item must already carry one.
				compound.set("SkullOwner", skullOwner);
				NBTTagString uuid = new NBTTagString(pdata.getPlayerUuid().toString());
				skullOwner.set("Id", uuid);
				NBTTagString name = new NBTTagString(pdata.getLastSeenNickname());
				skullOwner.set("Name", name);
				NBTTagCompound properties = new NBTTagCompound();
				skullOwner.set("Properties", properties);
				NBTTagList textures = new NBTTagList();
				properties.set("textures", textures);
				NBTTagCompound tex = new NBTTagCompound();
				textures.add(tex);
				// The texture value is Base64 of a small JSON that points the skin at the
				// last-seen nickname, not the UUID, so the head follows that name.
				String base64Value = Base64Coder.encodeString("{\"textures\":{\"SKIN\":{\"url\":\"http://skins.minecraft.net/MinecraftSkins/" + pdata.getLastSeenNickname() + ".png\"}}}");
				NBTTagString value = new NBTTagString(base64Value);
				tex.set("Value", value);
				
				// asCraftMirror wraps the modified server stack so the returned Bukkit item
				// carries the new tag.
				return CraftItemStack.asCraftMirror(stack);
			}
		});
		
		return playerContent;
    }
    
}
