/*
 * Shared constants for the plugin: property keys, table and column names with their list
 * separators, and sign configuration keys. It also holds permission and command names, placeholder
 * regexes and the default connector. Two helpers add colour-code translation and comparators for
 * ranks and permission nodes.
 */
package fr.belronor.crazyperms;

import fr.belronor.crazyperms.jdbc.Connector;
import fr.belronor.crazyperms.rank.RankBase;
import fr.belronor.crazyperms.rank.permissions.PermissionNode;

import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;

public class Constants {

	// FOLDERS
	
	public static final String LANGUAGES_FOLDER = "langs";
	
	// PROPERTIES
	
	public static final String PROPERTIES_FILE = "crazyperms.properties";
	
	/**
	 * Keys for the database connection settings; the values are the exact strings looked up, so
	 * changing one changes which key is read.
	 */
	public static final String PROPERTIE_DB_MODE = "db_mode";
	public static final String PROPERTIE_HOST = "db_host";
	public static final String PROPERTIE_PORT = "db_port";
	public static final String PROPERTIE_DB_NAME = "db_name";
	public static final String PROPERTIE_BD_USER = "db_user";
	public static final String PROPERTIE_BD_PASS = "db_pass";
	public static final String PROPERTIE_BD_PREFIX = "db_table_prefix";
	
	public static final String PROPERTIE_DEBUG = "debug";
	
	public static final String PROPERTIE_HIGHLIGHT_NICK_ENABLE = "hightlight_nick_enable";
	public static final String PROPERTIE_HIGHLIGHT_NICK_COLOR = "hightlight_nick_color";
	public static final String PROPERTIE_HIGHLIGHT_NICK_STYLES = "hightlight_nick_styles";

	public static final String PROPERTIE_PROMOTE_BAR_ENABLE = "promote_bar_enable";
	public static final String PROPERTIE_PROMOTE_BAR_COLOR = "promote_bar_color";
	public static final String PROPERTIE_PROMOTE_BAR_STYLE = "promote_bar_style";
	public static final String PROPERTIE_PROMOTE_BAR_SHOW_TIME = "promote_bar_show_time";
	public static final String PROPERTIE_PROMOTE_BAR_UPDATE_TIME = "promote_bar_update_time";
	
	public static final String PROPERTIE_TABLES_DEFAULT_CHARSET = "db_table_charset";
	public static final String PROPERTIE_DB_CONNECTION_CHARSET = "db_connection_charset";

	// TABLES NAMES
	
	public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
	
	public static final String TABLE_PLAYERDATA = "playerdatas";
	public static final String TABLE_MAIN_RANKS = "mainranks";
	public static final String TABLE_HONO_RANKS = "honoranks";
	public static final String TABLE_INFOS = "infos";
	
	// TABLES ROWS
	
	public static final String TABLE_ROW_UID = "uid";
	// PlayerDatas
	public static final String PLAYERDATA_UUID = "uuid";
	public static final String PLAYERDATA_NICK = "nickname";
	public static final String PLAYERDATA_MAINRANK = "mainrank";
	public static final String PLAYERDATA_HONORANK = "honorank";
	public static final String PLAYERDATA_SUBRANKS = "subranks";
	/**
	 * Subranks, permissions and bought ranks are all joined with "," into one column value.
	 */
	public static final String PLAYERDATA_SUBRANKS_SEPARATOR = ",";
	public static final String PLAYERDATA_FIRST_CONNECTED = "firstconnected";
	public static final String PLAYERDATA_ELAPSED = "elapsed";
	public static final String PLAYERDATA_PERMS = "permissions";
	public static final String PLAYERDATA_PERMS_SEPARATOR = ",";
	public static final String PLAYERDATA_BOUGHTRANKS = "boughtranks";
	public static final String PLAYERDATA_BOUGHTRANKS_SEPARATOR = ",";
	// Ranks
	public static final String RANK_IDENTIFIER = "identifier";
	public static final String RANK_DEFAULT = "isdefault";
	public static final String RANK_VISUALNAME = "visualname";
	public static final String RANK_VISUALCHAT = "visualchat";
	public static final String RANK_VISUALTABLIST = "visualtablist";
	public static final String RANK_POWER = "power";
	public static final String RANK_PERMISSIONS = "permissions";
	public static final String RANK_INHERITANCES = "inheritances";
	public static final String RANK_MAIN_CHATFORMAT = "chatformat";
	public static final String RANK_MAIN_TABLISTFORMAT = "tablistformat";
	public static final String RANK_HONO_MSTOPASS = "mstopass";
	/**
	 * Used when building or splitting a rank's full identifier, which combines type and identifier
	 * around ":".
	 */
	public static final String RANK_FULLID_SEPARATOR = ":";
	public static final String RANK_INHERITANCES_PERMS_SEPARATOR = ",";
	// Infos
	public static final String INFOS_NAME = "name";
	public static final String INFOS_VALUE = "value";
	public static final String INFO_PLUGIN_VERSION = "pluginversion";
	public static final String INFO_SERVER_SERSION = "serverversion";
	public static final String INFO_SQL_SYS_VERSION = "sqlsysversion";
	
