/*
 * Holds every main and honorific rank in one list, and loads that list from and saves it to a
 * plugin config under "ranks.main" and "ranks.honoriphic". initFromConfig clears the list, parses
 * each rank section with parseRankByConfigSection, then primes each rank's permissions.
 * saveToConfig wipes both subtrees and writes every rank back, so edits made through addRank or
 * the remove methods reach the file only once it is called. Lookups and power-ordered neighbours
 * are worked out from copies filtered by type. Removing a rank also moves players who held it to
 * the default rank of that type.
 */
package fr.belronor.crazyperms.ranks;

import fr.belronor.crazyapi.configs.Config;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.permissions.PermissionNode;
import fr.belronor.crazyperms.permissions.PermissionNode.PermMode;
import fr.belronor.crazyperms.players.PlayerData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class RankManager {

	/* =======================
			CONFIG PATH
	   ======================= */
	
	// Main ranks path
	public static final String RANKS_SECTION_PATH = "ranks";
	/**
	 * Rank keys sit two levels down, so a main rank named "admin" is read from "ranks.main.admin".
	 */
	public static final String RANKS_MAIN_SECTION_PATH = "main";
	/**
	 * Also compared with a section's parent name in parseRankByConfigSection to decide that the
	 * rank is honorific.
	 */
	public static final String RANKS_HONO_SECTION_PATH = "honoriphic";

	// Rank sections
	public static final String RANKS_VISUAL_NAME_SECTION = "visualname";
	public static final String RANKS_INHERITANCE_SECTION = "inheritances";
	public static final String RANKS_POWER_SECTION = "power";
	public static final String RANKS_PERMISSIONS_SECTION = "permissions";
	public static final String RANKS_DEFAULT_SECTION = "default";

	public static final String RANKS_VISUAL_CHAT_SECTION = "visualchat";
	public static final String RANKS_VISUAL_TABLIST_SECTION = "visualtablist";

	// Main Ranks specifics sections
	public static final String RANKS_FORMAT_SECTION = "format";
	public static final String RANKS_TAB_LIST_FORMAT_SECTION = "tablistformat";

	// Hono Ranks specifics sections
	public static final String RANKS_TIME_TO_GET_SECTION = "timetoget";
	
	/**
	 * Gives access to the debug flag, the rank manager used in initRankPermsForAll and the player
	 * list used by the remove methods.
	 */
	public final CrazyPerms cp;
	public final Logger log;

	/* =======================
			RANKS VAR
	   ======================= */
	
	// Contains all Ranks of CrazyPerms
	private List<Rank> ranks = null;
	
	/* =======================
			METHODS
	   ======================= */

    public RankManager(CrazyPerms cp) {
		this.cp = cp;
		this.log = CrazyPerms.LOGGER;

		// Starts empty, so getters return empty lists before initFromConfig runs.
		ranks = new ArrayList<Rank>();
	}
	
	public boolean initFromConfig(Config config){
		// Clearing first makes a reload replace the ranks rather than add to them.
		ranks.clear();
		boolean success = true;
		FileConfiguration c = config.getConfig();
		boolean save = false;
		
		// Init Main Ranks
		if (c.contains(RANKS_SECTION_PATH + "." + RANKS_MAIN_SECTION_PATH) 
				&& c.getConfigurationSection(RANKS_SECTION_PATH + "." + RANKS_MAIN_SECTION_PATH).getKeys(false).size() > 0){

			// Main ranks are added before honorific ones, so in the shared list all main ranks
			// come first, in the config's key order.
			for (String path : c.getConfigurationSection(RANKS_SECTION_PATH + "." + RANKS_MAIN_SECTION_PATH).getKeys(false)){
				String realPath = RANKS_SECTION_PATH + "." + RANKS_MAIN_SECTION_PATH + "." + path;

				ConfigurationSection section = c.getConfigurationSection(realPath);
				Rank rank = parseRankByConfigSection(section);
				
				if(cp.configs.debug){
					logNewRank(rank, log);
				}
				
				ranks.add(rank);
			}
			
		}

		// Same loading as for main ranks; an honorific rank may share a name with a main rank,
		// since nothing here checks names.
		if (c.contains(RANKS_SECTION_PATH + "." + RANKS_HONO_SECTION_PATH) 
				&& c.getConfigurationSection(RANKS_SECTION_PATH + "." + RANKS_HONO_SECTION_PATH).getKeys(false).size() > 0){

			for (String path : c.getConfigurationSection(RANKS_SECTION_PATH + "." + RANKS_HONO_SECTION_PATH).getKeys(false)){
				String realPath = RANKS_SECTION_PATH + "." + RANKS_HONO_SECTION_PATH + "." + path;
			
				ConfigurationSection section = c.getConfigurationSection(realPath);
				Rank rank = parseRankByConfigSection(section);
				
				if(cp.configs.debug){
					logNewRank(rank, log);
				}
				
				ranks.add(rank);
			}
			
		}
		
		// Runs only after both loops, so every rank from the file is already in the list when
		// permissions are primed.
		initRankPermsForAll();

		if(save){
			saveToConfig(config);
		}
		
		return success;
	}
	
	public void initRankPermsForAll(){
		// Call rank.getAllPerms() to init the permissions of each rank
		for(Rank rank : cp.rankManager.getRanks()){
			// Calls getAllPerms with true on each rank, going through cp.rankManager rather than
			// this instance.
			rank.getAllPerms(cp, true);
		}
	}
	
	public List<String> getMainRanksInheritsOf(String rankName){
		List<String> mRanks = new ArrayList<String>();

		// Each match adds one entry, so a name that getAllIhnertitsRanks repeats gives a repeated
		// main rank name in the result.
		for(MainRank mRank : getMainRanks()){
			for(String inheritRank : mRank.getAllIhnertitsRanks(cp)){
				if(inheritRank.equals(rankName)){
					mRanks.add(mRank.getName());
				}
			}
		}

		return mRanks;
	}
	
	public List<String> getHonorificRanksInheritsOf(String rankName){
		List<String> hRanks = new ArrayList<String>();

		for(HonorificRank hRank : getHonorificRanks()){
			for(String inheritRank : hRank.getAllIhnertitsRanks(cp)){
				if(inheritRank.equals(rankName)){
					hRanks.add(hRank.getName());
				}
			}
		}

		return hRanks;
	}

	public MainRank getDefaultMainRank(){
		// The first main rank flagged as default, in list order, wins even if several are flagged.
		for (MainRank mRank : getMainRanks()){
			if(mRank.isDefaultRank()){
				return mRank;
			}
		}

		List<MainRank> mRanks = getMainRanks();

		// Sorting is safe here because getMainRanks returns a fresh list, not the manager's own.
		// With no main ranks, get(0) throws IndexOutOfBoundsException.
		mRanks.sort(new RankComparatorByPower());

		return mRanks.get(0);
	}

	public HonorificRank getDefaultHonorificRank(){
		for (HonorificRank hRank : getHonorificRanks()){
			if(hRank.isDefaultRank()){
				return hRank;
			}
		}

		List<HonorificRank> hRanks = getHonorificRanks();

		// Fallback as for main ranks: the first honorific rank after sorting with
		// RankComparatorByPower, throwing IndexOutOfBoundsException when there are none.
		hRanks.sort(new RankComparatorByPower());

		return hRanks.get(0);
	}
	
	/**
	 * Unlike getDefaultMainRank, returns null when no main rank is flagged, with no fallback by
	 * power.
	 */
	public MainRank getOnlyDefaultMainRank(){
		for (MainRank mRank : getMainRanks()){
			if(mRank.isDefaultRank()){
				return mRank;
			}
		}
		return null;
	}
	
	public HonorificRank getOnlyDefaultHonorificRank(){
		for (HonorificRank hRank : getHonorificRanks()){
			if(hRank.isDefaultRank()){
				return hRank;
			}
		}
		return null;
	}
	
	@Deprecated
	public Rank getRank(String name){
		// Searches both types, so for a name used by a main and an honorific rank the one earlier
		// in the list is returned, which after initFromConfig is the main rank.
		for(Rank r : ranks){
			if(r.getName().equals(name)){
				return r;
			}
		}
		return null;
	}

	public MainRank getMainRankAfterByPower(String rankName) throws NullPointerException {
		MainRank raw = getMainRank(rankName);
		if(raw == null){
			// An unknown name is reported by throwing, while a known name with no neighbour gives
			// null.
			throw new NullPointerException("Le rang principale '" + rankName +"' n'existe pas");
		}
		
		List<MainRank> mRanks = getMainRanks();
		mRanks.sort(new RankComparatorByPower());
		
		boolean selected = false;
		// Walks the sorted copy and returns the element right after the named one; for ranks A, B,
		// C in comparator order, "B" gives C and "C" gives null.
		for(MainRank mRank : mRanks){
			if(selected){
				return mRank;
			}else if(mRank.getName().equals(rankName)){
				selected = true;
			}
		}
		
		return null;
	}

	public HonorificRank getHonorificRankAfterByPower(String rankName) throws NullPointerException {
		HonorificRank raw = getHonorificRank(rankName);
		if(raw == null){
			throw new NullPointerException("Le rang honorifique '" + rankName +"' n'existe pas");
		}
		
		List<HonorificRank> hRanks = getHonorificRanks();
		hRanks.sort(new RankComparatorByPower());
		
		boolean selected = false;
		for(HonorificRank hRank : hRanks){
			if(selected){
				return hRank;
			}else if(hRank.getName().equals(rankName)){
				selected = true;
			}
		}
		
		return null;
	}

	public MainRank getMainRankBeforeByPower(String rankName) throws NullPointerException {
		MainRank raw = getMainRank(rankName);
		if(raw == null){
			throw new NullPointerException("Le rang principale '" + rankName +"' n'existe pas");
		}
		
		List<MainRank> mRanks = getMainRanks();
		// Uses the inverted comparator, so the same walk returns the neighbour on the other side;
		// for A, B, C, "B" gives A.
		mRanks.sort(new RankComparatorByPowerInvert());
		
		boolean selected = false;
		for(MainRank mRank : mRanks){
			if(selected){
				return mRank;
			}else if(mRank.getName().equals(rankName)){
				selected = true;
			}
		}
		
		return null;
	}

	public HonorificRank getHonorificRankBeforeByPower(String rankName) throws NullPointerException {
		HonorificRank raw = getHonorificRank(rankName);
		if(raw == null){
			throw new NullPointerException("Le rang honorifique '" + rankName +"' n'existe pas");
		}
		
		List<HonorificRank> hRanks = getHonorificRanks();
		hRanks.sort(new RankComparatorByPowerInvert());
		
		boolean selected = false;
		for(HonorificRank hRank : hRanks){
			if(selected){
				return hRank;
			}else if(hRank.getName().equals(rankName)){
				selected = true;
			}
		}
		return null;
	}
	
	public long getTotalTimeForHonorificRank(String rankName){
		HonorificRank raw = getHonorificRank(rankName);
		if(raw == null){
			// An unknown honorific rank gives -1 rather than throwing, unlike the neighbour
			// lookups.
			return -1;
		}
		
		List<HonorificRank> hRanks = getHonorificRanks();
		hRanks.sort(new RankComparatorByPower());

		long totalTime = 0;
		
		// Sums the times of every honorific rank up to and including the named one in comparator
		// order; with times 60, 120 and 300 for A, B and C, asking for C gives (60 + 120 + 300) *
		// 1000 = 480000.
		for(HonorificRank hRank : hRanks){
			// The long literal makes the multiplication happen in long arithmetic, so large times
			// do not wrap around as int products would.
			totalTime += hRank.getTimeToGet() * 1000L;
			if(hRank.getName().equals(rankName)){
				break;
			}
		}
		
		return totalTime;
	}

	/**
	 * The section must sit directly under "main" or "honoriphic", since its parent's name picks
	 * the rank type; for any other parent no rank is built and the later setters fail with a
	 * NullPointerException.
	 */
	public Rank parseRankByConfigSection(ConfigurationSection section){
		String name = section.getName();
		
		String visualName = section.getString(RANKS_VISUAL_NAME_SECTION);
		List<?> inheritanceUnknow = section.getList(RANKS_INHERITANCE_SECTION);
		
		// A missing or non-integer power leaves -1.
		Integer power = -1;
		if(section.contains(RANKS_POWER_SECTION) && section.isInt(RANKS_POWER_SECTION)){
			power = section.getInt(RANKS_POWER_SECTION);
		}
		
		// A missing or non-boolean default flag leaves the rank non-default.
		Boolean defaultRank = false;
		if(section.contains(RANKS_DEFAULT_SECTION) && section.isBoolean(RANKS_DEFAULT_SECTION)){
			defaultRank = section.getBoolean(RANKS_DEFAULT_SECTION);
		}
		
		List<?> permissionsUnknow = section.getList(RANKS_PERMISSIONS_SECTION);
		
		String visualChat = section.getString(RANKS_VISUAL_CHAT_SECTION);
		String visualTabList = section.getString(RANKS_VISUAL_TABLIST_SECTION);
		
		Rank rank = null;
		
		String sectionType = section.getParent().getName();
		if(sectionType.equals(RANKS_MAIN_SECTION_PATH)){
			// Is a Main Rank
			rank = new MainRank(name);
			MainRank mRank = (MainRank)rank;
			
			String format = section.getString(RANKS_FORMAT_SECTION);
			if(format != null){
				mRank.setFormat(format);
			}

			String tabListFormat = section.getString(RANKS_TAB_LIST_FORMAT_SECTION);
			if(tabListFormat != null){
				mRank.setTabListFormat(tabListFormat);
			}
			
		}else if(sectionType.equals(RANKS_HONO_SECTION_PATH)){
			// Is a honorific Rank
			rank = new HonorificRank(name);
			HonorificRank hRank = (HonorificRank)rank;
			
			// A missing or non-integer time leaves 0, so the rank adds nothing to
			// getTotalTimeForHonorificRank.
			int timetoget = 0;
			if(section.contains(RANKS_TIME_TO_GET_SECTION) && section.isInt(RANKS_TIME_TO_GET_SECTION)){
				timetoget = section.getInt(RANKS_TIME_TO_GET_SECTION);
			}

			hRank.setTimeToGet(timetoget);
			
		}
		
		// The visual name, chat and tab list texts each fall back to the section name when absent.
		rank.setVisualName(visualName != null ? visualName : name);

		rank.setVisualChat(visualChat != null ? visualChat : name);
		rank.setVisualTabList(visualTabList != null ? visualTabList : name);
		
		rank.setPower(power);
		rank.setDefaultRank(defaultRank);
		
		// Add inheritance
		if(inheritanceUnknow != null){
			for(Object inheritance : inheritanceUnknow){
				// List entries that are not strings are skipped without a warning.
				if(inheritance instanceof String){
					rank.addInheritance((String)inheritance);
				}
			}
		}
		
		// Add perms
		if(permissionsUnknow != null){
			for(Object permission : permissionsUnknow){
				if(permission instanceof String){
					String permissionString = (String)permission;
					// The text before "§-§" is the permission and the text after it a world list
					// split on "§;§"; "-a.b§-§w1§;§w2" becomes permission "a.b" in SUB mode
					// limited to worlds w1 and w2.
					String[] parsed = permissionString.split("§-§");
					String permName = parsed[0];
					
					PermMode mode = PermMode.ADD;
					if(permName.startsWith("-")){
						// Only one leading minus is removed, and it switches the mode from ADD to
						// SUB.
						permName = permName.substring(1);
						mode = PermMode.SUB;
					}
					
					if(parsed.length > 1){
						List<String> worldsList = new ArrayList<String>();
						for(String world : parsed[1].split("§;§")){
							worldsList.add(world);
						}
						rank.addPermission(permName, worldsList, mode);
					}else{
						// Without a world part the permission is added through the overload that
						// takes no world list.
						rank.addPermission(permName, mode);
					}
				}else{
					continue;
				}
			}
		}else{
			// No perms
			return rank;
		}
		return rank;
	}
	
	public static void logNewRank(Rank rank, Logger log){
		log.info("----");
		// Any rank that is not a MainRank is labelled honorific here.
		log.info("New rank --> '" + rank.getName() + "' as " + (rank instanceof MainRank ? "Main rank" : "Honorific rank"));
		log.info("\t- Visual Name --> '" + rank.getVisualName() + "'");
		log.info("\t- Power --> " + rank.getPower());
		log.info("\t- Is default --> " + rank.isDefaultRank());
		log.info("\t- Permissions -->");
		for(PermissionNode perm : rank.getPermissions()){
			// The world restriction is printed only when the node has worlds.
			log.info("\t\t- " + perm.getPermission() + (!perm.getWorlds().isEmpty() ? " Only in : " + Arrays.toString(perm.getWorlds().toArray(new String[perm.getWorlds().size()])) : "") + " [MODE=" + perm.getMode() + "]");
		}
		
		log.info("\t- Inheritance -->");
		for(String inherit : rank.getInheritances()){
			log.info("\t\t- " + inherit);
		}

		// Type-specific fields come last: chat and tab list formats for main ranks, time to get
		// for honorific ones.
		if(rank instanceof MainRank){
			MainRank mRank = (MainRank)rank;
			log.info("\t- Chat Format --> " + mRank.getFormat());
			log.info("\t- Tab list format --> " + mRank.getTabListFormat());
		}else if(rank instanceof HonorificRank){
			HonorificRank hRank = (HonorificRank)rank;
			log.info("\t- Time to get --> " + hRank.getTimeToGet());
		}

		log.info("----");
	}
	
	public boolean saveToConfig(Config config){
		boolean success = true;
		
		FileConfiguration conf = config.getConfig();
		
		// The config must already contain a "ranks" section; otherwise section is null and the
		// next line throws.
		ConfigurationSection section = conf.getConfigurationSection(RANKS_SECTION_PATH);
		
		// Both subtrees are erased before rewriting, so a rank no longer in the list also
		// disappears from the file.
		section.set(RANKS_MAIN_SECTION_PATH, null);
		section.set(RANKS_HONO_SECTION_PATH, null);
		
		for(Rank rank : ranks){

			String name = rank.getName(); // Rank name
			
			String visualName = rank.getVisualName();
			
			String visualChat = rank.getVisualChat();
			String visualTabList = rank.getVisualTabList();
			
			List<String> inherit = rank.getInheritances();
			
			List<PermissionNode> perms = rank.getPermissions();
			List<String> permsStrings = new ArrayList<String>();
			Collections.sort(permsStrings);
			for(PermissionNode node : perms){
				// A SUB node is written with a leading minus, the marker parseRankByConfigSection
				// reads back as SUB mode.
				permsStrings.add((node.getMode() == PermMode.SUB ? "-" : "") + node.toString());
			}

			int power = rank.getPower();
			boolean defaultRank = rank.isDefaultRank();

			ConfigurationSection c = null;
			String path = null;
			
			// Both branches write the same shared keys, then the keys only their type has; a rank
			// of neither type writes nothing.
			if(rank instanceof MainRank){
				MainRank mainRank = (MainRank)rank;
				
				c = section.getConfigurationSection(RANKS_MAIN_SECTION_PATH);
				if(c == null){
					c = section.createSection(RANKS_MAIN_SECTION_PATH);
				}
				
				path = name;
				c.set(path + "." + RANKS_VISUAL_NAME_SECTION, visualName);
				c.set(path + "." + RANKS_INHERITANCE_SECTION, inherit);
				c.set(path + "." + RANKS_PERMISSIONS_SECTION, permsStrings);
				c.set(path + "." + RANKS_POWER_SECTION, power);
				c.set(path + "." + RANKS_DEFAULT_SECTION, defaultRank);

				c.set(path + "." + RANKS_VISUAL_CHAT_SECTION, visualChat);
				c.set(path + "." + RANKS_VISUAL_TABLIST_SECTION, visualTabList);
				
				String format = mainRank.getFormat();
				c.set(path + "." + RANKS_FORMAT_SECTION, format);

				String tabListFormat = mainRank.getTabListFormat();
				c.set(path + "." + RANKS_TAB_LIST_FORMAT_SECTION, tabListFormat);
				
			}else if(rank instanceof HonorificRank){
				HonorificRank honorificRank = (HonorificRank)rank;
				
				c = section.getConfigurationSection(RANKS_HONO_SECTION_PATH);
				if(c == null){
					c = section.createSection(RANKS_HONO_SECTION_PATH);
				}

				path = name;
				c.set(path + "." + RANKS_VISUAL_NAME_SECTION, visualName);
				c.set(path + "." + RANKS_INHERITANCE_SECTION, inherit);
				c.set(path + "." + RANKS_PERMISSIONS_SECTION, permsStrings);
				c.set(path + "." + RANKS_POWER_SECTION, power);
				c.set(path + "." + RANKS_DEFAULT_SECTION, defaultRank);

				c.set(path + "." + RANKS_VISUAL_CHAT_SECTION, visualChat);
				c.set(path + "." + RANKS_VISUAL_TABLIST_SECTION, visualTabList);

				int timetoget = honorificRank.getTimeToGet();
				c.set(path + "." + RANKS_TIME_TO_GET_SECTION, timetoget);
				
			}
			
		}
		
		try {
			// A failed write turns into a false return; the in-memory settings have already been
			// changed either way.
			config.saveWithThrow();
		} catch (IOException e) {
			success = false;
		}
		return success;
	}
	
	/* =======================
			   GETTERS
	   ======================= */

	public List<Rank> getRanks(){
		// Returns the live list itself, so callers that change it change the manager's ranks.
		return ranks;
	}

	public List<MainRank> getMainRanks(){
		// Builds a new list on each call, in the shared list's order, so callers may sort or
		// change it freely.
		List<MainRank> mainRanks = new ArrayList<MainRank>();
		for(Rank r : ranks){
			if(r instanceof MainRank){
				mainRanks.add((MainRank)r);
			}
		}
		return mainRanks;
	}

	public List<HonorificRank> getHonorificRanks(){
		List<HonorificRank> honorificRanks = new ArrayList<HonorificRank>();
		
		for(Rank r : ranks){
			if(r instanceof HonorificRank){
				honorificRanks.add((HonorificRank)r);
			}
		}
		
		return honorificRanks;
	}

	public MainRank getMainRank(String name){
		for(MainRank mRank : getMainRanks()){
			if(mRank.getName().equals(name)){
				return mRank;
			}
		}
		return null;
	}

	public HonorificRank getHonorificRank(String name){
		for(HonorificRank hRank : getHonorificRanks()){
			if(hRank.getName().equals(name)){
				return hRank;
			}
		}
		return null;
	}
	
	/* =======================
	               MANAGEMENT
	   ======================= */
	
	public boolean addRank(Rank rank){
		// Names need to be unique only within one type, so the same name may exist once as main
		// and once as honorific; a rank of neither type is refused.
		if((rank instanceof MainRank && getMainRank(rank.getName()) == null) || (rank instanceof HonorificRank && getHonorificRank(rank.getName()) == null)){
			ranks.add(rank);
			return true;
		}
		return false;
	}

	public boolean removeMainRank(String name){
		int index = 0;
		int selectedIndex = -1;
		// The loop does not stop at a match, so if several main ranks share the name the last one
		// is removed.
		for(Rank r : ranks){
			if(r.getName().equals(name) && r instanceof MainRank){
				selectedIndex = index;
			}
			index++;
		}
		
		if(selectedIndex != -1){
			// Removing before reassigning keeps getDefaultMainRank from choosing the rank being
			// deleted; if no main rank is left and some player held it, that call throws.
			ranks.remove(selectedIndex);

			// Correction des datas des joueurs
			for(PlayerData pdata : cp.playerManager.getPlayerDatas()){
				if(pdata.getMainRankName().equals(name)){
					pdata.setMainRankName(getDefaultMainRank().getName());
					// The player's formatted data is refreshed so it reflects the new rank.
					pdata.updateFormated(cp);
				}
			}
			return true;
		}
		
		return false;
	}

	public boolean removeHonorificRank(String name){
		int index = 0;
		int selectedIndex = -1;
		for(Rank r : ranks){
			// Same search as removeMainRank, but only honorific ranks match, keeping a main rank
			// of the same name.
			if(r.getName().equals(name) && r instanceof HonorificRank){
				selectedIndex = index;
			}
			index++;
		}
		
		if(selectedIndex != -1){
			ranks.remove(selectedIndex);
			
			// Correction des datas des joueurs
			for(PlayerData pdata : cp.playerManager.getPlayerDatas()){
				if(pdata.getHonorificRankName().equals(name)){
					// The fallback comes from getDefaultHonorificRank, called after the removal,
					// so it never returns the removed rank.
					pdata.setHonorificRankName(getDefaultHonorificRank().getName());
					pdata.updateFormated(cp);
				}
			}
			return true;
		}
		
		return false;
	}
	
}
