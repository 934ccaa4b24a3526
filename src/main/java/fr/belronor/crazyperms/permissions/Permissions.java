/*
 * Collects the permission node strings CrazyPerms checks, grouped by feature, plus a helper that
 * checks a node against a command sender. hasPermission records the node it was asked about in a
 * static field before asking the sender. no_perm_msg builds the refusal text from that field, so
 * the message names the right node only when it is built right after the matching check. A single
 * recorded node is shared by every sender and every thread.
 */
package fr.belronor.crazyperms.permissions;

import fr.belronor.crazyperms.CrazyPerms;

import javax.annotation.Nonnull;

import org.bukkit.command.CommandSender;

public class Permissions {
	
	// ---- GLOBAL ---------------------------------
	public static final String perm_global = "*";
	/**
	 * Every node below begins with this entry's "crazyperms." prefix, and each block's ".*" string
	 * shares its prefix with the specific nodes in that block. These are plain strings here, and
	 * how a wildcard relates to the specific nodes is left to the server's permission system.
	 */
	public static final String perm_all = "crazyperms.*";
	public static final String perm_reloadconfig = "crazyperms.reload";
	public static final String perm_update = "crazyperms.update";
	
	// ---- RANK -----------------------------------
	public static final String perm_rank_all = "crazyperms.rank.*";
	public static final String perm_rank_list = "crazyperms.rank.list";
	
	// ---- RANK MAIN ------------------------------
	public static final String perm_rank_main_all = "crazyperms.rank.main.*";
	public static final String perm_rank_main_create = "crazyperms.rank.main.create";
	public static final String perm_rank_main_remove = "crazyperms.rank.main.remove";
	public static final String perm_rank_main_select = "crazyperms.rank.main.select";
	public static final String perm_rank_main_list = "crazyperms.rank.main.list";
	
	/**
	 * Option nodes sit one level below the main-rank nodes, so they carry their own ".*" entry.
	 */
	public static final String perm_rank_main_option_all = "crazyperms.rank.main.option.*";
	public static final String perm_rank_main_option_visualname = "crazyperms.rank.main.option.visualname";
	public static final String perm_rank_main_option_default = "crazyperms.rank.main.option.default";
	public static final String perm_rank_main_option_power = "crazyperms.rank.main.option.power";
	public static final String perm_rank_main_option_format = "crazyperms.rank.main.option.format";
	public static final String perm_rank_main_option_inherits = "crazyperms.rank.main.option.inherits";
	public static final String perm_rank_main_option_perms = "crazyperms.rank.main.option.perms";
	public static final String perm_rank_main_option_tablistformat = "crazyperms.rank.main.option.tablistformat";
	
	// ---- RANK HONORIFIC -------------------------
	public static final String perm_rank_hono_all = "crazyperms.rank.hono.*";
	public static final String perm_rank_hono_create = "crazyperms.rank.hono.create";
	public static final String perm_rank_hono_remove = "crazyperms.rank.hono.remove";
	public static final String perm_rank_hono_select = "crazyperms.rank.hono.select";
	public static final String perm_rank_hono_list = "crazyperms.rank.hono.list";
	
	public static final String perm_rank_hono_option_all = "crazyperms.rank.hono.option.*";
	public static final String perm_rank_hono_option_visualname = "crazyperms.rank.hono.option.visualname";
	public static final String perm_rank_hono_option_default = "crazyperms.rank.hono.option.default";
	public static final String perm_rank_hono_option_power = "crazyperms.rank.hono.option.power";
	public static final String perm_rank_hono_option_timetoget = "crazyperms.rank.hono.option.timetoget";
	public static final String perm_rank_hono_option_inherits = "crazyperms.rank.hono.option.inherits";
	public static final String perm_rank_hono_option_perms = "crazyperms.rank.hono.option.perms";
	
	// ---- USER -----------------------------------
	public static final String perm_user_all = "crazyperms.user.*";
	public static final String perm_user_setmain = "crazyperms.user.setmain";
	public static final String perm_user_sethonotime = "crazyperms.user.sethonotime";
	public static final String perm_user_infos = "crazyperms.user.infos";
	public static final String perm_user_promote = "crazyperms.user.promote";
	public static final String perm_user_demote = "crazyperms.user.demote";
	public static final String perm_user_subranks = "crazyperms.user.subranks";
	
	// ---- COMMAND --------------------------------
	public static final String perm_cmd_all = "crazyperms.cmd.*";
	public static final String perm_cmd_rank = "crazyperms.cmd.rank";
	public static final String perm_cmd_rank_other = "crazyperms.cmd.rank.other";
	
	// ---- CHAT -----------------------------------
	public static final String perm_chat_all = "crazyperms.chat.*";
	public static final String perm_chat_color = "crazyperms.chat.color";
	public static final String perm_chat_url = "crazyperms.chat.url";
	public static final String perm_chat_call = "crazyperms.chat.call";
	public static final String perm_chat_callable = "crazyperms.chat.callable";
	public static final String perm_chat_callforce = "crazyperms.chat.callforce";
	
	// ---- INVENTORY ------------------------------
	public static final String perm_cpinv = "crazyperms.inv";
	
	
	/**
	 * Read once when this class is first loaded. Later changes to CrazyPerms.INSTANCE are not seen
	 * here.
	 */
	public static final CrazyPerms cp = CrazyPerms.INSTANCE;
	/**
	 * Starts empty, so calling no_perm_msg before any check shows empty parentheses.
	 */
	private static String lastPermission = "";
	
	/**
	 * Built fresh on each call from the current lastPermission; the text is shown to users and is
	 * written in French.
	 */
	public static String no_perm_msg(){
		return "Vous n'avez pas la permission d'executer cette commande ! (" + lastPermission + ")";
	}
	
	public static boolean hasPermission(@Nonnull CommandSender sender, String permission){
		// Recorded before the check, so it is updated whether or not the sender holds the node.
		lastPermission = permission;
		return sender.hasPermission(permission);
	}
}
