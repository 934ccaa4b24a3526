/*
 * Migrates rank and player data from the old YAML files into the plugin's manager and database.
 * The migration runs only when the marker file transfer.txt exists in the data folder. transfer
 * drives it: initRanksFromConfig walks the main and honorific sections and hands each rank section
 * to parseRankByConfigSection. That parser also fills defaultRanks, so transfer must parse the
 * ranks before it applies the defaults. initPlayersFromConfig builds PlayerData objects the same
 * way, and transfer pushes each rank and player into CrazyPerms.MAN and saves them.
 */
package fr.belronor.crazyperms;

import fr.belronor.crazyapi.configs.Config;
import fr.belronor.crazyapi.configs.ConfigManager;
import fr.belronor.crazyperms.playerdata.PlayerData;
import fr.belronor.crazyperms.rank.HonoRank;
import fr.belronor.crazyperms.rank.MainRank;
import fr.belronor.crazyperms.rank.RankBase;
import fr.belronor.crazyperms.rank.RankType;
import fr.belronor.crazyperms.rank.permissions.PermissionNode;
import fr.belronor.crazyperms.rank.permissions.PermissionNodeType;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class CPTransfer {
	

    /**
     * Ranks are read from ranks.main.<id> and ranks.honoriphic.<id>. The two sub-section names
     * also decide the rank type in parseRankByConfigSection, so changing them affects both the
     * lookup and the type chosen.
     */
    public static final String RANKS_SECTION_PATH                   = "ranks";
	public static final String RANKS_MAIN_SECTION_PATH              = "main";
	public static final String RANKS_HONO_SECTION_PATH              = "honoriphic";
	
	public static final String RANKS_VISUAL_NAME_SECTION            = "visualname";
	public static final String RANKS_INHERITANCE_SECTION            = "inheritances";
	public static final String RANKS_POWER_SECTION                  = "power";
	public static final String RANKS_PERMISSIONS_SECTION            = "permissions";
	public static final String RANKS_DEFAULT_SECTION                = "default";
	public static final String RANKS_VISUAL_CHAT_SECTION            = "visualchat";
	public static final String RANKS_VISUAL_TABLIST_SECTION         = "visualtablist";
	
	public static final String RANKS_FORMAT_SECTION                 = "format";
	public static final String RANKS_TAB_LIST_FORMAT_SECTION        = "tablistformat";
	
	public static final String RANKS_TIME_TO_GET_SECTION            = "timetoget";
	
	/**
	 * Each player entry sits under players.<uuid>, with the keys below as its children.
	 */
	public static final String PLAYERDATAS_SECTION_PATH             = "players";
	
	public static final String PLAYERDATAS_MAIN_RANK_SECTION        = "mainRank";
	public static final String PLAYERDATAS_HONORIFIC_RANK_SECTION   = "honorificRank";
	public static final String PLAYERDATAS_LAST_SEEN_NAME_SECTION   = "lastSeenName";
	public static final String PLAYERDATAS_FIRST_CONNECTED_SECTION  = "firstConnected";
	public static final String PLAYERDATAS_ELAPSED_SECTION          = "elapsed";
	public static final String PLAYERDATAS_SUBRANKS_SECTION         = "subranks";
	
	/**
	 * The first rank of each type whose section sets default: true.
	 */
	private final Map<RankType, RankBase> defaultRanks = new EnumMap<>(RankType.class);
	
	public CPTransfer() {}
	
	/**
	 * Each source file is checked on its own, so either part can run without the other. The marker
	 * is deleted at the end whatever the error count, so the migration happens once. The result of
	 * the delete is not checked.
	 */
	public void transfer() {
		
		File transferInfosFile = new File(CrazyPerms.INSTANCE.getDataFolder(), "transfer.txt");
		if(!transferInfosFile.exists()) {
			// No need to transfer
			return;
		}
		
		// We start the transfer
		CrazyPerms.LOGGER.info("Starting transfer from old file (-1.0.*) to database (1.1.*+) ...");
		
		File ranksFile = new File(CrazyPerms.INSTANCE.getDataFolder(), "ranks.yml");
		File usersFile = new File(CrazyPerms.INSTANCE.getDataFolder(), "users.yml");
		
		// Counts failed addRank calls, one failure for the whole saveRanks, and each failed player
		// save. The count is only reported in the final log line.
		int errors = 0;
		
		if(ranksFile.exists()) {
			CrazyPerms.LOGGER.info("Starting Ranks transfer to Database");
			Config rankConf = ConfigManager.addConfig(CrazyPerms.INSTANCE, "ranks");
			List<RankBase> ranks = initRanksFromConfig(rankConf);
			// The in-memory main and honorific rank lists are emptied first, so only the migrated
			// ranks remain; saveRanks then deletes the stored rows of the others. A false return
			// from addRank counts as one error and the loop carries on.
			CrazyPerms.MAN.getRanks(RankType.MAIN).clear();
			CrazyPerms.MAN.getRanks(RankType.HONO).clear();
			for(RankBase r : ranks) {
				if(CrazyPerms.MAN.addRank(r)) {
					CrazyPerms.LOGGER.info("  > New Rank transfered '" + r.getFullIdentifier() + "'");
				} else {
					errors++;
					CrazyPerms.LOGGER.info("  > WARN : Rank failed to transfer '" + r.getFullIdentifier() + "'");
				}
			}
			// Defaults are applied only after every rank has been added, so setDefault is given
			// identifiers that are already in the manager. The map was filled while
			// initRanksFromConfig ran.
			for(RankBase r : defaultRanks.values())
				CrazyPerms.MAN.setDefault(r.getType(), r.getIdentifier());
			// A failing saveRanks counts as one error for the whole batch, and the player
			// migration still runs.
			try {
				CrazyPerms.MAN.saveRanks();
			} catch (SQLException e) {
				errors++;
				CrazyPerms.LOGGER.info("  > WARN : Ranks failed to be stored : " + e.getMessage());
			}
			CrazyPerms.LOGGER.info("Ranks transfer finished");
		}
		
		if(usersFile.exists()) {
			CrazyPerms.LOGGER.info("Starting PlayerDatas transfer to Database");
			Config pdatasConf = ConfigManager.addConfig(CrazyPerms.INSTANCE, "users");
			List<PlayerData> pdatas = initPlayersFromConfig(pdatasConf);
			// Each entry is added to the manager's list before savePlayerData is called with its
			// UUID. A failed save leaves the entry in memory and adds one error.
			CrazyPerms.MAN.getPlayerDatas().clear();
			for(PlayerData pdata : pdatas) {
				CrazyPerms.MAN.getPlayerDatas().add(pdata);
				try {
					CrazyPerms.MAN.savePlayerData(pdata.getUuid());
					CrazyPerms.LOGGER.info("  > New PlayerData transfered '" + pdata.getUuid().toString() + "'");
				} catch (SQLException e) {
					errors++;
					CrazyPerms.LOGGER.info("  > WARN : PlayerData failed to transfer '" + pdata.getUuid().toString() + "'");
				}
			}
			CrazyPerms.LOGGER.info("PlayerDatas transfer finished");
		}
		
		CrazyPerms.LOGGER.info("Transfer to Database finished with " + errors + " errors.. After that you can delete old files (config.yml, ranks.yml, users.yml)");
		transferInfosFile.delete();
		
	}
	
	/**
	 * Main ranks come first, then honorific ones, each group in the section's key order. A missing
	 * or empty section adds nothing, and a file with neither section gives an empty list.
	 */
	public List<RankBase> initRanksFromConfig(Config config) {
		
		List<RankBase> ranks = new ArrayList<>();
		FileConfiguration c = config.getConfig();
		
		if(c.contains(CPTransfer.RANKS_SECTION_PATH + "." + CPTransfer.RANKS_MAIN_SECTION_PATH)
				&& c.getConfigurationSection(CPTransfer.RANKS_SECTION_PATH + "." + CPTransfer.RANKS_MAIN_SECTION_PATH).getKeys(false).size() > 0) {
			for(String path : c.getConfigurationSection(CPTransfer.RANKS_SECTION_PATH + "." + CPTransfer.RANKS_MAIN_SECTION_PATH).getKeys(false)) {
				// For key "admin" this builds "ranks.main.admin".
				String realPath = CPTransfer.RANKS_SECTION_PATH + "." + CPTransfer.RANKS_MAIN_SECTION_PATH + "." + path;
				ConfigurationSection section = c.getConfigurationSection(realPath);
				RankBase rank = parseRankByConfigSection(section);
				ranks.add(rank);
			}
		}
		
		if(c.contains(CPTransfer.RANKS_SECTION_PATH + "." + CPTransfer.RANKS_HONO_SECTION_PATH)
				&& c.getConfigurationSection(CPTransfer.RANKS_SECTION_PATH + "." + CPTransfer.RANKS_HONO_SECTION_PATH).getKeys(false).size() > 0) {
			for(String path : c.getConfigurationSection(CPTransfer.RANKS_SECTION_PATH + "." + CPTransfer.RANKS_HONO_SECTION_PATH).getKeys(false)) {
				String realPath = CPTransfer.RANKS_SECTION_PATH + "." + CPTransfer.RANKS_HONO_SECTION_PATH + "." + path;
				ConfigurationSection section = c.getConfigurationSection(realPath);
				RankBase rank = parseRankByConfigSection(section);
				ranks.add(rank);
			}
		}
		
		return ranks;
		
	}
	
	/**
	 * Missing values get defaults: power falls back to -1 when absent or not an int, and the
	 * default flag to false. The three visual strings fall back to the section name.
	 */
	public RankBase parseRankByConfigSection(ConfigurationSection section) {
		
		// First, Common things

		String name = section.getName();
		String visualName = section.getString(CPTransfer.RANKS_VISUAL_NAME_SECTION);
		List<?> inheritanceUnknow = section.getList(CPTransfer.RANKS_INHERITANCE_SECTION);
		Integer power = -1;
		if(section.contains(CPTransfer.RANKS_POWER_SECTION) && section.isInt(CPTransfer.RANKS_POWER_SECTION)) power = section.getInt(CPTransfer.RANKS_POWER_SECTION);
		Boolean defaultRank = false;
		if(section.contains(CPTransfer.RANKS_DEFAULT_SECTION) && section.isBoolean(CPTransfer.RANKS_DEFAULT_SECTION)) defaultRank = section.getBoolean(CPTransfer.RANKS_DEFAULT_SECTION);
		
		List<?> permissionsUnknow = section.getList(CPTransfer.RANKS_PERMISSIONS_SECTION);
		
		String visualChat = section.getString(CPTransfer.RANKS_VISUAL_CHAT_SECTION);
		String visualTabList = section.getString(CPTransfer.RANKS_VISUAL_TABLIST_SECTION);
		
		RankBase rank = null;

		// The type comes from the parent section's name, so a section under ranks.main becomes a
		// MainRank and one under ranks.honoriphic a HonoRank.
		String sectionType = section.getParent().getName();

		if(sectionType.equals(CPTransfer.RANKS_MAIN_SECTION_PATH)) {
			rank = new MainRank(name);
			MainRank mRank = (MainRank) rank;
			String format = section.getString(CPTransfer.RANKS_FORMAT_SECTION);
			// A format missing from the YAML is left as whatever MainRank already holds.
			if(format != null) mRank.setChatFormat(format);
			String tabListFormat = section.getString(CPTransfer.RANKS_TAB_LIST_FORMAT_SECTION);
			if(tabListFormat != null) mRank.setTablistFormat(tabListFormat);
		} else if(sectionType.equals(CPTransfer.RANKS_HONO_SECTION_PATH)) {
			rank = new HonoRank(name);
			HonoRank hRank = (HonoRank) rank;
			int timetoget = 0;
			if(section.contains(CPTransfer.RANKS_TIME_TO_GET_SECTION) && section.isInt(CPTransfer.RANKS_TIME_TO_GET_SECTION)) timetoget = section.getInt(CPTransfer.RANKS_TIME_TO_GET_SECTION);
			// The value is read in seconds and stored in milliseconds, so 3600 becomes 3600000.
			// Missing or non-int values give 0. The cast to long comes before the multiply, so
			// large second counts don't overflow int.
			hRank.setMsToPass((long) timetoget*1000l);
		}
		
		rank.setVisualName(visualName != null ? visualName : name);
		rank.setVisualChat(visualChat != null ? visualChat : name);
		rank.setVisualTablist(visualTabList != null ? visualTabList : name);
		rank.setPower(power);
		// putIfAbsent keeps the first default rank seen per type. Later ranks of the same type
		// that are also marked default are ignored.
		if(defaultRank) defaultRanks.putIfAbsent(rank.getType(), rank);
		
		if(inheritanceUnknow != null) {
			for(Object inheritance : inheritanceUnknow) {
				// Non-string list entries are skipped silently.
				if(inheritance instanceof String) {
					rank.getInheritances().add((String) inheritance);
				}
			}
		}
		
		if(permissionsUnknow != null) {
			for(Object permission : permissionsUnknow) {
				if(permission instanceof String) {
					String str = ((String) permission);
					// An entry has the form node§-§world1§;§world2, split on section-sign
					// separators. For example, "-essentials.fly§-§world§;§nether" gives node
					// "essentials.fly", type DENY, worlds [world, nether] and allWorlds false.
					String[] parsed = str.split("\u00a7-\u00a7");
					String parsed0 = parsed[0];
					// Entries without a leading '-' get IGNORE, and only a '-' prefix produces
					// DENY. The prefix is stripped before the node is built.
					PermissionNodeType mode = PermissionNodeType.IGNORE;
					if(parsed0.startsWith("-")) {
						parsed0 = parsed0.substring(1);
						mode = PermissionNodeType.DENY;
					}
					// Only parsed[1] is read as the world list; any further segments are dropped.
					// With no world part, the node applies to all worlds.
					if(parsed.length > 1) {
						List<String> worldsList = new ArrayList<>();
						for(String world : parsed[1].split("\u00a7;\u00a7")) {
							worldsList.add(world);
						}
						PermissionNode node = new PermissionNode(parsed0).setAllWorlds(false).setNodeType(mode);
						node.getEffectivesWorlds().addAll(worldsList);
						rank.getPermissions().add(node);
					} else {
						rank.getPermissions().add(new PermissionNode(parsed0).setNodeType(mode).setAllWorlds(true));
					}
				}
			}
		}
		
		return rank;
	}
	
	/**
	 * Each key under players must be a UUID string. UUID.fromString throws
	 * IllegalArgumentException on a malformed key, which aborts the whole list and the transfer
	 * that called it.
	 */
	public List<PlayerData> initPlayersFromConfig(Config config) {
		
		List<PlayerData> pdatas = new ArrayList<>();
		FileConfiguration c = config.getConfig();
		
		if(c.contains(CPTransfer.PLAYERDATAS_SECTION_PATH)) {
			for(String path : c.getConfigurationSection(CPTransfer.PLAYERDATAS_SECTION_PATH).getKeys(false)) {
				String realPath = CPTransfer.PLAYERDATAS_SECTION_PATH + "." + path;
				UUID uuid = UUID.fromString(path);
				PlayerData playerData = new PlayerData(uuid);
				
				// Absent keys give null from getString here, and 0 from the getLong calls below.
				String mainRank = c.getString(realPath + "." + CPTransfer.PLAYERDATAS_MAIN_RANK_SECTION);
				String honorificRank = c.getString(realPath + "." + CPTransfer.PLAYERDATAS_HONORIFIC_RANK_SECTION);
				playerData.setMainRank(mainRank);
				playerData.setHonoRank(honorificRank);
				
				String lastSeenNickname = c.getString(realPath + "." + CPTransfer.PLAYERDATAS_LAST_SEEN_NAME_SECTION);
				playerData.setNickname(lastSeenNickname);
				
				long firstConnected = c.getLong(realPath + "." + CPTransfer.PLAYERDATAS_FIRST_CONNECTED_SECTION);
				playerData.setFirstConnected(firstConnected);
				long elapsed = c.getLong(realPath + "." + CPTransfer.PLAYERDATAS_ELAPSED_SECTION);
				playerData.setElapsed(elapsed);
				
				List<?> rawSubRanks = c.getList(realPath + "." + CPTransfer.PLAYERDATAS_SUBRANKS_SECTION);
				if(rawSubRanks != null) {
					for(Object subRank : rawSubRanks) {
						if(subRank instanceof String) {
							playerData.getSubranks().add((String) subRank);
						}
					}
				}
				
				playerData.getNodes();
				
				pdatas.add(playerData);
			}
		}
		
		return pdatas;
		
	}
	
}
