/*
 * Keeps the in-memory list of PlayerData records, fills it from and writes it back to the
 * "players" section of a Config, and runs a repeating asynchronous task over that same list. The
 * constructor passes the list to a HonorificTimingsUpdater and schedules it at once, so the task
 * and every lookup, creation and save method share one ArrayList. Normal use is initFromConfig to
 * load from disk, then initPlayers to add online players and refresh attachments, then
 * saveToConfig to persist. Lookups are linear scans that return null when nothing matches.
 */
package fr.belronor.crazyperms.players;

import fr.belronor.crazyapi.configs.Config;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.ranks.HonorificRank;
import fr.belronor.crazyperms.ranks.MainRank;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class PlayerManager {

	//Sections
	public static final String PLAYERDATAS_SECTION_PATH = "players";
	public static final String PLAYERDATAS_MAIN_RANK_SECTION = "mainRank";
	public static final String PLAYERDATAS_HONORIFIC_RANK_SECTION = "honorificRank";
	public static final String PLAYERDATAS_LAST_SEEN_NAME_SECTION = "lastSeenName";
	public static final String PLAYERDATAS_FIRST_CONNECTED_SECTION = "firstConnected";
	public static final String PLAYERDATAS_ELAPSED_SECTION = "elapsed";
	public static final String PLAYERDATAS_SUBRANKS_SECTION = "subranks";
	
	/**
	 * Period of the updater timer: 20 * 30 = 600 ticks, which is 30 seconds at Bukkit's nominal 20
	 * ticks per second. It is also given to the HonorificTimingsUpdater constructor.
	 */
	public static final long time = 20 * 30;
	
	/**
	 * The one list shared with timingsUpdater; methods change its contents but never replace it,
	 * so the updater keeps seeing current data.
	 */
	private List<PlayerData> playerDatas = null;
	private HonorificTimingsUpdater timingsUpdater = null;
	/**
	 * Handle of the scheduled timer, kept so stopTimingUpdater can cancel it.
	 */
	private BukkitTask timingsUpdaterTask = null;
	
	public final CrazyPerms cp;
	public final Logger log;
	
	public PlayerManager(CrazyPerms cp) {
		this.cp = cp;
		this.log = CrazyPerms.LOGGER;
		this.playerDatas = new ArrayList<PlayerData>();
		// The updater receives this exact list reference, which is why later code clears the list
		// instead of assigning a new one.
		this.timingsUpdater = new HonorificTimingsUpdater(this.cp, this.playerDatas, PlayerManager.time);
		// Scheduled with zero delay, so the task can run while the list is still empty, before any
		// config is loaded.
		this.startTimingUpdater();
	}

	public PlayerData getPlayerData(Player player) {
		return this.getPlayerData(player.getUniqueId());
	}
	
	public PlayerData getPlayerData(UUID uuid) {
		for(PlayerData pdata : this.playerDatas) {
			if(pdata.getPlayerUuid().equals(uuid)) {
				return pdata;
			}
		}
		return null;
	}
	
	/**
	 * Matches the stored last seen nickname exactly and case-sensitively and returns the first
	 * hit; playerName must not be null because equals is called on it.
	 */
	public PlayerData getPlayerData(String playerName) {
		for(PlayerData pdata : this.playerDatas) {
			if(playerName.equals(pdata.getLastSeenNickname())) {
				return pdata;
			}
		}
		return null;
	}
	
	public MainRank getPlayerMainRank(PlayerData pdata) {
		return this.cp.rankManager.getMainRank(pdata.getMainRankName());
	}
	
	public HonorificRank getPlayerHonorificRank(PlayerData pdata) {
		return this.cp.rankManager.getHonorificRank(pdata.getHonorificRankName());
	}
	
	/**
	 * Create a new PlayerData for an UUID and add the PlayerData to the list of PlayerData.<br>
	 * This method will check if a PlayerData with given UUID exist and then if it doesn't exist, create it.
	 * 
	 * @param uuid
	 * @return True if created the PlayerData and False if the PlayerData already exist. This provide an easy way to know if the player has been already log on the server.
	 */
	public boolean newPlayerDataFor(UUID uuid) {
		// The UUID is the identity key, so a second call for the same UUID changes nothing and
		// returns false.
		if(this.getPlayerData(uuid) == null) {
			PlayerData data = new PlayerData(uuid);
			data.setMainRankName(this.cp.rankManager.getDefaultMainRank().getName());
			data.setHonorificRankName(this.cp.rankManager.getDefaultHonorificRank().getName());
			// The attachment is refreshed with the default ranks before the record becomes visible
			// in the shared list.
			data.updateAttachment(this.cp);
			this.playerDatas.add(data);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Replaces the in-memory list with the config contents. If the section is absent, it is
	 * created and written to disk. It always returns true.
	 */
	public boolean initFromConfig(Config config) {
		boolean success = true;
		// Clearing rather than reassigning keeps the list object that the updater already holds.
		this.playerDatas.clear();
		FileConfiguration c = config.getConfig();
		boolean save = false;
		if(c.contains(PlayerManager.PLAYERDATAS_SECTION_PATH)) {
			// getKeys(false) yields only the direct children of "players", one key per player, and
			// each key must be a UUID string.
			for(String path : c.getConfigurationSection(PlayerManager.PLAYERDATAS_SECTION_PATH).getKeys(false)) {
				String realPath = PlayerManager.PLAYERDATAS_SECTION_PATH+"."+path;
				// UUID.fromString throws IllegalArgumentException on a key that is not in UUID
				// form, which stops the load with the players read so far already in the list.
				UUID uuid = UUID.fromString(path);
				PlayerData playerData = new PlayerData(uuid);
				String mainRank = c.getString(realPath + "." + PlayerManager.PLAYERDATAS_MAIN_RANK_SECTION);
				String honorificRank = c.getString(realPath + "." + PlayerManager.PLAYERDATAS_HONORIFIC_RANK_SECTION);
				playerData.setMainRankName(mainRank);
				playerData.setHonorificRankName(honorificRank);
				String lastSeenNickname = c.getString(realPath + "." + PlayerManager.PLAYERDATAS_LAST_SEEN_NAME_SECTION);
				playerData.setLastSeenNickname(lastSeenNickname);
				// Bukkit's getLong gives 0 when the path is absent, so missing timing values load
				// as zero.
				long firstConnected = c.getLong(realPath + "." + PlayerManager.PLAYERDATAS_FIRST_CONNECTED_SECTION);
				playerData.setFirstConnected(firstConnected);
				long elapsed = c.getLong(realPath + "." + PlayerManager.PLAYERDATAS_ELAPSED_SECTION);
				playerData.setElapsed(elapsed);
				// getList returns null when the path is absent, hence the check; entries that are
				// not Strings are skipped.
				List<?> rawSubRanks = c.getList(realPath + "." + PlayerManager.PLAYERDATAS_SUBRANKS_SECTION);
				if(rawSubRanks != null) {
					for(Object o : rawSubRanks) {
						if(o instanceof String) {
							playerData.addSubRank((String)o);
						}
					}
				}
				if(this.cp.configs.debug) {
					CrazyPerms.LOGGER.info("Player " + playerData.getPlayerUuid() +" loaded" + ((playerData.getLastSeenNickname() != null && !playerData.getLastSeenNickname().isEmpty()) ? (" as " + playerData.getLastSeenNickname()) : ""));
				}
				this.playerDatas.add(playerData);
			}
		}else{
			// Creating the empty section matters because both saveToConfig methods look it up and
			// use it without a null check.
			c.createSection(PlayerManager.PLAYERDATAS_SECTION_PATH);
			save = true;
		}
		if(save) {
			saveToConfig(config);
		}
		return success;
	}
	
	/**
	 * The first loop adds records only for online players not yet known; the second then goes over
	 * every record, offline ones included, so each gets its attachment and formatted values set
	 * up. The nickname is refreshed only for players currently connected.
	 */
	public void initPlayers(CrazyPerms plugin) {
		for(Player p : plugin.getServer().getOnlinePlayers()) {
			this.newPlayerDataFor(p.getUniqueId());
		}
		for(PlayerData pdata : this.getPlayerDatas()) {
			pdata.initAttachment(this.cp);
			pdata.updateAttachment(this.cp);
			pdata.updateFormated(this.cp);
			Player pl = pdata.getPlayerIfConnected(plugin.getServer());
			if(pl != null) {
				pdata.setLastSeenNickname(pl.getName());
			}
		}
	}
	
	/**
	 * Writes each record into a subsection named by its UUID, creating it when needed, and then
	 * saves the file. UUID entries on disk that are not in the list are left as they are. Returns
	 * false only when saving throws IOException.
	 */
	public boolean saveToConfig(Config config) {
		boolean success = true;
		// Requires the "players" section to exist already; initFromConfig creates it when absent.
		ConfigurationSection section = config.getConfig().getConfigurationSection(PlayerManager.PLAYERDATAS_SECTION_PATH);
		for(PlayerData pdata : this.playerDatas) {
			String uuid = pdata.getPlayerUuid().toString();
			ConfigurationSection playerSection = section.getConfigurationSection(uuid);
			if(playerSection == null) {
				playerSection = section.createSection(uuid);
			}
			String mainRank = pdata.getMainRankName();
			String honorificRank = pdata.getHonorificRankName();
			playerSection.set(PlayerManager.PLAYERDATAS_MAIN_RANK_SECTION, new String(mainRank));
			playerSection.set(PlayerManager.PLAYERDATAS_HONORIFIC_RANK_SECTION, new String(honorificRank));
			String lastSeenName = pdata.getLastSeenNickname();
			playerSection.set(PlayerManager.PLAYERDATAS_LAST_SEEN_NAME_SECTION, new String(lastSeenName));
			long firstConnected = pdata.getFirstConnected();
			playerSection.set(PlayerManager.PLAYERDATAS_FIRST_CONNECTED_SECTION, new Long(firstConnected));
			long elapsed = pdata.getElapsed();
			playerSection.set(PlayerManager.PLAYERDATAS_ELAPSED_SECTION, new Long(elapsed));
			List<String> subRanks = pdata.getSubRanksNames();
			playerSection.set(PlayerManager.PLAYERDATAS_SUBRANKS_SECTION, subRanks);
		}
		try {
			config.saveWithThrow();
		}catch (IOException e) {
			success = false;
		}
		return success;
	}
	
	/**
	 * Same write as the bulk save, but for one record. A null pdata writes nothing, yet the file
	 * is still saved and the result is false.
	 */
	public boolean saveToConfig(Config config, PlayerData pdata) {
		boolean success = true;
		ConfigurationSection section = config.getConfig().getConfigurationSection(PlayerManager.PLAYERDATAS_SECTION_PATH);
		if(pdata != null) {
			String uuid = pdata.getPlayerUuid().toString();
			ConfigurationSection playerSection = section.getConfigurationSection(uuid);
			if(playerSection == null) {
				playerSection = section.createSection(uuid);
			}
			String mainRank = pdata.getMainRankName();
			String honorificRank = pdata.getHonorificRankName();
			playerSection.set(PlayerManager.PLAYERDATAS_MAIN_RANK_SECTION, new String(mainRank));
			playerSection.set(PlayerManager.PLAYERDATAS_HONORIFIC_RANK_SECTION, new String(honorificRank));
			String lastSeenName = pdata.getLastSeenNickname();
			playerSection.set(PlayerManager.PLAYERDATAS_LAST_SEEN_NAME_SECTION, new String(lastSeenName));
			long firstConnected = pdata.getFirstConnected();
			playerSection.set(PlayerManager.PLAYERDATAS_FIRST_CONNECTED_SECTION, new Long(firstConnected));
			long elapsed = pdata.getElapsed();
			playerSection.set(PlayerManager.PLAYERDATAS_ELAPSED_SECTION, new Long(elapsed));
			List<String> subRanks = pdata.getSubRanksNames();
			playerSection.set(PlayerManager.PLAYERDATAS_SUBRANKS_SECTION, subRanks);
		}else{
			success = false;
		}
		try {
			config.saveWithThrow();
		}catch (IOException e) {
			success = false;
		}
		return success;
	}

	public List<PlayerData> getPlayerDatas() {
		return this.playerDatas;
	}
	
	/**
	 * Cancels only the task whose handle was stored last.
	 */
	public void stopTimingUpdater() {
		this.timingsUpdaterTask.cancel();
	}
	
	public void startTimingUpdater() {
		// Each call schedules a new asynchronous timer, run off the server main thread with no
		// initial delay, and overwrites the stored handle.
		this.timingsUpdaterTask = this.cp.getServer().getScheduler().runTaskTimerAsynchronously(this.cp, this.timingsUpdater, 0, PlayerManager.time);
	}
	
}