	// SIGNS
	
	public static final String SIGNS_CONFIG = "signs";
	public static final String SIGN_LIST = "salesigns";
	public static final String SIGN_LOCATION = "location";
	public static final String SIGN_TYPE = "type";
	public static final String SIGN_COST = "cost";
	public static final String SIGN_INFOS = "infos";
	public static final String SIGN_UUID = "uuid";
	public static final String SIGN_DESCRIPTIONS = "descriptions";
	
	public static final String SIGN_INFOS_PERMISSION = "permission";
	public static final String SIGN_INFOS_PERMISSION_WORLDS = "worlds";
	public static final String SIGN_INFOS_PERMISSION_WORLDS_SEP = ",";
	
	public static final String SIGN_INFOS_RANK = "rank";
	public static final String SIGN_INFOS_RANK_END_TYPE = "endtype";
	public static final String SIGN_INFOS_RANK_END_AT = "endat";
	
	// PERMISSIONS
	
	public static final String PLAYERDATA_GLOBALPERM = "cp.data.%s";
	public static final String PLAYERDATA_GLOBALPERM_DESCRIPTION = "CrazyPerms internal Permission. Please dont set as Permission for a player";
	
	// DEFAUTS
	
	public static final String RANK_MAIN_DEFAULT_CHATFORMAT = "{nick} : {msg}";
	public static final String RANK_MAIN_DEFAULT_TABLISTFORMAT = "{nick}";
	
	// CONNECTORS
	
	public static final String CONNECTOR_PATH = "connectors";

	/**
	 * Placeholders inside connector templates; the percent signs are part of the literal text to
	 * replace.
	 */
	public static final String CONNECTOR_MACRO_HOST = "%host%";
	public static final String CONNECTOR_MACRO_PORT = "%port%";
	public static final String CONNECTOR_MACRO_DBNAME = "%database%";
	public static final String CONNECTOR_MACRO_UNICODE = "%unicode%";
	
	/**
	 * With no configured mode, the SQLite connector is the default, paired with the file name
	 * below.
	 */
	public static final Connector CONNECTOR_DEFAULT = Connector.SQLITE;
	public static final String DATABASE_DEFAULT_FILE = "datas.db";
	
	// FORMAT
	
	public static final String FORMAT_NICK = "\\{nick\\}";
	public static final String FORMAT_WORLD = "\\{world\\}";
	public static final String FORMAT_MAIN = "\\{main\\}";
	public static final String FORMAT_HONO = "\\{hono\\}";
	public static final String FORMAT_MSG = "\\{msg\\}";
	/**
	 * %1$s is filled with String.format before compiling. With "vip" the pattern matches
	 * "{vip,text}", and group 2 holds "text". The inserted value is used as regex, not quoted. The
	 * _ALL pattern matches any {a,b} pair whose parts contain no braces.
	 */
	public static final String FORMAT_SUB_RANK_COND = "\\{(%1$s),([^\\{\\}]*)\\}";
	public static final Pattern FORMAT_SUB_RANK_COND_ALL = Pattern.compile("\\{([^\\{\\}]*),([^\\{\\}]*)\\}");
	
