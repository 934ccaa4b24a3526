package fr.belronor.crazyperms.jdbc;

import fr.belronor.crazyapi.configs.Config;
import fr.belronor.crazyapi.utils.CrazyUtils;
import fr.belronor.crazyperms.Constants;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.playerdata.PlayerData;
import fr.belronor.crazyperms.playerdata.boughtranks.BoughtRankInfos;
import fr.belronor.crazyperms.rank.HonoRank;
import fr.belronor.crazyperms.rank.MainRank;
import fr.belronor.crazyperms.rank.RankBase;
import fr.belronor.crazyperms.rank.RankType;
import fr.belronor.crazyperms.rank.permissions.PermissionNode;
import fr.belronor.crazyperms.sign.SaleSign;
import fr.belronor.dbapi.DBUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.v1_11_R1.BossBattle;
import net.minecraft.server.v1_11_R1.BossBattleServer;
import net.minecraft.server.v1_11_R1.ChatComponentText;
import net.minecraft.server.v1_11_R1.EntityPlayer;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionDefault;

/**
 * Ranks, player data and sale signs. Ranks and player data are stored in the database tables, the
 * sale signs in the signs config. The lists are safe to read from async threads, JDBC use is
 * serialised, and every Bukkit side effect runs on the main thread.
 */
public class GlobalManager {
	
	private final Connection connection;
	private final Object dbLock = new Object();
	
	private final Map<RankType, List<RankBase>> ranks = new EnumMap<RankType, List<RankBase>>(RankType.class);
	private final Map<RankType, RankBase> defaults = new EnumMap<RankType, RankBase>(RankType.class);
	private final List<PlayerData> playerDatas = new CopyOnWriteArrayList<PlayerData>();
	private final List<SaleSign> saleSigns = new ArrayList<SaleSign>();
	
	/**
	 * The connection is only the initial one: each call uses the one CrazyPerms holds at that time,
	 * so a connection restored by the ConnectionChecker is used.
	 */
	public GlobalManager(Connection connection) {
		this.connection = connection;
		for(RankType type : RankType.values())
			ranks.put(type, new CopyOnWriteArrayList<RankBase>());
	}
	
	// DATABASE
	
	private Connection getConnection() {
		if(CrazyPerms.INSTANCE != null && CrazyPerms.INSTANCE.connection != null)
			return CrazyPerms.INSTANCE.connection;
		return connection;
	}
	
	private static String table(String name) {
		return CrazyPerms.PROP.getProperty(Constants.PROPERTIE_BD_PREFIX) + name;
	}
	
	private List<Map<String, Object>> select(String table, List<String> columns, String where, Object... values) throws SQLException {
		synchronized (dbLock) {
			return DBUtils.getContent(getConnection(), table(table), columns, where, Arrays.asList(values));
		}
	}
	
	private void upsert(String table, Map<String, Object> values, String keyColumn, Object key) throws SQLException {
		synchronized (dbLock) {
			DBUtils.updateOrInsert(getConnection(), table(table), values, "WHERE " + keyColumn + " = ?", Arrays.asList(key));
		}
	}
	