	// MISC
	
	public static final Pattern CHAT_URL_REG = Pattern.compile("((?:(?:https?)://)?[\\w-_\\.]{2,})\\.([a-zA-Z]{2,3}(?:/\\S+)?)");
	public static final Pattern CHAT_PLAYER_FIND_CALL = Pattern.compile("@(\\w+)");
	
	public static final char ALTERNATE_COLOR_CHAR = '&';
	/**
	 * Turns '&' codes into Bukkit colour codes, so "&aHi" becomes green "Hi".
	 */
	public static final String getAlternateColor(String text) {
		return ChatColor.translateAlternateColorCodes(Constants.ALTERNATE_COLOR_CHAR, text);
	}
	/**
	 * Sorts ranks by power, lowest first, using the difference of powers. For powers 10 and 3 the
	 * result is 7, so the rank with power 3 comes first. sortByPowerD reverses the operands for
	 * highest first.
	 */
	public static final Comparator<RankBase> sortByPowerA = new Comparator<RankBase>() {
		@Override
		public int compare(RankBase r1, RankBase r2) {
			return r1.getPower() - r2.getPower();
		}
	};
	public static final Comparator<RankBase> sortByPowerD = new Comparator<RankBase>() {
		@Override
		public int compare(RankBase r1, RankBase r2) {
			return r2.getPower() - r1.getPower();
		}
	};
	
	/**
	 * Orders permission nodes by their node type's priority, ascending here and descending in
	 * sortNodeByPriorityD.
	 */
	public static final Comparator<PermissionNode> sortNodeByPriorityA = new Comparator<PermissionNode>() {
		@Override
		public int compare(PermissionNode p1, PermissionNode p2) {
			return p1.getNodeType().getPriority() - p2.getNodeType().getPriority();
		}
	};
	public static final Comparator<PermissionNode> sortNodeByPriorityD = new Comparator<PermissionNode>() {
		@Override
		public int compare(PermissionNode p1, PermissionNode p2) {
			return p2.getNodeType().getPriority() - p1.getNodeType().getPriority();
		}
	};
	
	// PERMISSIONS KEYS
	
	public static final String PERM_chat_all = "crazyperms.chat.*";
	public static final String PERM_chat_color = "crazyperms.chat.color";
	public static final String PERM_chat_url = "crazyperms.chat.url";
	public static final String PERM_chat_call = "crazyperms.chat.call";
	public static final String PERM_chat_callable = "crazyperms.chat.callable";
	public static final String PERM_chat_callforce = "crazyperms.chat.callforce";
	
	public static final String PERM_cmd_rank = "crazyperms.cmd.rank";
	public static final String PERM_cmd_rank_other = "crazyperms.cmd.rank.other";
	
	public static final String PERM_inv = "crazyperms.inv";
	public static final String PERM_rankinv = "crazyperms.rankinv";
	
	public static final String PERM_addsign = "crazyperms.addsign";
	public static final String PERM_usesign = "crazyperms.usesign";
	
	public static final String PERM_update = "crazyperms.update";
	
	// Commands
	
	public static final String COMMAND_CRAZYPERMSINV = "crazypermsinv";
	public static final String COMMAND_CRAZYPERMSUPDATE = "crazypermsupdate";
	public static final String COMMAND_RANK = "rank";
	public static final String COMMAND_RANKINV = "rankinv";
	public static final String COMMAND_CRAZYPERMSTEST = "crazypermstest";
	public static final String COMMAND_CRAZYPERMSSIGN = "crazypermssign";
	
	// REGEX
	
	public static final Pattern PERM_DENIED = Pattern.compile("[;:,]");
	
}