	private void delete(String table, String keyColumn, Object key) throws SQLException {
		synchronized (dbLock) {
			DBUtils.removeRows(getConnection(), table(table), "WHERE " + keyColumn + " = ?", Arrays.asList(key));
		}
	}
	
	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}
	
	/**
	 * Drivers give back Integer or Long, and SQLite gives booleans as 0/1.
	 */
	private static long num(Object o) {
		if(o instanceof Number) return ((Number) o).longValue();
		if(o instanceof Boolean) return ((Boolean) o) ? 1 : 0;
		return CrazyUtils.getLong(str(o), true);
	}
	
	private static List<String> split(Object o) {
		List<String> parts = new ArrayList<String>();
		for(String part : str(o).split(","))
			if(!part.isEmpty()) parts.add(part);
		return parts;
	}
	
	private static String joinNodes(List<PermissionNode> nodes) {
		List<String> reprs = new ArrayList<String>();
		for(PermissionNode node : new ArrayList<PermissionNode>(nodes))
			if(node.valid()) reprs.add(PermissionNode.repr(node));
		return String.join(Constants.PLAYERDATA_PERMS_SEPARATOR, reprs);
	}
	
	private static List<PermissionNode> parseNodes(Object o) {
		List<PermissionNode> nodes = new ArrayList<PermissionNode>();
		for(String repr : split(o)) {
			PermissionNode node = PermissionNode.parse(repr);
			if(node != null && node.valid()) nodes.add(node);
		}
		return nodes;
	}
	
	// RANKS
	
	public void loadRanks() throws SQLException {
		// Both tables are read before anything changes, so a failed read keeps the loaded ranks
		List<Map<String, Object>> mainRows = select(Constants.TABLE_MAIN_RANKS, null, "");
		List<Map<String, Object>> honoRows = select(Constants.TABLE_HONO_RANKS, null, "");
		loadRanks(RankType.MAIN, mainRows);
		loadRanks(RankType.HONO, honoRows);
		refreshActivePermissions();
	}
	
	private void loadRanks(RankType type, List<Map<String, Object>> rows) throws SQLException {
		List<RankBase> loaded = new ArrayList<RankBase>();
		RankBase def = null;
		for(Map<String, Object> row : rows) {
			String id = str(row.get(Constants.RANK_IDENTIFIER));
			if(id.isEmpty() || find(loaded, id) != null) continue;
			RankBase rank = readRank(type, id, row);
			loaded.add(rank);
			if(def == null && num(row.get(Constants.RANK_DEFAULT)) != 0) def = rank;
		}
		List<RankBase> list = ranks.get(type);
		list.clear();
		list.addAll(loaded);
		defaults.put(type, def);
		if(loaded.isEmpty()) {
			// A type is never empty: the built-in rank becomes its stored default
			RankBase builtIn = type == RankType.MAIN ? MainRank.def : HonoRank.def;
			list.add(builtIn);
			defaults.put(type, builtIn);
			saveRank(type, builtIn.getIdentifier());
		}
	}
	
	private static RankBase readRank(RankType type, String id, Map<String, Object> row) {
		RankBase rank;
		if(type == RankType.MAIN) {
			MainRank mainRank = new MainRank(id);
			String chatFormat = str(row.get(Constants.RANK_MAIN_CHATFORMAT));
			String tablistFormat = str(row.get(Constants.RANK_MAIN_TABLISTFORMAT));
			mainRank.setChatFormat(chatFormat.isEmpty() ? Constants.RANK_MAIN_DEFAULT_CHATFORMAT : chatFormat);
			mainRank.setTablistFormat(tablistFormat.isEmpty() ? Constants.RANK_MAIN_DEFAULT_TABLISTFORMAT : tablistFormat);
			rank = mainRank;
		} else {
			rank = new HonoRank(id).setMsToPass(num(row.get(Constants.RANK_HONO_MSTOPASS)));
		}
		// Empty visuals keep the identifier the constructor put there
		String visualName = str(row.get(Constants.RANK_VISUALNAME));
		String visualChat = str(row.get(Constants.RANK_VISUALCHAT));
		String visualTablist = str(row.get(Constants.RANK_VISUALTABLIST));
		if(!visualName.isEmpty()) rank.setVisualName(visualName);
		if(!visualChat.isEmpty()) rank.setVisualChat(visualChat);
		if(!visualTablist.isEmpty()) rank.setVisualTablist(visualTablist);
		rank.setPower((int) num(row.get(Constants.RANK_POWER)));
		rank.getInheritances().addAll(split(row.get(Constants.RANK_INHERITANCES)));
		rank.getPermissions().addAll(parseNodes(row.get(Constants.RANK_PERMISSIONS)));
		return rank;
	}
	
	private static RankBase find(List<RankBase> list, String id) {
		for(RankBase rank : list)
			if(rank.getIdentifier().equals(id)) return rank;
		return null;
	}
	
	/**
	 * The live list of the type: callers clear and sort it in place.
	 */
	public List<RankBase> getRanks(RankType type) {
		return ranks.get(type);
	}
	
	public List<RankBase> getRanks() {
		List<RankBase> all = new ArrayList<RankBase>(ranks.get(RankType.MAIN));
		all.addAll(ranks.get(RankType.HONO));
		return all;
	}
	
	/**
	 * A MainRank for MAIN and a HonoRank for HONO, or null.
	 */
	public RankBase getRank(RankType type, String identifier) {
		return find(ranks.get(type), identifier);
	}
	
	/**
	 * Never null, and always an element of getRanks(type): callers compare with ==.
	 */
	public RankBase getDefault(RankType type) {
		List<RankBase> list = ranks.get(type);
		if(list.isEmpty()) list.add(type == RankType.MAIN ? MainRank.def : HonoRank.def);
		RankBase def = defaults.get(type);
		if(def == null || !list.contains(def)) {
			def = Collections.min(list, Constants.sortByPowerA);
			defaults.put(type, def);
		}
		return def;
	}
	
	/**
	 * In memory only: the rank is stored by saveRank.
	 */
	public boolean setDefault(RankType type, String identifier) {
		RankBase rank = getRank(type, identifier);
		if(rank == null) return false;
		defaults.put(type, rank);
		return true;
	}
	
	public boolean addRank(RankBase rank) {
		if(rank == null || rank.getIdentifier().isEmpty() || Constants.PERM_DENIED.matcher(rank.getIdentifier()).find()
				|| getRank(rank.getType(), rank.getIdentifier()) != null)
			return false;
		List<RankBase> list = ranks.get(rank.getType());
		list.add(rank);
		try {
			saveRank(rank.getType(), rank.getIdentifier());
		} catch(SQLException ex) {
			CrazyPerms.LOGGER.warning("Error while saving the new rank '" + rank.getFullIdentifier() + "' : " + CrazyUtils.toString(ex));
			list.remove(rank);
			return false;
		}
		// Every rank, since a rank added earlier may inherit this one
		refreshActivePermissions();
		return true;
	}
	
	/**
	 * An unknown rank is not stored, so a rank removed meanwhile does not come back.
	 */
	public boolean saveRank(RankType type, String identifier) throws SQLException {
		RankBase rank = getRank(type, identifier);
		if(rank == null) return false;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(Constants.RANK_IDENTIFIER, rank.getIdentifier());
		values.put(Constants.RANK_VISUALNAME, rank.getVisualName());
		values.put(Constants.RANK_VISUALCHAT, rank.getVisualChat());
		values.put(Constants.RANK_VISUALTABLIST, rank.getVisualTablist());
		values.put(Constants.RANK_INHERITANCES, String.join(Constants.RANK_INHERITANCES_PERMS_SEPARATOR, rank.getInheritances()));
		values.put(Constants.RANK_PERMISSIONS, joinNodes(rank.getPermissions()));
		values.put(Constants.RANK_POWER, rank.getPower());
		values.put(Constants.RANK_DEFAULT, getDefault(type) == rank);
		if(rank instanceof MainRank) {
			values.put(Constants.RANK_MAIN_CHATFORMAT, ((MainRank) rank).getChatFormat());
			values.put(Constants.RANK_MAIN_TABLISTFORMAT, ((MainRank) rank).getTablistFormat());
		} else if(rank instanceof HonoRank) {
			values.put(Constants.RANK_HONO_MSTOPASS, ((HonoRank) rank).getMsToPass());
		}
		upsert(type.getDbName(), values, Constants.RANK_IDENTIFIER, rank.getIdentifier());
		return true;
	}
	
	/**
	 * Stores every rank of the lists and deletes the stored rows of the ranks no longer in them.
	 */
	public void saveRanks() throws SQLException {
		for(RankType type : RankType.values()) {
			for(Map<String, Object> row : select(type.getDbName(), Arrays.asList(Constants.RANK_IDENTIFIER), ""))
				if(getRank(type, str(row.get(Constants.RANK_IDENTIFIER))) == null)
					delete(type.getDbName(), Constants.RANK_IDENTIFIER, row.get(Constants.RANK_IDENTIFIER));
			for(RankBase rank : ranks.get(type))
				saveRank(type, rank.getIdentifier());
		}
	}
	
	/**
	 * The last rank of a type is never removed. Players on the removed rank get the default one.
	 */
	public boolean removeRank(RankType type, String identifier) {
		RankBase rank = getRank(type, identifier);
		List<RankBase> list = ranks.get(type);
		if(rank == null || list.size() <= 1) return false;
		boolean wasDefault = getDefault(type) == rank;
		int index = list.indexOf(rank);
		list.remove(rank);
		try {
			delete(type.getDbName(), Constants.RANK_IDENTIFIER, identifier);
		} catch(SQLException ex) {
			CrazyPerms.LOGGER.warning("Error while removing the rank '" + rank.getFullIdentifier() + "' : " + CrazyUtils.toString(ex));
			list.add(index, rank);
			return false;
		}
		if(wasDefault) {
			RankBase def = getDefault(type);
			try {
				saveRank(type, def.getIdentifier());
			} catch(SQLException ex) {
				CrazyPerms.LOGGER.warning("Error while saving the new default rank '" + def.getFullIdentifier() + "' : " + CrazyUtils.toString(ex));
			}
		}
		updateAllPlayers();
		return true;
	}
	
	// INHERITANCES AND PERMISSIONS
	
	/**
	 * The direct inheritances, resolved to the instances held in the lists.
	 */
	public List<RankBase> getInherits(RankType type, String identifier) {
		List<RankBase> inherits = new ArrayList<RankBase>();
		RankBase rank = getRank(type, identifier);
		if(rank == null) return inherits;
		for(String fullIdentifier : new ArrayList<String>(rank.getInheritances())) {
			RankBase inherit = getRankByFullIdentifier(fullIdentifier);
			if(inherit != null && !inherits.contains(inherit)) inherits.add(inherit);
		}
		return inherits;
	}
	
	private RankBase getRankByFullIdentifier(String fullIdentifier) {
		Map.Entry<RankType, String> infos = RankType.getRankInfosByFullIdentifier(fullIdentifier);
		return infos == null ? null : getRank(infos.getKey(), infos.getValue());
	}
	
	/**
	 * Every rank reached through the inheritances, at any depth.
	 */
	public List<RankBase> getAllInheritances(RankType type, String identifier) throws SQLException {
		Set<RankBase> all = new LinkedHashSet<RankBase>();
		List<RankBase> toVisit = getInherits(type, identifier);
		while(!toVisit.isEmpty()) {
			RankBase rank = toVisit.remove(0);
			if(all.add(rank)) toVisit.addAll(getInherits(rank.getType(), rank.getIdentifier()));
		}
		return new ArrayList<RankBase>(all);
	}
	
	/**
	 * The rank's active permissions: the inherited ones not overridden by its own nodes, then its own
	 * nodes, all valid. They are computed again when refresh is true or when never computed.
	 */
	public List<PermissionNode> getAllValidPermissions(RankType type, String identifier, boolean refresh) {
		RankBase rank = getRank(type, identifier);
		if(rank == null) return new ArrayList<PermissionNode>();
		return getAllValidPermissions(rank, refresh, new ArrayList<RankBase>());
	}
	
	/**
	 * path holds the ranks being computed, so a cycle of inheritances stops there.
	 */
	private List<PermissionNode> getAllValidPermissions(RankBase rank, boolean refresh, List<RankBase> path) {
		if(!refresh && rank.isActivePermissionsDefined()) return rank.getActivePermissions();
		path.add(rank);
		List<PermissionNode> own = new ArrayList<PermissionNode>();
		Set<String> ownStrings = new HashSet<String>();
		for(PermissionNode node : new ArrayList<PermissionNode>(rank.getPermissions())) {
			if(!node.valid()) continue;
			own.add(node);
			ownStrings.add(node.getPermissionString().toLowerCase(Locale.ENGLISH));
		}
		List<PermissionNode> active = new ArrayList<PermissionNode>();
		for(RankBase inherit : getInherits(rank.getType(), rank.getIdentifier())) {
			if(path.contains(inherit)) continue;
			for(PermissionNode node : getAllValidPermissions(inherit, refresh, path))
				if(node.valid() && !ownStrings.contains(node.getPermissionString().toLowerCase(Locale.ENGLISH))) active.add(node);
		}
		active.addAll(own);
		path.remove(rank);
		rank.getActivePermissions().clear();
		rank.getActivePermissions().addAll(active);
		rank.setActivePermissionsDefined(true);
		return rank.getActivePermissions();
	}
	
	// PLAYER DATA
	
	private PlayerData getLoaded(UUID uuid) {
		for(PlayerData pdata : playerDatas)
			if(pdata.getUuid().equals(uuid)) return pdata;
		return null;
	}
	
	/**
	 * loadedOnly looks in memory only (no database access). Otherwise the stored row is loaded and
	 * kept in memory, and with create a missing player is created and stored.
	 */
	public PlayerData getPlayerData(UUID uuid, boolean create, boolean loadedOnly) throws SQLException {
		PlayerData pdata = getLoaded(uuid);
		if(pdata != null || loadedOnly) return pdata;
		synchronized (dbLock) {
			pdata = getLoaded(uuid);
			if(pdata != null) return pdata;
			List<Map<String, Object>> rows = select(Constants.TABLE_PLAYERDATA, null, "WHERE " + Constants.PLAYERDATA_UUID + " = ?", uuid.toString());
			if(!rows.isEmpty()) {
				pdata = readPlayerData(uuid, rows.get(0));
				if(create && pdata.getFirstConnected() == 0) pdata.setFirstConnected(CrazyUtils.getTimeMillis());
				checkRanks(pdata);
			} else if(create) {
				pdata = new PlayerData(uuid);
				pdata.setFirstConnected(CrazyUtils.getTimeMillis()).setElapsed(0);
				Player player = CrazyPerms.SERVER.getPlayer(uuid);
				if(player != null) pdata.setNickname(player.getName());
				checkRanks(pdata);
				save(pdata);
			} else {
				return null;
			}
			playerDatas.add(pdata);
			return pdata;
		}
	}
	
	private static PlayerData readPlayerData(UUID uuid, Map<String, Object> row) {
		PlayerData pdata = new PlayerData(uuid);
		pdata.setNickname(str(row.get(Constants.PLAYERDATA_NICK)))
				.setMainRank(str(row.get(Constants.PLAYERDATA_MAINRANK)))
				.setHonoRank(str(row.get(Constants.PLAYERDATA_HONORANK)))
				.setFirstConnected(num(row.get(Constants.PLAYERDATA_FIRST_CONNECTED)))
				.setElapsed(num(row.get(Constants.PLAYERDATA_ELAPSED)));
		pdata.getSubranks().addAll(split(row.get(Constants.PLAYERDATA_SUBRANKS)));
		pdata.getNodes().addAll(parseNodes(row.get(Constants.PLAYERDATA_PERMS)));
		for(String repr : split(row.get(Constants.PLAYERDATA_BOUGHTRANKS))) {
			BoughtRankInfos infos = BoughtRankInfos.parse(repr);
			if(infos != null) pdata.getBoughtRankInfos().add(infos);
		}
		return pdata;
	}
	
	/**
	 * The main and honorific ranks always resolve: a missing or unknown one becomes the default.
	 */
	private void checkRanks(PlayerData pdata) {
		if(getRank(RankType.MAIN, pdata.getMainRank()) == null) pdata.setMainRank(getDefault(RankType.MAIN).getIdentifier());
		if(getRank(RankType.HONO, pdata.getHonoRank()) == null) pdata.setHonoRank(getDefault(RankType.HONO).getIdentifier());
	}
	
	/**
	 * Exact nickname among loaded players, or null.
	 */
	public PlayerData getPlayerData(String nickname) {
		for(PlayerData pdata : playerDatas)
			if(pdata.getNickname().equals(nickname)) return pdata;
		return null;
	}
	
	/**
	 * The live list of loaded players.
	 */
	public List<PlayerData> getPlayerDatas() {
		return playerDatas;
	}
	
	/**
	 * uuid to nickname of every stored player.
	 */
	public Map<UUID, String> getAvailablePlayers() throws SQLException {
		Map<UUID, String> players = new LinkedHashMap<UUID, String>();
		for(Map<String, Object> row : select(Constants.TABLE_PLAYERDATA, Arrays.asList(Constants.PLAYERDATA_UUID, Constants.PLAYERDATA_NICK), "")) {
			try {
				players.put(UUID.fromString(str(row.get(Constants.PLAYERDATA_UUID))), str(row.get(Constants.PLAYERDATA_NICK)));
			} catch(IllegalArgumentException ignored) {}
		}
		return players;
	}
	
	/**
	 * Stores the loaded data of the player; false when it is not loaded.
	 */
	public boolean savePlayerData(UUID uuid) throws SQLException {
		PlayerData pdata = getLoaded(uuid);
		if(pdata == null) return false;
		save(pdata);
		return true;
	}
	
	private void save(PlayerData pdata) throws SQLException {
		List<String> boughtRanks = new ArrayList<String>();
		for(BoughtRankInfos infos : new ArrayList<BoughtRankInfos>(pdata.getBoughtRankInfos()))
			boughtRanks.add(BoughtRankInfos.repr(infos));
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(Constants.PLAYERDATA_UUID, pdata.getUuid().toString());
		values.put(Constants.PLAYERDATA_NICK, pdata.getNickname());
		values.put(Constants.PLAYERDATA_MAINRANK, pdata.getMainRank());
		values.put(Constants.PLAYERDATA_HONORANK, pdata.getHonoRank());
		values.put(Constants.PLAYERDATA_SUBRANKS, String.join(Constants.PLAYERDATA_SUBRANKS_SEPARATOR, new ArrayList<String>(pdata.getSubranks())));
		values.put(Constants.PLAYERDATA_FIRST_CONNECTED, pdata.getFirstConnected());
		values.put(Constants.PLAYERDATA_ELAPSED, pdata.getElapsed());
		values.put(Constants.PLAYERDATA_PERMS, joinNodes(pdata.getNodes()));
		values.put(Constants.PLAYERDATA_BOUGHTRANKS, String.join(Constants.PLAYERDATA_BOUGHTRANKS_SEPARATOR, boughtRanks));
		upsert(Constants.TABLE_PLAYERDATA, values, Constants.PLAYERDATA_UUID, pdata.getUuid().toString());
	}
	
	/**
	 * Detaches the player's permissions, stores the data and unloads it. When storing fails the data
	 * stays loaded, so nothing is lost while the server runs.
	 */
	public boolean savePlayerDataAndRemove(UUID uuid) throws SQLException {
		final PlayerData pdata = getLoaded(uuid);
		if(pdata == null) return false;
		final PermissionAttachment attachment = pdata.getAttachment();
		final Player player = CrazyPerms.SERVER.getPlayer(uuid);
		pdata.setAttachment(null);
		if(attachment != null && player != null) {
			runSync(new Runnable() {
				@Override
				public void run() {
					try {
						player.removeAttachment(attachment);
					} catch(IllegalArgumentException ignored) {}
				}
			});
		}
		save(pdata);
		playerDatas.remove(pdata);
		return true;
	}
	
	/**
	 * The resolved sub-ranks of the player, in stored order.
	 */
	public List<RankBase> getSubRanks(UUID uuid) throws SQLException {
		PlayerData pdata = getPlayerData(uuid, false, false);
		return pdata == null ? new ArrayList<RankBase>() : getSubRanks(pdata);
	}
	
	private List<RankBase> getSubRanks(PlayerData pdata) {
		List<RankBase> subRanks = new ArrayList<RankBase>();
		for(String fullIdentifier : new ArrayList<String>(pdata.getSubranks())) {
			RankBase rank = getRankByFullIdentifier(fullIdentifier);
			if(rank != null) subRanks.add(rank);
		}
		return subRanks;
	}
	
	// BUKKIT SIDE
	
	/**
	 * Runs the task now on the main thread, or schedules it there from another thread.
	 */
	private static void runSync(Runnable task) {
		if(CrazyPerms.SERVER.isPrimaryThread()) task.run();
		else CrazyPerms.SERVER.getScheduler().runTask(CrazyPerms.INSTANCE, task);
	}
	
	/**
	 * Applies the nodes of the sub-ranks, honorific rank, main rank and the player's own nodes that
	 * hold in the player's world, through the player's global permission cp.data.&lt;uuid&gt;. On
	 * the same permission the highest priority wins, then the later source.
	 */
	public void updatePlayerPermissions(final UUID uuid) {
		final PlayerData pdata = getLoaded(uuid);
		final Player player = CrazyPerms.SERVER.getPlayer(uuid);
		if(pdata == null || player == null) return;
		runSync(new Runnable() {
			@Override
			public void run() {
				checkRanks(pdata);
				List<PermissionNode> nodes = new ArrayList<PermissionNode>();
				for(RankBase subRank : getSubRanks(pdata))
					nodes.addAll(getAllValidPermissions(subRank.getType(), subRank.getIdentifier(), false));
				nodes.addAll(getAllValidPermissions(RankType.HONO, pdata.getHonoRank(), false));
				nodes.addAll(getAllValidPermissions(RankType.MAIN, pdata.getMainRank(), false));
				for(PermissionNode node : new ArrayList<PermissionNode>(pdata.getNodes()))
					if(node.valid()) nodes.add(node);
				
				String world = player.getWorld().getName();
				List<PermissionNode> inWorld = new ArrayList<PermissionNode>();
				for(PermissionNode node : nodes)
					if(node.isAllWorlds() || node.getEffectivesWorlds().contains(world)) inWorld.add(node);
				// Stable sort by ascending priority, so a later put is a higher priority or a later source
				Collections.sort(inWorld, Constants.sortNodeByPriorityA);
				Map<String, PermissionNode> winners = new LinkedHashMap<String, PermissionNode>();
				for(PermissionNode node : inWorld) {
					String key = node.getPermissionString().toLowerCase(Locale.ENGLISH);
					winners.remove(key);
					winners.put(key, node);
				}
				
				pdata.getPermissions().clear();
				pdata.getPermissions().addAll(winners.values());
				
				String name = String.format(Constants.PLAYERDATA_GLOBALPERM, uuid.toString());
				Permission globalPerm = CrazyPerms.PM.getPermission(name);
				if(globalPerm == null) {
					globalPerm = new Permission(name, Constants.PLAYERDATA_GLOBALPERM_DESCRIPTION, PermissionDefault.FALSE);
					CrazyPerms.PM.addPermission(globalPerm);
				}
				globalPerm.getChildren().clear();
				for(Map.Entry<String, PermissionNode> winner : winners.entrySet())
					globalPerm.getChildren().put(winner.getKey(), winner.getValue().getNodeType().getValue());
				
				if(pdata.getAttachment() == null) pdata.setAttachment(player.addAttachment(CrazyPerms.INSTANCE));
				pdata.getAttachment().setPermission(name, true);
				player.recalculatePermissions();
			}
		});
	}
	
	/**
	 * Builds the chat format (for AsyncPlayerChatEvent.setFormat), the tab-list name and its prefix
	 * and suffix from the main rank's formats.
	 */
	public void updatePlayerFormated(UUID uuid) {
		final PlayerData pdata = getLoaded(uuid);
		final Player player = CrazyPerms.SERVER.getPlayer(uuid);
		if(pdata == null || player == null) return;
		runSync(new Runnable() {
			@Override
			public void run() {
				checkRanks(pdata);
				MainRank main = (MainRank) getRank(RankType.MAIN, pdata.getMainRank());
				RankBase hono = getRank(RankType.HONO, pdata.getHonoRank());
				String world = player.getWorld().getName();
				
				String chatFormat = main.getChatFormat() == null || main.getChatFormat().isEmpty() ? Constants.RANK_MAIN_DEFAULT_CHATFORMAT : main.getChatFormat();
				String tablistFormat = main.getTablistFormat() == null || main.getTablistFormat().isEmpty() ? Constants.RANK_MAIN_DEFAULT_TABLISTFORMAT : main.getTablistFormat();
				chatFormat = resolveSubRanks(pdata, chatFormat);
				tablistFormat = resolveSubRanks(pdata, tablistFormat);
				
				// Every % of the texts is escaped, so the only format specifiers are the nick and the message
				String chat = chatFormat.replace("%", "%%");
				chat = replace(chat, Constants.FORMAT_MAIN, main.getVisualChat().replace("%", "%%"));
				chat = replace(chat, Constants.FORMAT_HONO, hono.getVisualChat().replace("%", "%%"));
				chat = replace(chat, Constants.FORMAT_WORLD, world.replace("%", "%%"));
				chat = replace(chat, Constants.FORMAT_NICK, "%1$s");
				chat = replace(chat, Constants.FORMAT_MSG, "%2$s");
				pdata.setChatFormat(Constants.getAlternateColor(chat));
				
				String[] parts = tablistFormat.split(Constants.FORMAT_NICK);
				pdata.setTablistFormatPrefix(resolveTablist(parts.length >= 1 ? parts[0] : "", main, hono, player));
				pdata.setTablistFormatSuffix(resolveTablist(parts.length >= 2 ? parts[1] : "", main, hono, player));
				pdata.setTablistFormat(resolveTablist(tablistFormat, main, hono, player));
				player.setPlayerListName(pdata.getTablistFormat());
			}
		});
	}
	
	private static String replace(String text, String regex, String value) {
		return text.replaceAll(regex, Matcher.quoteReplacement(value));
	}
	
	private static String resolveTablist(String format, RankBase main, RankBase hono, Player player) {
		String text = replace(format, Constants.FORMAT_MAIN, main.getVisualTablist());
		text = replace(text, Constants.FORMAT_HONO, hono.getVisualTablist());
		text = replace(text, Constants.FORMAT_WORLD, player.getWorld().getName());
		text = replace(text, Constants.FORMAT_NICK, player.getName());
		text = replace(text, Constants.FORMAT_MSG, "");
		return Constants.getAlternateColor(text);
	}
	
	/**
	 * Keeps the text of each {fullRankIdentifier,text} block whose rank the player owns as a
	 * sub-rank and drops the other blocks.
	 */
	private static String resolveSubRanks(PlayerData pdata, String format) {
		for(String fullIdentifier : new ArrayList<String>(pdata.getSubranks()))
			format = Pattern.compile(String.format(Constants.FORMAT_SUB_RANK_COND, Pattern.quote(fullIdentifier))).matcher(format).replaceAll("$2");
		return Constants.FORMAT_SUB_RANK_COND_ALL.matcher(format).replaceAll("");
	}
	
	private void refreshActivePermissions() {
		for(RankBase rank : getRanks())
			getAllValidPermissions(rank.getType(), rank.getIdentifier(), true);
	}
	
	/**
	 * Recomputes the active permissions of every rank, then the ranks, permissions and formats of
	 * the loaded players.
	 */
	public void updateAllPlayers() {
		refreshActivePermissions();
		for(PlayerData pdata : playerDatas) {
			checkRanks(pdata);
			updatePlayerPermissions(pdata.getUuid());
			updatePlayerFormated(pdata.getUuid());
		}
	}
	
	// HONORIFIC TIME
	
	public RankBase getRankAfterPower(RankType type, String identifier) {
		return getNextRank(type, identifier, Constants.sortByPowerA);
	}
	
	public RankBase getRankBeforePower(RankType type, String identifier) {
		return getNextRank(type, identifier, Constants.sortByPowerD);
	}
	
	private List<RankBase> sorted(RankType type, Comparator<RankBase> order) {
		List<RankBase> sorted = new ArrayList<RankBase>(ranks.get(type));
		Collections.sort(sorted, order);
		return sorted;
	}
	
	/**
	 * The rank that follows in the given order, or null when the rank is the last one or unknown.
	 */
	private RankBase getNextRank(RankType type, String identifier, Comparator<RankBase> order) {
		List<RankBase> sorted = sorted(type, order);
		for(int i = 0; i < sorted.size() - 1; i++)
			if(sorted.get(i).getIdentifier().equals(identifier)) return sorted.get(i + 1);
		return null;
	}
	
	/**
	 * The time to pass of every honorific rank up to this one by power, in ms; -1 if unknown.
	 */
	public long getTotalTimeForHonoRank(String identifier) {
		List<RankBase> sorted = sorted(RankType.HONO, Constants.sortByPowerA);
		long total = 0;
		for(RankBase rank : sorted) {
			total += ((HonoRank) rank).getMsToPass();
			if(rank.getIdentifier().equals(identifier)) return total;
		}
		return -1;
	}
	
	/**
	 * Adds the play time of an online, non AFK player and promotes the player to the highest
	 * honorific rank the elapsed time reaches.
	 */
	public void updateTimings(UUID uuid, long addMs) throws SQLException {
		PlayerData pdata = getPlayerData(uuid, false, false);
		if(pdata == null) return;
		final Player player = CrazyPerms.SERVER.getPlayer(uuid);
		if(addMs > 0 && player != null && !pdata.isAfk()) pdata.setElapsed(pdata.getElapsed() + addMs);
		checkRanks(pdata);
		RankBase oldRank = getRank(RankType.HONO, pdata.getHonoRank());
		RankBase newRank = oldRank;
		RankBase next;
		while((next = getRankAfterPower(RankType.HONO, newRank.getIdentifier())) != null && getTotalTimeForHonoRank(next.getIdentifier()) <= pdata.getElapsed())
			newRank = next;
		if(newRank == oldRank) return;
		pdata.setHonoRank(newRank.getIdentifier());
		updatePlayerPermissions(uuid);
		updatePlayerFormated(uuid);
		if(player == null) return;
		
		final String newVisual = Constants.getAlternateColor(newRank.getVisualName());
		final String oldVisual = Constants.getAlternateColor(oldRank.getVisualName());
		final float progress = getPromoteProgress(newRank);
		runSync(new Runnable() {
			@Override
			public void run() {
				CrazyPerms.I18N.sendMessage(player, "user.honopromote.private", newVisual);
				for(Player online : CrazyPerms.SERVER.getOnlinePlayers())
					if(!online.getUniqueId().equals(player.getUniqueId()))
						CrazyPerms.I18N.sendMessage(online, "user.honopromote.public", player.getName(), newVisual);
				if("true".equalsIgnoreCase(CrazyPerms.PROP.getProperty(Constants.PROPERTIE_PROMOTE_BAR_ENABLE)))
					showPromoteBar(player.getName(), newVisual, oldVisual, progress);
			}
		});
	}
	
	/**
	 * The place of the rank among the honorific ranks by power, from 0 to 1.
	 */
	private float getPromoteProgress(RankBase rank) {
		List<RankBase> sorted = sorted(RankType.HONO, Constants.sortByPowerA);
		if(sorted.size() <= 1) return 1F;
		float progress = (float) sorted.indexOf(rank) / (sorted.size() - 1);
		return Math.max(0F, Math.min(1F, progress));
	}
	
	/**
	 * Shows every online player a boss bar titled in the player's language for
	 * promote_bar_show_time ms. Main thread only.
	 */
	private static void showPromoteBar(String playerName, String newVisual, String oldVisual, float progress) {
		BossBattle.BarColor color = BossBattle.BarColor.WHITE;
		BossBattle.BarStyle style = BossBattle.BarStyle.NOTCHED_12;
		try {
			color = BossBattle.BarColor.valueOf(CrazyPerms.PROP.getProperty(Constants.PROPERTIE_PROMOTE_BAR_COLOR).toUpperCase(Locale.ENGLISH));
		} catch(Exception ignored) {}
		try {
			style = BossBattle.BarStyle.valueOf(CrazyPerms.PROP.getProperty(Constants.PROPERTIE_PROMOTE_BAR_STYLE).toUpperCase(Locale.ENGLISH));
		} catch(Exception ignored) {}
		
		final Map<EntityPlayer, BossBattleServer> bars = new HashMap<EntityPlayer, BossBattleServer>();
		for(Player viewer : CrazyPerms.SERVER.getOnlinePlayers()) {
			String title = String.format(CrazyPerms.I18N.get(viewer, "user.honopromote.barmessage"), playerName, newVisual, oldVisual);
			BossBattleServer bar = new BossBattleServer(new ChatComponentText(title), color, style);
			bar.setProgress(progress);
			EntityPlayer handle = ((CraftPlayer) viewer).getHandle();
			bar.addPlayer(handle);
			bars.put(handle, bar);
		}
		long showTime = CrazyUtils.getLong(CrazyPerms.PROP.getProperty(Constants.PROPERTIE_PROMOTE_BAR_SHOW_TIME), true);
		CrazyPerms.SERVER.getScheduler().runTaskLater(CrazyPerms.INSTANCE, new Runnable() {
			@Override
			public void run() {
				for(Map.Entry<EntityPlayer, BossBattleServer> bar : bars.entrySet())
					bar.getValue().removePlayer(bar.getKey());
			}
		}, showTime / 50);
	}
	
	// SALE SIGNS
	
	/**
	 * Loads the sale signs of the signs config; false without a config.
	 */
	public boolean initSaleSignsFromConfig(Config config) {
		saleSigns.clear();
		if(config == null) return false;
		List<?> list = config.getConfig().getList(Constants.SIGN_LIST);
		if(list != null) {
			for(Object o : list)
				if(o instanceof SaleSign) saleSigns.add((SaleSign) o);
		}
		return true;
	}
	
	public boolean saveSaleSignsToConfig(Config config) {
		if(config == null) return false;
		config.getConfig().set(Constants.SIGN_LIST, new ArrayList<SaleSign>(saleSigns));
		config.save();
		return true;
	}
	
	private static boolean sameBlock(Location l1, Location l2) {
		return l1 != null && l2 != null && l1.getWorld() != null && l2.getWorld() != null
				&& l1.getWorld().getName().equals(l2.getWorld().getName())
				&& l1.getBlockX() == l2.getBlockX() && l1.getBlockY() == l2.getBlockY() && l1.getBlockZ() == l2.getBlockZ();
	}
	
	public SaleSign getSaleSignAt(Location location) {
		for(SaleSign sign : saleSigns)
			if(sameBlock(sign.getSignLocation(), location)) return sign;
		return null;
	}
	
	/**
	 * false means a sale sign is already registered at this location. Not saved here.
	 */
	public boolean addSaleSign(SaleSign sign) {
		if(getSaleSignAt(sign.getSignLocation()) != null) return false;
		saleSigns.add(sign);
		return true;
	}
	
	/**
	 * Removes every sale sign of the block. Not saved here.
	 */
	public boolean removeSignAt(Location location) {
		boolean removed = false;
		for(SaleSign sign : new ArrayList<SaleSign>(saleSigns)) {
			if(sameBlock(sign.getSignLocation(), location)) {
				saleSigns.remove(sign);
				removed = true;
			}
		}
		return removed;
	}
	
	// PERMISSIONS
	
	/**
	 * A permission set on the sender decides, else the nearest set wildcard parent (a.b.*, a.*,
	 * then *), else Bukkit's default answer.
	 */
	public static boolean havePermission(CommandSender sender, String permission) {
		if(sender == null) return false;
		if(sender.isPermissionSet(permission)) return sender.hasPermission(permission);
		String node = permission;
		int dot;
		while((dot = node.lastIndexOf('.')) >= 0) {
			node = node.substring(0, dot);
			if(sender.isPermissionSet(node + ".*")) return sender.hasPermission(node + ".*");
		}
		if(sender.isPermissionSet("*")) return sender.hasPermission("*");
		return sender.hasPermission(permission);
	}
	
}
