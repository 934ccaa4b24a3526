/*
 * Runs the /crazyperms command and its tab completion: it lists ranks; it creates, removes,
 * selects and edits main and honorific ranks; it changes a player's ranks; and it handles reload
 * and update. onCommand walks the arguments as a tree of nested branches. Each branch checks a
 * permission node through Permissions.hasPermission and, when arguments run short or match
 * nothing, calls sendHelp with the path reached so far. The option edits act on the rank the
 * sender last picked with "select", which is kept in the in-memory selected map, so "select" must
 * come before "option". Each rank edit that succeeds is written back through
 * rankManager.saveToConfig, and player edits go through PlayerData's update methods. onTabComplete
 * mirrors the same tree by argument count and reads the same selection map.
 */
package fr.belronor.crazyperms.commands;

import de.stealthcoders.spu.SpigotPluginUpdater;

import fr.belronor.crazyapi.utils.CrazyUtils;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.permissions.PermissionNode;
import fr.belronor.crazyperms.permissions.PermissionNode.PermMode;
import fr.belronor.crazyperms.permissions.Permissions;
import fr.belronor.crazyperms.players.PlayerData;
import fr.belronor.crazyperms.ranks.HonorificRank;
import fr.belronor.crazyperms.ranks.MainRank;
import fr.belronor.crazyperms.ranks.Rank;
import fr.belronor.crazyperms.ranks.Rank.ExistMode;
import fr.belronor.crazyperms.ranks.RankComparatorByPower;
import fr.belronor.crazyperms.ranks.RankComparatorByPowerInvert;
import fr.belronor.crazyperms.ranks.RankManager;
import fr.belronor.crazyperms.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;

public class CmdCrazyPerms extends CmdBase {
	
	// Sender name -> "<main|hono>_-§-_<rank name>"
	private HashMap<String, String> selected;
	
	/**
	 * The plugin instance is handed to CmdBase, and the rest of this class reaches the managers
	 * and configs through cp.
	 */
	public CmdCrazyPerms(CrazyPerms cp) {
		super(cp);
		// The map starts empty, so every sender must run a select command before any option
		// subcommand can find a rank to edit.
		selected = new HashMap<>();
	}
	
	// Each entry is "<command prefix>_-_-_<help line>"
	private static List<String> commandUsage = new ArrayList<>();
	
	static {
		
		// These four entries share the bare prefix "/crazyperms", so running the command with no
		// arguments, or with an unknown first word, prints all four lines.
		commandUsage.add("/crazyperms_-_-_§c/crazyperms rank");
		commandUsage.add("/crazyperms_-_-_§c/crazyperms user");
		commandUsage.add("/crazyperms_-_-_§c/crazyperms reload");
		commandUsage.add("/crazyperms_-_-_§c/crazyperms update");
		
		// Both entries use the prefix "/crazyperms rank", which onCommand passes when the second
		// argument is missing or matches nothing.
		commandUsage.add("/crazyperms rank_-_-_§c/crazyperms rank list [advanced]");
		commandUsage.add("/crazyperms rank_-_-_§c/crazyperms rank type:<main|hono>");
		
		// MAIN OPTION
		
		commandUsage.add("/crazyperms rank main_-_-_§c/crazyperms rank main <create|remove|select|option|list>");
		
		commandUsage.add("/crazyperms rank main create_-_-_§c/crazyperms rank main create <name>");
		
		commandUsage.add("/crazyperms rank main remove_-_-_§c/crazyperms rank main remove <name>");
		
		commandUsage.add("/crazyperms rank main select_-_-_§c/crazyperms rank main select <name|none>");
		
		commandUsage.add("/crazyperms rank main list_-_-_§c/crazyperms rank main list [advanced]");
		
		commandUsage.add("/crazyperms rank main option_-_-_§c/crazyperms rank main option option:<visualname|default|power|format|inherits|perms|tablistformat>");
		
		commandUsage.add("/crazyperms rank main option visualname_-_-_§c/crazyperms rank main option visualname value{string}:\"<visualname>\"");
		commandUsage.add("/crazyperms rank main option default_-_-_§c/crazyperms rank main option default value{boolean}:<isdefault> [force]");
		commandUsage.add("/crazyperms rank main option power_-_-_§c/crazyperms rank main option power value{integer}:<power>");
		commandUsage.add("/crazyperms rank main option format_-_-_§c/crazyperms rank main option format value{string}:\"<format>\"");
		
		commandUsage.add("/crazyperms rank main option inherits_-_-_§c/crazyperms rank main option inherits type:<add|rem>");
		commandUsage.add("/crazyperms rank main option inherits add_-_-_§c/crazyperms rank main option inherits add <inherit>");
		commandUsage.add("/crazyperms rank main option inherits rem_-_-_§c/crazyperms rank main option inherits rem <inherit>");
		
		commandUsage.add("/crazyperms rank main option perms_-_-_§c/crazyperms rank main option perms type:<add|rem>");
		commandUsage.add("/crazyperms rank main option perms add_-_-_§c/crazyperms rank main option inherits add <permission> [specifiedworlds(as:world1,world2)] mode:[ADD,SUB(to deny perm)]");
		commandUsage.add("/crazyperms rank main option perms rem_-_-_§c/crazyperms rank main option inherits rem <permission>");
		
		commandUsage.add("/crazyperms rank main option tablistformat_-_-_§c/crazyperms rank main option tablistformat value{string}:\"<tabListFormat>\"");
		
		// HONO OPTION
		
		commandUsage.add("/crazyperms rank hono_-_-_§c/crazyperms rank hono <create|remove|select|option|inherits|perms>");
		
		commandUsage.add("/crazyperms rank hono create_-_-_§c/crazyperms rank hono create <name>");
		
		commandUsage.add("/crazyperms rank hono remove_-_-_§c/crazyperms rank hono remove <name>");
		
		commandUsage.add("/crazyperms rank hono select_-_-_§c/crazyperms rank hono select <name|none>");
		
		commandUsage.add("/crazyperms rank hono list_-_-_§c/crazyperms rank hono list [advanced]");
		
		commandUsage.add("/crazyperms rank hono option_-_-_§c/crazyperms rank hono option option:<visualname|default|power|timedoget|inherits|perms>");
		
		commandUsage.add("/crazyperms rank hono option visualname_-_-_§c/crazyperms rank hono option visualname value{string}:\"<visualname>\"");
		commandUsage.add("/crazyperms rank hono option default_-_-_§c/crazyperms rank hono option default value{boolean}:<isdefault> [force]");
		commandUsage.add("/crazyperms rank hono option power_-_-_§c/crazyperms rank hono option power value{integer}:<power>");
		commandUsage.add("/crazyperms rank hono option timetoget_-_-_§c/crazyperms rank hono option timetoget value{integer,seconds}:<timetoget>");
		
		commandUsage.add("/crazyperms rank hono option inherits_-_-_§c/crazyperms rank hono option inherits type:<add|rem>");
		commandUsage.add("/crazyperms rank hono option inherits add_-_-_§c/crazyperms rank hono option inherits add <inherit>");
		commandUsage.add("/crazyperms rank hono option inherits rem_-_-_§c/crazyperms rank hono option inherits rem <inherit>");
		
		commandUsage.add("/crazyperms rank hono option perms_-_-_§c/crazyperms rank hono option perms type:<add|rem>");
		commandUsage.add("/crazyperms rank hono option perms add_-_-_§c/crazyperms rank hono option inherits add <permission> [specifiedworlds(as:world1,world2)] mode:[ADD,SUB(to deny perm)]");
		commandUsage.add("/crazyperms rank hono option perms rem_-_-_§c/crazyperms rank hono option inherits rem <permission>");
		
		// USER OPTION
		
		commandUsage.add("/crazyperms user_-_-_§c/crazyperms user <playername|playeruuid>");
		
		// The prefix keeps the placeholder "<playername|playeruuid>" as literal text. The user
		// branch passes this same literal path to sendHelp instead of the real player name, and
		// that is how these lines are found.
		commandUsage.add("/crazyperms user <playername|playeruuid>_-_-_§c/crazyperms user <playername|playeruuid> <setmain|sethonotime|infos|promote|demote|subranks>");
		
		commandUsage.add("/crazyperms user <playername|playeruuid> setmain_-_-_§c/crazyperms user <playername|playeruuid> setmain <rankname>");
		commandUsage.add("/crazyperms user <playername|playeruuid> sethonotime_-_-_§c/crazyperms user <playername|playeruuid> sethonotime value{long,seconds}:<elapsedtime>");
		
		commandUsage.add("/crazyperms user <playername|playeruuid> subranks_-_-_§c/crazyperms user <playername|playeruuid> subranks <add|rem>");
		commandUsage.add("/crazyperms user <playername|playeruuid> subranks add_-_-_§c/crazyperms user <playername|playeruuid> subranks add <subrankname>");
		commandUsage.add("/crazyperms user <playername|playeruuid> subranks rem_-_-_§c/crazyperms user <playername|playeruuid> subranks rem <subrankname>");
		
	}
	
	/**
	 * Scans every usage entry, splits it on "_-_-_", and keeps the help part of each entry whose
	 * prefix equals commandPath, ignoring case. For example, the path "/crazyperms rank main
	 * create" matches one entry and sends the single line "§c/crazyperms rank main create <name>".
	 * A path that matches no prefix leaves the list empty, and an empty array is then passed to
	 * sendMessage.
	 */
	public static void sendHelp(CommandSender sender, String commandPath) {
		List<String> linesToSends = new ArrayList<>();
		for(String e : commandUsage) {
			// The split is done twice per entry. Index 0 is the prefix and index 1 is the help
			// text, so an entry without the separator would fail on index 1 only if its prefix
			// matched.
			if (e.split("_-_-_")[0].equalsIgnoreCase(commandPath)) {
				linesToSends.add(e.split("_-_-_")[1]);
			}
		}
		// All collected lines go out in one call, in the insertion order of commandUsage.
		sender.sendMessage(linesToSends.toArray(new String[linesToSends.size()]));
	}
	
	/**
	 * Returns true when an action succeeded or a report was shown. It returns false for denied
	 * permissions, bad input, help output and refusals. Bukkit reacts to false by also printing
	 * the command's usage text from the plugin description.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		// Every depth test below compares l against the index it is about to read, so args[i] is
		// only read after l > i has been checked.
		int l = args.length;
		
		// Only the command whose name equals cp.cmdCrazyPerms is handled here. Any other command
		// reaching this executor falls through to the final return false.
		if (cmd.getName().equalsIgnoreCase(cp.cmdCrazyPerms.getName())) {
			if (l >= 1) {
				String subCmd1 = args[0];
				if (subCmd1.equalsIgnoreCase("rank")) {
					if (l >= 2) {
						String subCmd2 = args[1];
						// "/crazyperms rank list" prints both rank lists and needs only the
						// general list permission, while the main and hono list subcommands
						// further down each check their own node.
						if (subCmd2.equalsIgnoreCase("list")) {
							
							if (!Permissions.hasPermission(sender, "crazyperms.rank.list")) {
								sender.sendMessage(Permissions.no_perm_msg());
								return false;
							}
							
							boolean advanced = false;
							// Only the exact word "advanced", ignoring case, at index 2 turns on
							// the detailed view. Any other third word is ignored silently and the
							// short list is shown.
							if (l >= 3 && args[2].equalsIgnoreCase("advanced")) advanced = true;
							
							showMainRankList(sender, advanced, cp.rankManager);
							showHonoRankList(sender, advanced, cp.rankManager);
							
							return true;
						} else if (subCmd2.equalsIgnoreCase("main")) {
							if (l >= 3) {
								String subCmd3 = args[2];
								// Create checks for a duplicate through getMainRank(name), then
								// builds a MainRank, registers it with addRank, saves, and selects
								// it for the sender. Any match rule used by getMainRank, such as
								// case handling, also decides what counts as a duplicate.
								if (subCmd3.equalsIgnoreCase("create")) {
									
									if (!Permissions.hasPermission(sender, "crazyperms.rank.main.create")) {
										sender.sendMessage(Permissions.no_perm_msg());
										return false;
									}
									
									if (l >= 4) {
										String name = args[3];
										if (cp.rankManager.getMainRank(name) == null) {
											MainRank mRank = new MainRank(name);
											// A new main rank starts with the chat format "{nick}
											// : {msg}" and is not the default rank. Its power and
											// visual name keep whatever MainRank sets at
											// construction.
											mRank.setFormat("{nick} : {msg}");
											mRank.setDefaultRank(false);
											boolean success = cp.rankManager.addRank(mRank);
											if (success) {
												sender.sendMessage("§aLe rang principale '§r" + name + "§a'" + " a bien été créé");
												// The config is saved before the select command
												// runs, so the rank is stored even if the selection
												// step that follows is refused.
												cp.rankManager.saveToConfig(cp.ranksConfig);
												// Selection reuses the select branch by dispatching
												// "crazyperms rank main select <name>" as the same
												// sender. That branch checks
												// crazyperms.rank.main.select again, so a sender
												// with create but without select permission gets a
												// new rank plus a denial message and no selection.
												cp.getServer().dispatchCommand(sender, "crazyperms rank main select " + name);
												return true;
											} else {
												sender.sendMessage("§cErreur lors de la creation du rang principale '§r" + name + "§c'");
												return false;
											}
										} else {
											sender.sendMessage("§cUn rang principale portant le même nom existe déjà !");
											return false;
										}
									} else {
										sendHelp(sender, "/crazyperms rank main create");
										return false;
									}
								} else if (subCmd3.equalsIgnoreCase("remove")) {
									
									if (!Permissions.hasPermission(sender, "crazyperms.rank.main.remove")) {
										sender.sendMessage(Permissions.no_perm_msg());
										return false;
									}
									
									if (l >= 4) {
										// At least two main ranks must exist before any removal.
										// The count is checked before the name is looked up, so
										// with a single rank even an unknown name gets the "only
										// one left" message.
										if (cp.rankManager.getMainRanks().size() > 1) {
											String name = args[3];
											MainRank mRank = cp.rankManager.getMainRank(name);
											if (mRank != null) {
												boolean success = cp.rankManager.removeMainRank(name);
												if (success) {
													// The removed rank object is still held in mRank, so
													// its stored name is used for messages and for
													// clearing selections after it has left the manager.
													sender.sendMessage("§aLe rang principale '§r" + mRank.getName() + "§a'" + " a bien été supprimé");
													
													// The keys are collected first and removed in a
													// second loop, because removing from a HashMap while
													// iterating its entrySet throws
													// ConcurrentModificationException. Only "main"
													// selections whose rank name matches, ignoring case,
													// are cleared, so an honorific selection with the
													// same name survives.
													List<String> toRemove = new ArrayList<>();
													for(Entry<String, String> e : selected.entrySet()) {
														if (e.getValue().split("_-§-_")[0].equalsIgnoreCase("main") && e.getValue().split("_-§-_")[1].equalsIgnoreCase(mRank.getName())) {
															toRemove.add(e.getKey());
														}
													}
													
													for(String toRm : toRemove) {
														selected.remove(toRm);
													}
													
													cp.rankManager.saveToConfig(cp.ranksConfig);
													return true;
												} else {
													sender.sendMessage("§cErreur lors de la suppression du rang principale '§r" + mRank.getName() + "§c'");
													return false;
												}
											} else {
												sender.sendMessage("§cCe rang principale n'existe pas");
												return false;
											}
										} else {
											sender.sendMessage("§cIl ne reste plus qu'un seul rang principale");
											return false;
										}
									} else {
										sendHelp(sender, "/crazyperms rank main remove");
										return false;
									}
									
								} else if (subCmd3.equalsIgnoreCase("option")) {
									// The option branch checks the selection before any
									// permission. A sender with no option permission therefore
									// sees the selection errors first and the permission denial
									// only after naming a subcommand.
									if (l >= 4) {
										String senderName = sender.getName();
										if (selected.containsKey(senderName)) {
											// The stored value is split on "_-§-_". Index 0 must
											// be "main" for this branch, so a sender who selected
											// an honorific rank gets the "not a main rank" message
											// at the end of this branch.
											if (selected.get(senderName).split("_-§-_")[0].equalsIgnoreCase("main")) {
												// The rank is looked up by the stored name on every
												// call. If it has since vanished, for example after
												// a reload, the lookup yields null and the branch at
												// the end clears the stale selection.
												MainRank mRank = cp.rankManager.getMainRank(selected.get(senderName).split("_-§-_")[1]);
												if (mRank != null) {
													
													String subCmd4 = args[3];
													if (subCmd4.equalsIgnoreCase("visualname")) {
														
														if (!Permissions.hasPermission(sender, "crazyperms.rank.main.option.visualname")) {
															sender.sendMessage(Permissions.no_perm_msg());
															return false;
														}
														
														if (l >= 5) {
															// Every argument from index 4 on is joined with a
															// trailing space after each one, so a value split by
															// the server's whitespace parsing is rebuilt. For
															// example, the args "\"Grand", "Chef\"" become
															// "\"Grand Chef\" " with the trailing space, and
															// that string is handed to CrazyUtils.getString.
															String visualName = "";
															for(int argIndex = 4; argIndex < args.length; argIndex++) {
																visualName += args[argIndex] + " ";
															}
															mRank.setVisualName(CrazyUtils.getString(visualName));
															
															// Every loaded PlayerData whose main rank name
															// equals this rank's name, compared with
															// case-sensitive equals, has its formatted text
															// rebuilt with the new visual name. Players who hold
															// the rank only as a sub-rank are not touched by
															// this loop.
															for(PlayerData pdata : cp.playerManager.getPlayerDatas()) {
																if (pdata.getMainRankName().equals(mRank.getName())) {
																	pdata.updateFormated(cp);
																}
															}
															
															cp.rankManager.saveToConfig(cp.ranksConfig);
															sender.sendMessage("§aLe nom visuel du rang principale '§r" + mRank.getName() + "§a'" + " a été modifié en " + "'" + mRank.getColoredVisualName() + "§a'");
															return true;
														} else {
															sendHelp(sender, "/crazyperms rank main option visualname");
															return false;
														}
													} else if (subCmd4.equalsIgnoreCase("default")) {
														
														if (!Permissions.hasPermission(sender, "crazyperms.rank.main.option.default")) {
															sender.sendMessage(Permissions.no_perm_msg());
															return false;
														}
														
														if (l >= 5) {
															// The value must be "true" or "false", ignoring
															// case. Words such as "yes" or "1" are rejected
															// before any state changes.
															String boolString = args[4];
															boolean isDefault = false;
															boolean force = false;
															// "force" is read only from index 5, and any other
															// word there is ignored. It lets a rank take the
															// default flag from the rank that currently holds
															// it.
															if (l >= 6 && args[5].equalsIgnoreCase("force")) {
																force = true;
															}
															if (boolString.equalsIgnoreCase("true")) {
																isDefault = true;
															} else if (boolString.equalsIgnoreCase("false")) {
																isDefault = false;
															} else {
																sender.sendMessage("§cLe boolean entré n'est pas valide : '§r" + boolString + "§c'");
																return false;
															}
															
															// The outcome depends on whether the value changes,
															// on force and on the current default. For example,
															// if rank A asks for true while B is default, then
															// without force mr is B, the test at the next step
															// fails, and the error names B with nothing saved.
															// With force, B is cleared, mr is set to null, and A
															// becomes default. Asking for false always clears
															// A's flag. A value equal to the current flag only
															// reports and returns false without saving.
															if (isDefault != mRank.isDefaultRank()) {
																// mr holds the rank that getOnlyDefaultMainRank
																// reports and may be null when no main rank is
																// default. It is read before any flag changes, so it
																// reflects the state before this command.
																MainRank mr = cp.rankManager.getOnlyDefaultMainRank();
																if (force) {
																	if (mr != null && isDefault) {
																		mr.setDefaultRank(false);
																	}
																	// After forcing, mr is set to null so the next test
																	// treats the default slot as free, whether or not an
																	// old default was cleared.
																	mr = null;
																}
																if (mr == null && isDefault) {
																	mRank.setDefaultRank(isDefault);
																	sender.sendMessage("§aLe principale '§r" + mRank.getName() + "§a'" + " est desormais le grade par defaut");
																} else {
																	if (isDefault) {
																		sender.sendMessage("§cIl y a déjà un rang principale par defaut : '§r" + mr.getName() + "§c'");
																		return false;
																	} else {
																		mRank.setDefaultRank(isDefault);
																		sender.sendMessage("§aLe principale '§r" + mRank.getName() + "§a'" + " n'est desormais plus le grade par defaut");
																	}
																}
																cp.rankManager.saveToConfig(cp.ranksConfig);
																return true;
															} else {
																if (isDefault) {
																	sender.sendMessage("§aLe principale '§r" + mRank.getName() + "§a'" + " est déjà le grade par defaut");
																	return false;
																} else {
																	sender.sendMessage("§aLe principale '§r" + mRank.getName() + "§a'" + " n'est déjà plus le grade par defaut");
																	return false;
																}
															}
														} else {
															sendHelp(sender, "/crazyperms rank main option default");
															return false;
														}
														
													} else if (subCmd4.equalsIgnoreCase("power")) {
														
														if (!Permissions.hasPermission(sender, "crazyperms.rank.main.option.power")) {
															sender.sendMessage(Permissions.no_perm_msg());
															return false;
														}
														
														if (l >= 5) {
															String powerString = args[4];
															try {
																// Integer.valueOf rejects non-digits and values
																// outside int range, such as "3000000000", with a
																// NumberFormatException caught below. Zero is
																// accepted and negative numbers are refused with
																// their own message.
																int power = Integer.valueOf(powerString);
																if (power >= 0) {
																	mRank.setPower(power);
																	sender.sendMessage("§aLa puissance du rang principale '§r" + mRank.getName() + "§a'" + " a été modifié à §r" + power);
																	cp.rankManager.saveToConfig(cp.ranksConfig);
																	return true;
																} else {
																	sender.sendMessage("§cLa puissance d'un rang ne peut pas être négatif. Nombre entré : §r" + power);
																	return false;
																}
															} catch (NumberFormatException nfe) {
																sender.sendMessage("§cLe nombre entré est invalide '§r" + powerString + "§c'");
																return false;
															}
														} else {
															sendHelp(sender, "/crazyperms rank main option power");
															return false;
														}
													} else if (subCmd4.equalsIgnoreCase("format")) {
														
														if (!Permissions.hasPermission(sender, "crazyperms.rank.main.option.format")) {
															sender.sendMessage(Permissions.no_perm_msg());
															return false;
														}
														
														if (l >= 5) {
															String format = "";
															for(int argIndex = 4; argIndex < args.length; argIndex++) {
																format += args[argIndex] + " ";
															}
															format = CrazyUtils.getString(format);
															mRank.setFormat(format);
															
															for(PlayerData pdata : cp.playerManager.getPlayerDatas()) {
																if (pdata.getMainRankName().equals(mRank.getName())) {
																	pdata.updateFormated(cp);
																}
															}
															
															cp.rankManager.saveToConfig(cp.ranksConfig);
															sender.sendMessage("§aLe format de chat pour le rang principale '§r" + mRank.getName() + "§a'" + " a été modifié à '§r" + format + "§a'");
															return true;
														} else {
															sendHelp(sender, "/crazyperms rank main option format");
															return false;
														}
													} else if (subCmd4.equalsIgnoreCase("inherits")) {
														
														if (!Permissions.hasPermission(sender, "crazyperms.rank.main.option.inherits")) {
															sender.sendMessage(Permissions.no_perm_msg());
															return false;
														}
														
														if (l >= 5) {
															String subCmd5 = args[4];
															if (subCmd5.equalsIgnoreCase("add")) {
																if (l >= 6) {
																	String inheritName = args[5];
																	// An inheritance target must carry a "main:" or
																	// "hono:" prefix. Splitting on the prefix must yield
																	// exactly two pieces. "main:admin" gives ["",
																	// "admin"] and passes. "main:" alone gives an empty
																	// array, and a doubled prefix such as "main:amain:b"
																	// gives three pieces, and both fall through to the
																	// error at the end of this chain.
																	if (inheritName.startsWith("main:") && inheritName.split("main:").length == 2) {
																		inheritName = inheritName.split("main:")[1];
																		if (cp.rankManager.getMainRank(inheritName) != null) {
																			// The link is refused, with a message calling it an
																			// infinite loop, when the target has this rank's own
																			// name or appears in the list that
																			// getHonorificRanksInheritsOf returns for this
																			// rank's name.
																			if (inheritName.equals(mRank.getName()) || cp.rankManager.getHonorificRanksInheritsOf(mRank.getName()).contains(inheritName)) {
																				sender.sendMessage("§cErreur ... (boucle infinie)");
																				return false;
																			} else {
																				// Inheritances are stored and compared with their
																				// prefix, so "main:x" and "hono:x" are separate
																				// entries and adding the same prefixed name twice is
																				// refused.
																				if (!mRank.inheritanceExist("main:" + inheritName, ExistMode.EQUAL)) {
																					mRank.addInheritance("main:" + inheritName);
																					// Players are refreshed through
																					// Utils.actualizePlayersFor right after the
																					// inheritance list changes, and only then is the
																					// config saved.
																					Utils.actualizePlayersFor(mRank, cp.rankManager, cp.playerManager, cp);
																					sender.sendMessage("§aLe rang principale '§r" + mRank.getName() + "§a' érite desormais du rang principale '§r" + inheritName + "§a'");
																					cp.rankManager.saveToConfig(cp.ranksConfig);
																					return true;
																				} else {
																					sender.sendMessage("§cLe rang principale '§r" + mRank.getName() + "§c'" + " érite déjà du rang '§r" + inheritName + "§c'");
																					return false;
																				}
																			}
																		} else {
																			sender.sendMessage("§cLe rang principale '§r" + inheritName + "§c'" + " n'existe pas");
																			return false;
																		}
																	} else if (inheritName.startsWith("hono:") && inheritName.split("hono:").length == 2) {
																		inheritName = inheritName.split("hono:")[1];
																		if (cp.rankManager.getHonorificRank(inheritName) != null) {
																			if (inheritName.equals(mRank.getName()) || cp.rankManager.getHonorificRanksInheritsOf(mRank.getName()).contains(inheritName)) {
																				sender.sendMessage("§cErreur ... (boucle infinie)");
																				return false;
																			} else {
																				if (!mRank.inheritanceExist("hono:" + inheritName, ExistMode.EQUAL)) {
																					mRank.addInheritance("hono:" + inheritName);
																					Utils.actualizePlayersFor(mRank, cp.rankManager, cp.playerManager, cp);
																					sender.sendMessage("§aLe rang principale '§r" + mRank.getName() + "§a' érite desormais du rang honorifique '§r" + inheritName + "§a'");
																					cp.rankManager.saveToConfig(cp.ranksConfig);
																					return true;
																				} else {
																					sender.sendMessage("§cLe rang principale '§r" + mRank.getName() + "§c'" + " érite déjà du rang '§r" + inheritName + "§c'");
																					return false;
																				}
																			}
																		} else {
																			sender.sendMessage("§cLe rang honorifique '§r" + inheritName + "§c'" + " n'existe pas");
																			return false;
																		}
																	} else {
																		// Targets with no recognised prefix, or with a
																		// prefix that fails the two-piece split, land here.
																		sender.sendMessage("§cLe rang honorifique '§r" + inheritName + "§c'" + " n'existe pas");
																		return false;
																	}
																} else {
																	sendHelp(sender, "/crazyperms rank main option inherits add");
																	return false;
																}
															} else if (subCmd5.equalsIgnoreCase("rem")) {
																if (l >= 6) {
																	String inheritName = args[5];
																	// Removal takes the argument exactly as typed, so it
																	// must include the stored prefix, such as
																	// "hono:vip". Tab completion for "rem" offers the
																	// stored strings in that form.
																	if (mRank.inheritanceExist(inheritName, ExistMode.EQUAL)) {
																		mRank.removeInheritance(inheritName);
																		Utils.actualizePlayersFor(mRank, cp.rankManager, cp.playerManager, cp);
																		sender.sendMessage("§aLe rang principale '§r" + mRank.getName() + "§a'" + " n'érite desormais plus du rang principale '§r" + inheritName + "§a'");
																		cp.rankManager.saveToConfig(cp.ranksConfig);
																		return true;
																	} else {
																		sender.sendMessage("§cLe rang principale '§r" + mRank.getName() + "§c'" + " n'érite pas du rang '§r" + inheritName + "§c'");
																		return false;
																	}
																} else {
																	sendHelp(sender, "/crazyperms rank main option inherits rem");
																	return false;
																}
															} else {
																sendHelp(sender, "/crazyperms rank main option inherits");
																return false;
															}
														} else {
															sendHelp(sender, "/crazyperms rank main option inherits");
															return false;
														}
													} else if (subCmd4.equalsIgnoreCase("perms")) {
														
														if (!Permissions.hasPermission(sender, "crazyperms.rank.main.option.perms")) {
															sender.sendMessage(Permissions.no_perm_msg());
															return false;
														}
														
														if (l >= 5) {
															String subCmd5 = args[4];
															if (subCmd5.equalsIgnoreCase("add")) {
																if (l >= 6) {
																	String permName = args[5];
																	// The world filter and mode are optional and read by
																	// position. args[6] is split on commas and empty
																	// pieces are dropped, so "world,,nether," gives
																	// [world, nether]. The mode at args[7] is read only
																	// when a world argument exists. A mode word other
																	// than "add" or "sub" leaves ADD in place.
																	List<String> onlyForWorlds = new ArrayList<>();
																	PermMode mode = PermMode.ADD;
																	if (l >= 7) {
																		String worldsString = args[6];
																		for(String worldName : worldsString.split(",")) {
																			if (!"".equals(worldName)) {
																				onlyForWorlds.add(worldName);
																			}
																		}
																		if (l >= 8) {
																			String modeString = args[7];
																			if (modeString.equalsIgnoreCase("add")) {
																				mode = PermMode.ADD;
																			} else if (modeString.equalsIgnoreCase("sub")) {
																				mode = PermMode.SUB;
																			}
																		}
																	}
																	// The existence test is given the mode and the world
																	// list as well as the name, so whether an already
																	// present name blocks the add depends on how
																	// permissionExist compares those extra values.
																	if (!mRank.permissionExist(permName, ExistMode.EQUAL, mode, onlyForWorlds)) {
																		mRank.addPermission(permName, onlyForWorlds, mode);
																		Utils.actualizePlayersFor(mRank, cp.rankManager, cp.playerManager, cp);
																		// An empty world list is reported with the mode
																		// alone. Otherwise the worlds are listed, with "le"
																		// for one world and "les" for several. PermMode.ADD
																		// is shown as ALLOW and any other mode as DENY.
																		if (onlyForWorlds.isEmpty()) sender.sendMessage("§aLe rang principale '§r" + mRank.getName() + "§a' à une nouvelle permission : '§r" + permName + "§a'" + " Mode : " + ((mode == PermMode.ADD)?"ALLOW":"DENY"));
																		else sender.sendMessage("§aLe rang principale '§r" + mRank.getName() + "§a' à une nouvelle permission : '§r" + permName + "§a' pour " + ((onlyForWorlds.size() == 1)?"le" : "les") + " mondes : " + Arrays.toString(onlyForWorlds.toArray(new String[onlyForWorlds.size()])) + " Mode : " + ((mode == PermMode.ADD)?"ALLOW":"DENY"));
																		cp.rankManager.saveToConfig(cp.ranksConfig);
																		return true;
																	} else {
																		sender.sendMessage("§cLe rang principale '§r" + mRank.getName() + "§c' à déjà cette permission : '§r" + permName + "§c'");
																		return false;
																	}
																} else {
																	sendHelp(sender, "/crazyperms rank main option perms add");
																	return false;
																}
															} else if (subCmd5.equalsIgnoreCase("rem")) {
																if (l >= 6) {
																	String permName = args[5];
																	// Removal checks the name only, with PermMode.IGNORE
																	// and null worlds. removePermission likewise
																	// receives only the name, so the world filter and
																	// mode given at add time play no part here.
																	if (mRank.permissionExist(permName, ExistMode.EQUAL, PermMode.IGNORE, null)) {
																		mRank.removePermission(permName);
																		Utils.actualizePlayersFor(mRank, cp.rankManager, cp.playerManager, cp);
																		sender.sendMessage("§aLe rang principale '§r" + mRank.getName() + "§a'" + " n'à plus la permission : '§r" + permName + "§a'");
																		cp.rankManager.saveToConfig(cp.ranksConfig);
																		return true;
																	} else {
																		sender.sendMessage("§cLe rang principale '§r" + mRank.getName() + "§c'" + " n'à pas de permission : '§r" + permName + "§c'");
																		return false;
																	}
																} else {
																	sendHelp(sender, "/crazyperms rank main option perms rem");
																	return false;
																}
															} else {
																sendHelp(sender, "/crazyperms rank main option perms");
																return false;
															}
														} else {
															sendHelp(sender, "/crazyperms rank main option perms");
															return false;
														}
													} else if (subCmd4.equalsIgnoreCase("tablistformat")) {
														
														if (!Permissions.hasPermission(sender, "crazyperms.rank.main.option.tablistformat")) {
															sender.sendMessage(Permissions.no_perm_msg());
															return false;
														}
														
														// The tab-list format is rebuilt from the remaining
														// arguments in the same way as the chat format, and
														// players whose main rank has this name get their
														// formatted text refreshed.
														if (l >= 5) {
															String format = "";
															for(int argIndex = 4; argIndex < args.length; argIndex++) {
																format += args[argIndex] + " ";
															}
															format = CrazyUtils.getString(format);
															mRank.setTabListFormat(format);
															
															for(PlayerData pdata : cp.playerManager.getPlayerDatas()) {
																if (pdata.getMainRankName().equals(mRank.getName())) {
																	pdata.updateFormated(cp);
																}
															}
															
															cp.rankManager.saveToConfig(cp.ranksConfig);
															sender.sendMessage("§aLe format de liste pour le rang principale '§r" + mRank.getName() + "§a'" + " a été modifié à '§r" + format + "§a'");
															return true;
														} else {
															sendHelp(sender, "/crazyperms rank main option tablistformat");
															return false;
														}
														
													} else {
														sendHelp(sender, "/crazyperms rank main option");
														return false;
													}
												} else {
													// This message is reached when the selected name no
													// longer resolves to a main rank. The stale entry is
													// dropped, so the sender must select again.
													sender.sendMessage("§cLe grade principale selectionné est invalide (A peut-être été supprimé)");
													selected.remove(senderName);
													return false;
												}
											} else {
												sender.sendMessage("§cLe rang selectionné n'est pas un rang principale");
												return false;
											}
										} else {
											sender.sendMessage("§cVous n'avez pas selectionné de rang principale");
											return false;
										}
									} else {
										sendHelp(sender, "/crazyperms rank main option");
										return false;
									}
								} else if (subCmd3.equalsIgnoreCase("select")) {
									
									if (!Permissions.hasPermission(sender, "crazyperms.rank.main.select")) {
										sender.sendMessage(Permissions.no_perm_msg());
										return false;
									}
									
									if (l >= 4) {
										String name = args[3];
										String senderName = sender.getName();
										
										// "none" clears whatever the sender has selected, even an
										// honorific selection, because this branch checks only
										// that a key exists. The message prints the stored rank
										// name.
										if (name.equalsIgnoreCase("none")) {
											if (selected.containsKey(senderName)) {
												sender.sendMessage("§aRang principale '§r" + selected.get(senderName).split("_-§-_")[1] + "§a' deselectionné");
												selected.remove(senderName);
												return true;
											} else {
												sender.sendMessage("§cVous n'avez pas selectionné de rang principale pour l'instant");
												return false;
											}
										} else {
											MainRank mRank = cp.rankManager.getMainRank(name);
											if (mRank != null) {
												// Both paths store the same "main_-§-_<name>" value,
												// and the stored name is taken from the rank object
												// rather than the typed argument.
												if (!selected.containsKey(senderName)) {
													selected.put(senderName, "main_-§-_" + mRank.getName());
													sender.sendMessage("§aVous avez selectionné le rang principale '§r" + mRank.getName() + "§a'");
													return true;
												} else {
													selected.replace(senderName, "main_-§-_" + mRank.getName());
													sender.sendMessage("§aVous avez selectionné le rang principale '§r" + mRank.getName() + "§a'");
													return true;
												}
											} else {
												sender.sendMessage("§cLe rang '" + name + "' n'existe pas et ne peut pas être selectionné");
												return false;
											}
										}
									} else {
										sendHelp(sender, "/crazyperms rank main select");
										return false;
									}
									
								} else if (subCmd3.equalsIgnoreCase("list")) {
									
									if (!Permissions.hasPermission(sender, "crazyperms.rank.main.list")) {
										sender.sendMessage(Permissions.no_perm_msg());
										return false;
									}
									
									boolean advanced = false;
									if (l >= 4 && args[3].equalsIgnoreCase("advanced")) advanced = true;
									
									// This prints only the main list, under its own permission
									// node, and reads "advanced" at index 3 instead of index 2.
									showMainRankList(sender, advanced, cp.rankManager);
									
									return true;
								} else {
									sendHelp(sender, "/crazyperms rank main");
									return false;
								}
							} else {
								sendHelp(sender, "/crazyperms rank main");
								return false;
							}
						} else if (subCmd2.equalsIgnoreCase("hono")) {
							if (l >= 3) {
								String subCmd3 = args[2];
								if (subCmd3.equalsIgnoreCase("create")) {
									
									if (!Permissions.hasPermission(sender, "crazyperms.rank.hono.create")) {
										sender.sendMessage(Permissions.no_perm_msg());
										return false;
									}
									
									if (l >= 4) {
										String name = args[3];
										if (cp.rankManager.getHonorificRank(name) == null) {
											// A new honorific rank is not default and starts with
											// a time-to-get of 99999999. It is then saved and
											// selected through a dispatched select command, as for
											// main ranks.
											HonorificRank hRank = new HonorificRank(name);
											hRank.setDefaultRank(false);
											hRank.setTimeToGet(99999999);
											boolean success = cp.rankManager.addRank(hRank);
											if (success) {
												sender.sendMessage("§aLe rang honorifique '§r" + name + "§a'" + " a bien été créé");
												cp.rankManager.saveToConfig(cp.ranksConfig);
												cp.getServer().dispatchCommand(sender, "crazyperms rank hono select " + name);
												return true;
											} else {
												sender.sendMessage("§cErreur lors de la creation du rang honorifique '§r" + name + "§c'");
												return false;
											}
										} else {
											sender.sendMessage("§cUn rang honorifique portant le même nom existe déjà !");
											return false;
										}
									} else {
										sendHelp(sender, "/crazyperms rank hono create");
										return false;
									}
								} else if (subCmd3.equalsIgnoreCase("remove")) {
									
									if (!Permissions.hasPermission(sender, "crazyperms.rank.hono.remove")) {
										sender.sendMessage(Permissions.no_perm_msg());
										return false;
									}
									
									if (l >= 4) {
										// Honorific removal also needs at least two honorific
										// ranks, checked before the name is looked up.
										if (cp.rankManager.getHonorificRanks().size() > 1) {
											String name = args[3];
											HonorificRank hRank = cp.rankManager.getHonorificRank(name);
											if (hRank != null) {
												boolean success = cp.rankManager.removeHonorificRank(name);
												if (success) {
													sender.sendMessage("§aLe rang honorifique '§r" + hRank.getName() + "§a'" + " a bien été supprimé");
													
													// The keys are collected before removal to avoid
													// modifying the map during iteration. Only "hono"
													// selections naming the removed rank, ignoring case,
													// are cleared.
													List<String> toRemove = new ArrayList<>();
													for(Entry<String, String> e : selected.entrySet()) {
														if (e.getValue().split("_-§-_")[0].equalsIgnoreCase("hono") && e.getValue().split("_-§-_")[1].equalsIgnoreCase(hRank.getName())) {
															toRemove.add(e.getKey());
														}
													}
													
													for(String toRm : toRemove) {
														selected.remove(toRm);
													}
													
													cp.rankManager.saveToConfig(cp.ranksConfig);
													return true;
												} else {
													sender.sendMessage("§cErreur lors de la suppression du rang honorifique '§r" + hRank.getName() + "§c'");
													return false;
												}
											} else {
												sender.sendMessage("§cCe rang honorifique n'existe pas");
												return false;
											}
										} else {
											sender.sendMessage("§cIl ne reste plus qu'un seul rang honorifique");
											return false;
										}
									} else {
										sendHelp(sender, "/crazyperms rank hono remove");
										return false;
									}
									
								} else if (subCmd3.equalsIgnoreCase("option")) {
									if (l >= 4) {
										String senderName = sender.getName();
										if (selected.containsKey(senderName)) {
											// Index 0 of the stored selection must be "hono" here,
											// so a main selection is rejected with the "not an
											// honorific rank" message.
											if (selected.get(senderName).split("_-§-_")[0].equalsIgnoreCase("hono")) {
												HonorificRank hRank = cp.rankManager.getHonorificRank(selected.get(senderName).split("_-§-_")[1]);
												if (hRank != null) {
													
													String subCmd4 = args[3];
													if (subCmd4.equalsIgnoreCase("visualname")) {
														
														if (!Permissions.hasPermission(sender, "crazyperms.rank.hono.option.visualname")) {
															sender.sendMessage(Permissions.no_perm_msg());
															return false;
														}
														
														if (l >= 5) {
															String visualName = "";
															for(int argIndex = 4; argIndex < args.length; argIndex++) {
																visualName += args[argIndex] + " ";
															}
															hRank.setVisualName(CrazyUtils.getString(visualName));
															
															// Players are matched on their honorific rank name,
															// with case-sensitive equals, before their formatted
															// text is rebuilt.
															for(PlayerData pdata : cp.playerManager.getPlayerDatas()) {
																if (pdata.getHonorificRankName().equals(hRank.getName())) {
																	pdata.updateFormated(cp);
																}
															}
															
															cp.rankManager.saveToConfig(cp.ranksConfig);
															sender.sendMessage("§aLe nom visuel du rang honorifique '§r" + hRank.getName() + "§a'" + " a été modifié en " + "'" + hRank.getColoredVisualName() + "§a'");
															return true;
														} else {
															sendHelp(sender, "/crazyperms rank hono option visualname");
															return false;
														}
													} else if (subCmd4.equalsIgnoreCase("default")) {
														
														if (!Permissions.hasPermission(sender, "crazyperms.rank.hono.option.default")) {
															sender.sendMessage(Permissions.no_perm_msg());
															return false;
														}
														
														if (l >= 5) {
															String boolString = args[4];
															boolean isDefault = false;
															boolean force = false;
															if (l >= 6 && args[5].equalsIgnoreCase("force")) {
																force = true;
															}
															if (boolString.equalsIgnoreCase("true")) {
																isDefault = true;
															} else if (boolString.equalsIgnoreCase("false")) {
																isDefault = false;
															} else {
																sender.sendMessage("§cLe boolean entré n'est pas valide : '§r" + boolString + "§c'");
																return false;
															}
															
															// This uses the same decision table as the main-rank
															// default option. The current default honorific rank
															// is read first, force clears it and empties the
															// slot, true without force fails when another rank
															// holds the flag, and false always clears this
															// rank's flag.
															if (isDefault != hRank.isDefaultRank()) {
																HonorificRank hr = cp.rankManager.getOnlyDefaultHonorificRank();
																if (force) {
																	if (hr != null && isDefault) {
																		hr.setDefaultRank(false);
																	}
																	hr = null;
																}
																if (hr == null && isDefault) {
																	hRank.setDefaultRank(isDefault);
																	sender.sendMessage("§aLe honorifique '§r" + hRank.getName() + "§a'" + " est desormais le grade par defaut");
																} else {
																	if (isDefault) {
																		sender.sendMessage("§cIl y a déjà un rang honorifique par defaut : '§r" + hr.getName() + "§c'");
																		return false;
																	} else {
																		hRank.setDefaultRank(isDefault);
																		sender.sendMessage("§aLe honorifique '§r" + hRank.getName() + "§a'" + " n'est desormais plus le grade par defaut");
																	}
																}
																cp.rankManager.saveToConfig(cp.ranksConfig);
																return true;
															} else {
																if (isDefault) {
																	sender.sendMessage("§aLe honorifique '§r" + hRank.getName() + "§a'" + " est déjà le grade par defaut");
																	return false;
																} else {
																	sender.sendMessage("§aLe honorifique '§r" + hRank.getName() + "§a'" + " n'est déjà plus le grade par defaut");
																	return false;
																}
															}
														} else {
															sendHelp(sender, "/crazyperms rank hono option default");
															return false;
														}
														
													} else if (subCmd4.equalsIgnoreCase("power")) {
														
														if (!Permissions.hasPermission(sender, "crazyperms.rank.hono.option.power")) {
															sender.sendMessage(Permissions.no_perm_msg());
															return false;
														}
														
														if (l >= 5) {
															String powerString = args[4];
															try {
																int power = Integer.valueOf(powerString);
																if (power >= 0) {
																	hRank.setPower(power);
																	sender.sendMessage("§aLa puissance du rang honorifique '§r" + hRank.getName() + "§a'" + " a été modifié à §r" + power);
																	cp.rankManager.saveToConfig(cp.ranksConfig);
																	return true;
																} else {
																	sender.sendMessage("§cLa puissance d'un rang ne peut pas être négatif. Nombre entré : §r" + power);
																	return false;
																}
															} catch (NumberFormatException nfe) {
																sender.sendMessage("§cLe nombre entré est invalide '§r" + powerString + "§c'");
																return false;
															}
														} else {
															sendHelp(sender, "/crazyperms rank hono option power");
															return false;
														}
													} else if (subCmd4.equalsIgnoreCase("timetoget")) {
														
														if (!Permissions.hasPermission(sender, "crazyperms.rank.hono.option.timetoget")) {
															sender.sendMessage(Permissions.no_perm_msg());
															return false;
														}
														
														if (l >= 5) {
															String timeToGetString = args[4];
															try {
																// Like power, the time is parsed as an int, so
																// values beyond int range fail as invalid numbers.
																// Zero is accepted, negative values are refused, and
																// the value is stored as typed; the help lines give
																// it in seconds.
																int timeToGet = Integer.valueOf(timeToGetString);
																if (timeToGet >= 0) {
																	hRank.setTimeToGet(timeToGet);
																	sender.sendMessage("§aLe temps necessaire pour obtenir le rang '§r" + hRank.getName() + "§a'" + " a été modifié à §r" + timeToGet);
																	cp.rankManager.saveToConfig(cp.ranksConfig);
																	return true;
																} else {
																	sender.sendMessage("§cLe temps necessaire pour obtenir un rang ne peut pas être négatif. Nombre entré : §r" + timeToGet);
																	return false;
																}
															} catch (NumberFormatException nfe) {
																sender.sendMessage("§cLe nombre entré est invalide '§r" + timeToGetString + "§c'");
																return false;
															}
														} else {
															sendHelp(sender, "/crazyperms rank hono option timetoget");
															return false;
														}
													} else if (subCmd4.equalsIgnoreCase("inherits")) {
														
														if (!Permissions.hasPermission(sender, "crazyperms.rank.hono.option.inherits")) {
															sender.sendMessage(Permissions.no_perm_msg());
															return false;
														}
														
														if (l >= 5) {
															String subCmd5 = args[4];
															if (subCmd5.equalsIgnoreCase("add")) {
																if (l >= 6) {
																	String inheritName = args[5];
																	// Parsing of "main:" and "hono:" targets and the
																	// loop guard work as in the main-rank branch, with
																	// this honorific rank's name as the one compared and
																	// passed to getHonorificRanksInheritsOf.
																	if (inheritName.startsWith("main:") && inheritName.split("main:").length == 2) {
																		inheritName = inheritName.split("main:")[1];
																		if (cp.rankManager.getMainRank(inheritName) != null) {
																			if (inheritName.equals(hRank.getName()) || cp.rankManager.getHonorificRanksInheritsOf(hRank.getName()).contains(inheritName)) {
																				sender.sendMessage("§cErreur ... (boucle infinie)");
																				return false;
																			} else {
																				if (!hRank.inheritanceExist("main:" + inheritName, ExistMode.EQUAL)) {
																					hRank.addInheritance("main:" + inheritName);
																					Utils.actualizePlayersFor(hRank, cp.rankManager, cp.playerManager, cp);
																					sender.sendMessage("§aLe rang honorifique '§r" + hRank.getName() + "§a' érite desormais du rang principale '§r" + inheritName + "§a'");
																					cp.rankManager.saveToConfig(cp.ranksConfig);
																					return true;
																				} else {
																					sender.sendMessage("§cLe rang honorifique '§r" + hRank.getName() + "§c'" + " érite déjà du rang '§r" + inheritName + "§c'");
																					return false;
																				}
																			}
																		} else {
																			sender.sendMessage("§cLe rang principale '§r" + inheritName + "§c'" + " n'existe pas");
																			return false;
																		}
																	} else if (inheritName.startsWith("hono:") && inheritName.split("hono:").length == 2) {
																		inheritName = inheritName.split("hono:")[1];
																		if (cp.rankManager.getHonorificRank(inheritName) != null) {
																			if (inheritName.equals(hRank.getName()) || cp.rankManager.getHonorificRanksInheritsOf(hRank.getName()).contains(inheritName)) {
																				sender.sendMessage("§cErreur ... (boucle infinie)");
																				return false;
																			} else {
																				if (!hRank.inheritanceExist("hono:" + inheritName, ExistMode.EQUAL)) {
																					hRank.addInheritance("hono:" + inheritName);
																					Utils.actualizePlayersFor(hRank, cp.rankManager, cp.playerManager, cp);
																					sender.sendMessage("§aLe rang honorifique '§r" + hRank.getName() + "§a' érite desormais du rang honorifique '§r" + inheritName + "§a'");
																					cp.rankManager.saveToConfig(cp.ranksConfig);
																					return true;
																				} else {
																					sender.sendMessage("§cLe rang honorifique '§r" + hRank.getName() + "§c'" + " érite déjà du rang '§r" + inheritName + "§c'");
																					return false;
																				}
																			}
																		} else {
																			sender.sendMessage("§cLe rang honorifique '§r" + inheritName + "§c'" + " n'existe pas");
																			return false;
																		}
																	} else {
																		sender.sendMessage("§cLe rang honorifique '§r" + inheritName + "§c'" + " n'existe pas");
																		return false;
																	}
																} else {
																	sendHelp(sender, "/crazyperms rank hono option inherits add");
																	return false;
																}
															} else if (subCmd5.equalsIgnoreCase("rem")) {
																if (l >= 6) {
																	String inheritName = args[5];
																	// The typed argument must equal a stored
																	// inheritance, prefix included, for the removal to
																	// proceed.
																	if (hRank.inheritanceExist(inheritName, ExistMode.EQUAL)) {
																		hRank.removeInheritance(inheritName);
																		Utils.actualizePlayersFor(hRank, cp.rankManager, cp.playerManager, cp);
																		sender.sendMessage("§aLe rang honorifique '§r" + hRank.getName() + "§a'" + " n'érite desormais plus du rang honorifique '§r" + inheritName + "§a'");
																		cp.rankManager.saveToConfig(cp.ranksConfig);
																		return true;
																	} else {
																		sender.sendMessage("§cLe rang honorifique '§r" + hRank.getName() + "§c'" + " n'érite pas du rang '§r" + inheritName + "§c'");
																		return false;
																	}
																} else {
																	sendHelp(sender, "/crazyperms rank hono option inherits rem");
																	return false;
																}
															} else {
																sendHelp(sender, "/crazyperms rank hono option inherits");
																return false;
															}
														} else {
															sendHelp(sender, "/crazyperms rank hono option inherits");
															return false;
														}
													} else if (subCmd4.equalsIgnoreCase("perms")) {
														
														if (!Permissions.hasPermission(sender, "crazyperms.rank.hono.option.perms")) {
															sender.sendMessage(Permissions.no_perm_msg());
															return false;
														}
														
														if (l >= 5) {
															String subCmd5 = args[4];
															if (subCmd5.equalsIgnoreCase("add")) {
																if (l >= 6) {
																	String permName = args[5];
																	PermMode mode = PermMode.ADD;
																	List<String> onlyForWorlds = new ArrayList<>();
																	// World and mode parsing matches the main-rank
																	// branch: the comma list has empty pieces dropped,
																	// the mode is read only after a world argument, and
																	// unknown mode words keep ADD.
																	if (l >= 7) {
																		String worldsString = args[6];
																		for(String worldName : worldsString.split(",")) {
																			if (!"".equals(worldName)) {
																				onlyForWorlds.add(worldName);
																			}
																		}
																		if (l >= 8) {
																			String modeString = args[7];
																			if (modeString.equalsIgnoreCase("add")) {
																				mode = PermMode.ADD;
																			} else if (modeString.equalsIgnoreCase("sub")) {
																				mode = PermMode.SUB;
																			}
																		}
																	}
																	if (!hRank.permissionExist(permName, ExistMode.EQUAL, mode, onlyForWorlds )) {
																		hRank.addPermission(permName, onlyForWorlds, mode);
																		Utils.actualizePlayersFor(hRank, cp.rankManager, cp.playerManager, cp);
																		if (onlyForWorlds.isEmpty()) sender.sendMessage("§aLe rang honorifique '§r" + hRank.getName() + "§a' à une nouvelle permission : '§r" + permName + "§a'" + " Mode : " + ((mode == PermMode.ADD)?"ALLOW":"DENY"));
																		else sender.sendMessage("§aLe rang honorifique '§r" + hRank.getName() + "§a' à une nouvelle permission : '§r" + permName + "§a' pour " + ((onlyForWorlds.size() == 1)?"le" : "les") + " mondes : " + Arrays.toString(onlyForWorlds.toArray(new String[onlyForWorlds.size()])) + " Mode : " + ((mode == PermMode.ADD)?"ALLOW":"DENY"));
																		cp.rankManager.saveToConfig(cp.ranksConfig);
																		return true;
																	} else {
																		sender.sendMessage("§cLe rang honorifique '§r" + hRank.getName() + "§c' à déjà cette permission : '§r" + permName + "§c'");
																		return false;
																	}
																} else {
																	sendHelp(sender, "/crazyperms rank hono option perms add");
																	return false;
																}
															} else if (subCmd5.equalsIgnoreCase("rem")) {
																if (l >= 6) {
																	String permName = args[5];
																	// The honorific removal test likewise ignores mode
																	// and worlds and removes by name alone.
																	if (hRank.permissionExist(permName, ExistMode.EQUAL, PermMode.IGNORE, null)) {
																		hRank.removePermission(permName);
																		Utils.actualizePlayersFor(hRank, cp.rankManager, cp.playerManager, cp);
																		sender.sendMessage("§aLe rang honorifique '§r" + hRank.getName() + "§a'" + " n'à plus la permission : '§r" + permName + "§a'");
																		cp.rankManager.saveToConfig(cp.ranksConfig);
																		return true;
																	} else {
																		sender.sendMessage("§cLe rang honorifique '§r" + hRank.getName() + "§c'" + " n'à pas de permission : '§r" + permName + "§c'");
																		return false;
																	}
																} else {
																	sendHelp(sender, "/crazyperms rank hono option perms rem");
																	return false;
																}
															} else {
																sendHelp(sender, "/crazyperms rank hono option perms");
																return false;
															}
														} else {
															sendHelp(sender, "/crazyperms rank hono option perms");
															return false;
														}
														
													} else {
														sendHelp(sender, "/crazyperms rank hono option");
														return false;
													}
												} else {
													// The honorific rank has vanished since selection,
													// so the stale entry is removed and the sender must
													// select again.
													sender.sendMessage("§cLe grade honorifique selectionné est invalide (A peut-être été supprimé)");
													selected.remove(senderName);
													return false;
												}
											} else {
												sender.sendMessage("§cLe rang selectionné n'est pas un rang honorifique");
												return false;
											}
										} else {
											sender.sendMessage("§cVous n'avez pas selectionné de rang honorifique");
											return false;
										}
									} else {
										sendHelp(sender, "/crazyperms rank hono option");
										return false;
									}
								} else if (subCmd3.equalsIgnoreCase("select")) {
									
									if (!Permissions.hasPermission(sender, "crazyperms.rank.hono.select")) {
										sender.sendMessage(Permissions.no_perm_msg());
										return false;
									}
									
									if (l >= 4) {
										String name = args[3];
										String senderName = sender.getName();
										
										// As in the main branch, "none" clears any selection the
										// sender holds, whatever its kind.
										if (name.equalsIgnoreCase("none")) {
											if (selected.containsKey(senderName)) {
												sender.sendMessage("§aRang honorifique '§r" + selected.get(senderName).split("_-§-_")[1] + "§a' deselectionné");
												selected.remove(senderName);
												return true;
											} else {
												sender.sendMessage("§cVous n'avez pas selectionné de rang honorifique pour l'instant");
												return false;
											}
										} else {
											HonorificRank hRank = cp.rankManager.getHonorificRank(name);
											if (hRank != null) {
												if (!selected.containsKey(senderName)) {
													selected.put(senderName, "hono_-§-_" + hRank.getName());
													sender.sendMessage("§aVous avez selectionné le rang honorifique '§r" + hRank.getName() + "§a'");
													return true;
												} else {
													selected.replace(senderName, "hono_-§-_" + hRank.getName());
													sender.sendMessage("§aVous avez selectionné le rang honorifique '§r" + hRank.getName() + "§a'");
													return true;
												}
											} else {
												sender.sendMessage("§cLe rang '§r" + name + "§c' n'existe pas et ne peut pas être selectionné");
												return false;
											}
										}
									} else {
										sendHelp(sender, "/crazyperms rank hono select");
										return false;
									}
								} else if (subCmd3.equalsIgnoreCase("list")) {
									
									if (!Permissions.hasPermission(sender, "crazyperms.rank.hono.list")) {
										sender.sendMessage(Permissions.no_perm_msg());
										return false;
									}
									
									// This prints only the honorific list, reading "advanced" at
									// index 3.
									boolean advanced = false;
									if (l >= 4 && args[3].equalsIgnoreCase("advanced")) advanced = true;
									
									showHonoRankList(sender, advanced, cp.rankManager);
									
									return true;
								} else {
									sendHelp(sender, "/crazyperms rank hono");
									return false;
								}
							} else {
								sendHelp(sender, "/crazyperms rank hono");
								return false;
							}
						} else {
							sendHelp(sender, "/crazyperms rank");
							return false;
						}
					} else {
						sendHelp(sender, "/crazyperms rank");
						return false;
					}
				} else if (subCmd1.equalsIgnoreCase("user")) {
					if (l >= 2) {
						// The player is found by a linear scan of every loaded PlayerData. A match
						// needs an exact, case-sensitive last seen nickname or the UUID string in
						// any letter case. The first match wins, so "Steve" will not find a record
						// whose nickname is "steve" unless the UUID is typed.
						String playername = args[1];
						PlayerData pData = null;
						for(PlayerData candidate : cp.playerManager.getPlayerDatas()) {
							if (playername.equals(candidate.getLastSeenNickname()) || candidate.getPlayerUuid().toString().equalsIgnoreCase(playername)) {
								pData = candidate;
								break;
							}
						}
						if (pData != null) {
							if (l >= 3) {
								String subCmd2 = args[2];
								if (subCmd2.equalsIgnoreCase("infos")) {
									if (!Permissions.hasPermission(sender, "crazyperms.user.infos")) {
										sender.sendMessage(Permissions.no_perm_msg());
										return false;
									}
									
									sender.sendMessage("§a-------§r" + "§e[§r " + "§6" + pData.getLastSeenNickname() + "§r " + "§e]" + "§r§a-------" + "§r");
									// A missing main or honorific rank is shown as "<nograde>".
									// Sub-ranks are listed by their coloured visual names, and
									// both outcomes return true.
									sender.sendMessage("§aGrade principale : §r" + ((pData.getMainRank(cp) != null) ? pData.getMainRank(cp).getColoredVisualName() : "<nograde>"));
									sender.sendMessage("§dGrade honorifique : §r" + ((pData.getHonorificRank(cp) != null) ? pData.getHonorificRank(cp).getColoredVisualName() : "<nograde>"));
									if (!pData.getSubRanksNames().isEmpty()) {
										sender.sendMessage("§6Rang(s) secondaire(s) :");
										for(Rank subRank : pData.getSubRanks(cp)) {
											sender.sendMessage(" §e- §r" + subRank.getColoredVisualName());
										}
										return true;
									} else {
										sender.sendMessage("§cPas de rang secondaire");
										return true;
									}
									
								} else if (subCmd2.equalsIgnoreCase("setmain")) {
									if (!Permissions.hasPermission(sender, "crazyperms.user.setmain")) {
										sender.sendMessage(Permissions.no_perm_msg());
										return false;
									}
									
									if (l >= 4) {
										String rankMainName = args[3];
										MainRank mRank = cp.rankManager.getMainRank(rankMainName);
										if (mRank != null) {
											// Setmain refuses a rank the player already holds as
											// the sub-rank "main:<name>". Choosing the player's
											// current main rank again is not refused and is
											// announced as a promotion.
											if (!pData.getSubRanksNames().contains("main:" + mRank.getName())) {
												boolean promoted = true;
												// promoted becomes false only when the player has a
												// current main rank and the new rank's power is
												// strictly lower. With a current power of 10, a new
												// rank of power 5 is a demotion, while power 10 or
												// 12 counts as a promotion.
												if (pData.getMainRank(cp) != null && mRank.getPower() < pData.getMainRank(cp).getPower()) {
													promoted = false;
												}
												// The new name is stored first, then formatting and
												// the permission attachment are rebuilt from it, so
												// both read the new rank.
												pData.setMainRankName(mRank.getName());
												pData.updateFormated(cp);
												pData.updateAttachment(cp);
												sender.sendMessage("§aLe joueur '§r" + playername + "§a'" + " a desormais le rang principale '§r" + mRank.getName() + "§a'");
												// Every online player except the sender gets the
												// promotion or demotion notice. Every online player,
												// sender included, hears the sound, which is
												// ENTITY_VILLAGER_NO in both cases.
												for(Player pl : cp.getServer().getOnlinePlayers()) {
													if (!pl.getName().equals(sender.getName()) && promoted) {
														pl.sendMessage("§eLe joueur '§r" + playername + "§e' à été promu au rang principale " + mRank.getColoredVisualName());
													} else if (!pl.getName().equals(sender.getName()) && !promoted) {
														pl.sendMessage("§eLe joueur '§r" + playername + "§e' à été dégradé au rang principale " + mRank.getColoredVisualName());
													}
													pl.playSound(pl.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
												}
												return true;
											} else {
												sender.sendMessage("§cLe joueur a déjà cet rang");
												return false;
											}
										} else {
											sender.sendMessage("§cLe rang principale '§r" + rankMainName + "§c'" + " n'existe pas.");
											return false;
										}
									} else {
										sendHelp(sender, "/crazyperms user <playername|playeruuid> setmain");
										return false;
									}
									
								} else if (subCmd2.equalsIgnoreCase("sethonotime")) {
									if (!Permissions.hasPermission(sender, "crazyperms.user.sethonotime")) {
										sender.sendMessage(Permissions.no_perm_msg());
										return false;
									}
									
									if (l >= 4) {
										String rankHonoTime = args[3];
										long honoTime = 0;
										try {
											// The value is parsed as a long number of seconds.
											// Text that is not a number is rejected before the
											// player's state is touched.
											honoTime = Long.valueOf(rankHonoTime);
										} catch (NumberFormatException nfe) {
											sender.sendMessage("§cLe nombre entré est invalide : §r" + rankHonoTime);
											return false;
										}
										
										// The elapsed counter is reset before the new rank is
										// chosen, and updateTimings then receives the total in
										// milliseconds.
										pData.setElapsed(0);
										List<HonorificRank> hRanks = cp.rankManager.getHonorificRanks();
										// The honorific ranks are sorted with
										// RankComparatorByPowerInvert. The loop assigns the first
										// rank in that order whose total time is below the new
										// total and then stops. If no rank qualifies, the player's
										// honorific rank name stays as it was.
										hRanks.sort(new RankComparatorByPowerInvert());
										for(HonorificRank hRank : hRanks) {
											// getTotalTimeForHonorificRank is compared with
											// seconds times 1000, and the list display divides the
											// same total by 1000 to show seconds, so totals are in
											// milliseconds. For example, an entry of 3600 becomes
											// 3,600,000.
											if (cp.rankManager.getTotalTimeForHonorificRank(hRank.getName()) < honoTime*1000) {
												pData.setHonorificRankName(hRank.getName());
												break;
											}
										}
										pData.updateTimings(cp, honoTime*1000, false);
										pData.updateFormated(cp);
										pData.updateAttachment(cp);
										
										sender.sendMessage("§aLe temps total du joueur '§r" + playername + "§a'" + " à été changé à §r" + honoTime);
										return true;
									} else {
										sendHelp(sender, "/crazyperms user <playername|playeruuid> sethonotime");
										return false;
									}
								} else if (subCmd2.equalsIgnoreCase("promote")) {
									if (!Permissions.hasPermission(sender, "crazyperms.user.promote")) {
										sender.sendMessage(Permissions.no_perm_msg());
										return false;
									}
									
									try {
										// The next main rank by power is fetched. A null result
										// means the player is already at the top and is reported
										// without changes.
										MainRank mRank = cp.rankManager.getMainRankAfterByPower(pData.getMainRankName());
										if (mRank == null) {
											sender.sendMessage("§cLe joueur '§r"+ playername + "§c'" + " est déjà au rang principale maximum§r");
											return false;
										}
										
										pData.setMainRankName(mRank.getName());
										pData.updateFormated(cp);
										pData.updateAttachment(cp);
										sender.sendMessage("§aLe joueur '§r" + playername + "§a' à été promu au rang principale " + mRank.getColoredVisualName());
										for(Player pl : cp.getServer().getOnlinePlayers()) {
											if (!pl.getName().equals(sender.getName())) {
												pl.sendMessage("§aLe joueur '§r" + playername + "§a' à été promu au rang principale " + mRank.getColoredVisualName());
											}
											pl.playSound(pl.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 1);
										}
										return true;
									} catch (NullPointerException npe) {
										sender.sendMessage("§cLe rang actuel du joueur n'est pas valide : '§r" + pData.getMainRankName() + "§c'");
										return false;
									}
								} else if (subCmd2.equalsIgnoreCase("demote")) {
									if (!Permissions.hasPermission(sender, "crazyperms.user.demote")) {
										sender.sendMessage(Permissions.no_perm_msg());
										return false;
									}
									
									try {
										// Demote mirrors promote with the previous rank by power.
										// A null result means the player is already at the bottom.
										MainRank mRank = cp.rankManager.getMainRankBeforeByPower(pData.getMainRankName());
										if (mRank == null) {
											sender.sendMessage("§cLe joueur '§r"+ playername + "§c'" + " est déjà au rang principale minimum§r");
											return false;
										}
										
										pData.setMainRankName(mRank.getName());
										pData.updateFormated(cp);
										pData.updateAttachment(cp);
										sender.sendMessage("§aLe joueur '§r" + playername + "§a' à été rétrogradé au rang principale " + mRank.getColoredVisualName());
										// Every other online player gets the demotion notice, and
										// everyone online hears ENTITY_VILLAGER_NO.
										for(Player pl : cp.getServer().getOnlinePlayers()) {
											if (!pl.getName().equals(sender.getName())) {
												pl.sendMessage("§eLe joueur '§r" + playername + "§e' à été dégradé au rang principale " + mRank.getColoredVisualName());
											}
											pl.playSound(pl.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
										}
										return true;
									} catch (NullPointerException npe) {
										sender.sendMessage("§cLe rang actuel du joueur n'est pas valide : '§r" + pData.getMainRankName() + "§c'");
										return false;
									}
								} else if (subCmd2.equalsIgnoreCase("subranks")) {
									if (!Permissions.hasPermission(sender, "crazyperms.user.subranks")) {
										sender.sendMessage(Permissions.no_perm_msg());
										return false;
									}
									
									if (l >= 4) {
										String subCmd3 = args[3];
										if (subCmd3.equalsIgnoreCase("add")) {
											if (l >= 5) {
												String rawRankName = args[4];
												Class<? extends Rank> rankType = null;
												String rankName = null;
												// Sub-ranks are written "main:<name>" or
												// "hono:<name>", with the same two-piece split rule
												// as inheritances. rankType records which manager to
												// check, and rankName is the bare name.
												if (rawRankName.startsWith("main:") && rawRankName.split("main:").length == 2) {
													rankType = MainRank.class;
													rankName = rawRankName.split("main:")[1];
												} else if (rawRankName.startsWith("hono:") && rawRankName.split("hono:").length == 2) {
													rankType = HonorificRank.class;
													rankName = rawRankName.split("hono:")[1];
												} else {
													sender.sendMessage("§cFormat invalide : '§r" + rawRankName + "§c'");
													return false;
												}
												
												if (rankType == MainRank.class) {
													if (cp.rankManager.getMainRank(rankName) == null) {
														sender.sendMessage("§cLe rang principale '§r" + rankName + "§c' n'existe pas");
														return false;
													}
												} else if (rankType == HonorificRank.class) {
													if (cp.rankManager.getHonorificRank(rankName) == null) {
														sender.sendMessage("§cLe rang honorifique '§r" + rankName + "§c' n'existe pas");
														return false;
													}
												} else {
													return false;
												}
												
												// The add is refused when the typed string equals
												// the player's current main rank with "main:", the
												// current honorific rank with "hono:", or an
												// existing sub-rank. For example, with main rank
												// "admin", "main:admin" is refused but "hono:admin"
												// is accepted if not already held. The check
												// compares the typed string, not the rank's stored
												// name.
												if (!("main:" + pData.getMainRankName()).equals(rawRankName) && !("hono:" + pData.getHonorificRankName()).equals(rawRankName) && !pData.getSubRanksNames().contains(rawRankName)) {
													pData.addSubRank(rawRankName);
													// The attachment is rebuilt before the formatted
													// text here, the reverse of the setmain order.
													pData.updateAttachment(cp);
													pData.updateFormated(cp);
													sender.sendMessage("§aVous avez ajouté le rang " + ((rankType == MainRank.class)?"principale":"honorifique") + " '§r" + rankName + "§a' au joueur '§r" + playername + "§a'");
													return true;
												} else {
													sender.sendMessage("§cLe joueur '§r" + playername + "§c' possède déjà ce rang !");
													return false;
												}
											} else {
												sendHelp(sender, "/crazyperms user <playername|playeruuid> subranks add");
												return false;
											}
										} else if (subCmd3.equalsIgnoreCase("rem")) {
											if (l >= 5) {
												String rawRankName = args[4];
												// Removal needs the exact stored string, prefix
												// included. No rank lookup happens, so a sub-rank
												// whose rank was deleted can still be removed.
												if (pData.getSubRanksNames().contains(rawRankName)) {
													pData.removeSubRank(rawRankName);
													pData.updateAttachment(cp);
													pData.updateFormated(cp);
													sender.sendMessage("§aLe joueur '§r" + playername + "§c' n'a plus le rang '§r" + rawRankName + "§a'");
													return true;
												} else {
													sender.sendMessage("§cLe joueur '§r" + playername + "§c' n'a pas de rang '§r" + rawRankName + "§c'");
													return false;
												}
											} else {
												sendHelp(sender, "/crazyperms user <playername|playeruuid> subranks rem");
												return false;
											}
										} else {
											sendHelp(sender, "/crazyperms user <playername|playeruuid> subranks");
											return false;
										}
									} else {
										sendHelp(sender, "/crazyperms user <playername|playeruuid> subranks");
										return false;
									}
								} else {
									sendHelp(sender, "/crazyperms user <playername|playeruuid>");
									return false;
								}
							} else {
								sendHelp(sender, "/crazyperms user <playername|playeruuid>");
								return false;
							}
						} else {
							sender.sendMessage("§cLe joueur '§r" + playername + "§c'" + " n'est pas reconnu !§r");
							return false;
						}
					} else {
						sendHelp(sender, "/crazyperms user");
						return false;
					}
				} else if (subCmd1.equalsIgnoreCase("reload")) {
					if (!Permissions.hasPermission(sender, "crazyperms.reload")) {
						sender.sendMessage(Permissions.no_perm_msg());
						return false;
					}
					// The reload runs through cp.internReload. Any exception is caught, and its
					// message and every stack frame are sent to the sender. The branch returns
					// true even on failure, so Bukkit adds no usage text under the report.
					sender.sendMessage("§6Reloading config.yml, players and ranks permissions ...");
					try {
						cp.internReload();
						sender.sendMessage("§aconfig.yml, players and ranks permissions reloaded !");
						return true;
					} catch (Exception e) {
						sender.sendMessage("§cError while reloading : ");
						sender.sendMessage("§r" + e.getMessage());
						for(StackTraceElement ste : e.getStackTrace()) sender.sendMessage("§c    " + ste.toString());
						return true;
					}
				} else if (subCmd1.equalsIgnoreCase("update")) {
					
					if (!Permissions.hasPermission(sender, "crazyperms.update")) {
						sender.sendMessage(Permissions.no_perm_msg());
						return false;
					}
					
					sender.sendMessage("§eTrying to update CrazyPerms ...");
					SpigotPluginUpdater updater = cp.updater;
					// A null updater ends the branch with an error message, and true is returned
					// so no usage text is added.
					if (updater == null) {
						sender.sendMessage("§cError while ");
						return true;
					}
					// needsUpdate is asked first, and update runs only when it reports an update.
					// Both receive the sender.
					if (updater.needsUpdate(sender)) {
						sender.sendMessage("§aUpdate available .. Updating");
						updater.update(sender);
					} else {
						sender.sendMessage("§aThe plugin doesn'nt have update !");
					}
					return true;
				}
				else {
					sendHelp(sender, "/crazyperms");
					return false;
				}
			} else {
				sendHelp(sender, "/crazyperms");
				return false;
			}
		}
		// This return is reached only when the command name does not match cp.cmdCrazyPerms.
		return false;
	}

	/**
	 * The list comes from getMainRanks and is sorted in place with RankComparatorByPower before
	 * printing. Each rank shows its name, coloured visual name and default marker. The advanced
	 * view adds power, chat format, inheritances and tab-list format. The method is static, so it
	 * relies only on the RankManager passed in.
	 */
	public static void showMainRankList(CommandSender sender, boolean advanced, RankManager manager) {
		sender.sendMessage("§a-----------------------------");
		sender.sendMessage("§aListe des rangs principaux :");
		List<MainRank> mRanks = manager.getMainRanks();
		mRanks.sort(new RankComparatorByPower());
		for(MainRank mRank : mRanks) {
			sender.sendMessage("§a - '§r" + mRank.getName() + "§a' affiché comme \"" + mRank.getColoredVisualName() + "§a\"" + ((mRank.isDefaultRank())? " Default rank" : ""));
			if (advanced) {
				sender.sendMessage("§a   > Puissance = " + mRank.getPower());
				sender.sendMessage("§a   > Format du chat = \"" + mRank.getFormat() + "§a\"");
				sender.sendMessage("§a   > Inherits : " + Arrays.toString(mRank.getInheritances().toArray(new String[mRank.getInheritances().size()])));
				sender.sendMessage("§a   > Format de liste = \"" + mRank.getTabListFormat() + "§a\"");
			}
		}
		sender.sendMessage("§a-----------------------------");
	}
	
	public static void showHonoRankList(CommandSender sender, boolean advanced, RankManager manager) {
		
		sender.sendMessage("§d-----------------------------");
		sender.sendMessage("§dListe des rangs honorifiques :");
		
		// The honorific list is sorted with RankComparatorByPower. The advanced view adds power,
		// time-to-get in seconds, inheritances and the total time from
		// getTotalTimeForHonorificRank.
		List<HonorificRank> hRanks = manager.getHonorificRanks();
		hRanks.sort(new RankComparatorByPower());
		for(HonorificRank hRank : hRanks) {
			sender.sendMessage("§d - '§r" + hRank.getName() + "§d' affiché comme \"" + hRank.getColoredVisualName() + "§d\"" + ((hRank.isDefaultRank())? " Default rank" : ""));
			if (advanced) {
				sender.sendMessage("§d   > Puissance : " + hRank.getPower());
				sender.sendMessage("§d   > Temps avant de passer : " + hRank.getTimeToGet() + " secondes");
				sender.sendMessage("§d   > Inherits : " + Arrays.toString(hRank.getInheritances().toArray(new String[hRank.getInheritances().size()])));
				// The millisecond total is turned into seconds by integer division, so a total of
				// 5,999 ms shows as 5 seconds.
				sender.sendMessage("§d   > Temps total : " + (manager.getTotalTimeForHonorificRank(hRank.getName())/1000) + " secondes");
			}
		}
		
		sender.sendMessage("§d-----------------------------");
		
	}
	
	/**
	 * Suggestions follow the argument count. Each branch hands the word being typed and a
	 * candidate list to CrazyUtils.returnStartWidth. Branches that return nothing fall through to
	 * null, and Bukkit then uses its default suggestions, the names of online players.
	 */
	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (cmd.getName().equalsIgnoreCase(cp.cmdCrazyPerms.getName())) {
			
			if (args.length == 1) {
				return CrazyUtils.returnStartWidth(args[0], Arrays.asList("rank", "user", "reload", "update"));
			} else if (args.length == 2) {
				if (args[0].equalsIgnoreCase("rank")) {
					return CrazyUtils.returnStartWidth(args[1], Arrays.asList("list", "hono", "main"));
				} else if (args[0].equalsIgnoreCase("user")) {
					List<String> players = new ArrayList<>();
					for(PlayerData pData : cp.playerManager.getPlayerDatas()) {
						// Each known player is offered by last seen nickname, or by UUID string
						// when the nickname is null or empty, which matches the two forms the user
						// lookup accepts.
						players.add((pData.getLastSeenNickname() != null && !pData.getLastSeenNickname().isEmpty())?pData.getLastSeenNickname():pData.getPlayerUuid().toString());
					}
					return CrazyUtils.returnStartWidth(args[1], players);
				}
			} else if (args.length == 3) {
				if (args[0].equalsIgnoreCase("rank")) {
					if (args[1].equalsIgnoreCase("main")) {
						return CrazyUtils.returnStartWidth(args[2], Arrays.asList("create", "remove", "select", "option", "list"));
					} else if (args[1].equalsIgnoreCase("hono")) {
						return CrazyUtils.returnStartWidth(args[2], Arrays.asList("create", "remove", "select", "option", "list"));
					} else if (args[1].equalsIgnoreCase("list")) {
						return CrazyUtils.returnStartWidth(args[2], Arrays.asList("advanced", "."));
					}
				} else if (args[0].equalsIgnoreCase("user")) {
					return CrazyUtils.returnStartWidth(args[2], Arrays.asList("setmain", "sethonotime", "infos", "promote", "demote", "subranks"));
				}
			} else if (args.length == 4) {
				if (args[0].equalsIgnoreCase("rank")) {
					if (args[1].equalsIgnoreCase("main")) {
						if (args[2].equalsIgnoreCase("remove")) {
							List<String> names = new ArrayList<>();
							for(MainRank rank : cp.rankManager.getMainRanks()) names.add(rank.getName());
							// Remove and select both offer every main rank name from the manager,
							// without prefixes, as those commands expect.
							return CrazyUtils.returnStartWidth(args[3], names);
						} else if (args[2].equalsIgnoreCase("select")) {
							List<String> names = new ArrayList<>();
							for(MainRank rank : cp.rankManager.getMainRanks()) names.add(rank.getName());
							return CrazyUtils.returnStartWidth(args[3], names);
						} else if (args[2].equalsIgnoreCase("option")) {
							return CrazyUtils.returnStartWidth(args[3], Arrays.asList("visualname", "default", "power", "format", "inherits", "perms", "tablistformat"));
						} else if (args[2].equalsIgnoreCase("list")) {
							return CrazyUtils.returnStartWidth(args[3], Arrays.asList("advanced", "."));
						}
					} else if (args[1].equalsIgnoreCase("hono")) {
						if (args[2].equalsIgnoreCase("remove")) {
							List<String> names = new ArrayList<>();
							for(HonorificRank rank : cp.rankManager.getHonorificRanks()) names.add(rank.getName());
							return CrazyUtils.returnStartWidth(args[3], names);
						} else if (args[2].equalsIgnoreCase("select")) {
							List<String> names = new ArrayList<>();
							for(HonorificRank rank : cp.rankManager.getHonorificRanks()) names.add(rank.getName());
							return CrazyUtils.returnStartWidth(args[3], names);
						} else if (args[2].equalsIgnoreCase("option")) {
							return CrazyUtils.returnStartWidth(args[3], Arrays.asList("visualname", "default", "power", "timetoget", "inherits", "perms"));
						} else if (args[2].equalsIgnoreCase("list")) {
							return CrazyUtils.returnStartWidth(args[3], Arrays.asList("advanced", "."));
						}
					}
				} else if (args[0].equalsIgnoreCase("user")) {
					if (args[2].equalsIgnoreCase("setmain")) {
						List<String> names = new ArrayList<>();
						for(MainRank rank : cp.rankManager.getMainRanks()) names.add(rank.getName());
						return CrazyUtils.returnStartWidth(args[3], names);
					} else if (args[2].equalsIgnoreCase("sethonotime")) {
						// No suggestion for a free number
					} else if (args[2].equalsIgnoreCase("subranks")) {
						return CrazyUtils.returnStartWidth(args[3], Arrays.asList("add", "rem"));
					}
				}
			}
			else if (args.length == 5) {
				if (args[0].equalsIgnoreCase("rank")) {
					if (args[1].equalsIgnoreCase("main")) {
						if (args[2].equalsIgnoreCase("option")) {
							if (args[3].equalsIgnoreCase("visualname")) {
								// The visual name suggestion is an empty quoted string, matching
								// the quoted value the option help describes.
								return CrazyUtils.returnStartWidth(args[4], Arrays.asList("\"\""));
							} else if (args[3].equalsIgnoreCase("default")) {
								return CrazyUtils.returnStartWidth(args[4], Arrays.asList("true", "false"));
							} else if (args[3].equalsIgnoreCase("power")) {
								return CrazyUtils.returnStartWidth(args[4], Arrays.asList(""));
							} else if (args[3].equalsIgnoreCase("format") || args[3].equalsIgnoreCase("tablistformat")) {
								// Chat and tab-list formats share the same two suggestions: an
								// empty quoted string and a sample using {hono}, {main}, {nick}
								// and {msg}.
								return CrazyUtils.returnStartWidth(args[4], Arrays.asList("\"\"", "\"{hono}:{main} {nick} : {msg}\""));
							} else if (args[3].equalsIgnoreCase("inherits")) {
								return CrazyUtils.returnStartWidth(args[4], Arrays.asList("add", "rem"));
							} else if (args[3].equalsIgnoreCase("perms")) {
								return CrazyUtils.returnStartWidth(args[4], Arrays.asList("add", "rem"));
							}
						}
					} else if (args[1].equalsIgnoreCase("hono")) {
						if (args[2].equalsIgnoreCase("option")) {
							if (args[3].equalsIgnoreCase("visualname")) {
								return CrazyUtils.returnStartWidth(args[4], Arrays.asList("\"\""));
							} else if (args[3].equalsIgnoreCase("default")) {
								return CrazyUtils.returnStartWidth(args[4], Arrays.asList("true", "false"));
							} else if (args[3].equalsIgnoreCase("power")) {
								return CrazyUtils.returnStartWidth(args[4], Arrays.asList(""));
							} else if (args[3].equalsIgnoreCase("timetoget")) {
								return CrazyUtils.returnStartWidth(args[4], Arrays.asList(""));
							} else if (args[3].equalsIgnoreCase("inherits")) {
								return CrazyUtils.returnStartWidth(args[4], Arrays.asList("add", "rem"));
							} else if (args[3].equalsIgnoreCase("perms")) {
								return CrazyUtils.returnStartWidth(args[4], Arrays.asList("add", "rem"));
							}
						}
					}
				} else if (args[0].equalsIgnoreCase("user")) {
					if (args[2].equalsIgnoreCase("subranks")) {
						if (args[3].equalsIgnoreCase("add")) {
							List<String> names = new ArrayList<>();
							// Sub-rank candidates are built with the "main:" and "hono:" prefixes
							// that the add branch requires.
							for(MainRank rank : cp.rankManager.getMainRanks()) names.add("main:" + rank.getName());
							for(HonorificRank rank : cp.rankManager.getHonorificRanks()) names.add("hono:" + rank.getName());
							return CrazyUtils.returnStartWidth(args[4], names);
						} else if (args[3].equalsIgnoreCase("rem")) {
							// Returning null here lets Bukkit suggest online player names instead
							// of the player's sub-ranks.
							return null;
						}
					}
				}
			}
			else if (args.length == 6) {
				if (args[0].equalsIgnoreCase("rank")) {
					if (args[1].equalsIgnoreCase("main")) {
						if (args[2].equalsIgnoreCase("option")) {
							if (args[3].equalsIgnoreCase("inherits")) {
								if (args[4].equalsIgnoreCase("add")) {
									List<String> names = new ArrayList<>();
									for(MainRank rank : cp.rankManager.getMainRanks()) names.add("main:" + rank.getName());
									for(HonorificRank rank : cp.rankManager.getHonorificRanks()) names.add("hono:" + rank.getName());
									return CrazyUtils.returnStartWidth(args[5], names);
								} else if (args[4].equalsIgnoreCase("rem")) {
									String senderName = sender.getName();
									// Inheritance removal suggestions come from the sender's
									// current selection, used only when its kind is "main" and the
									// rank still exists. Otherwise control falls through to the
									// final null.
									if (selected.containsKey(senderName) && selected.get(senderName).split("_-§-_")[0].equalsIgnoreCase("main")) {
										MainRank mRank = cp.rankManager.getMainRank(selected.get(senderName).split("_-§-_")[1]);
										if (mRank != null) {
											return CrazyUtils.returnStartWidth(args[5], mRank.getInheritances());
										}
									}
								}
							} else if (args[3].equalsIgnoreCase("perms")) {
								if (args[4].equalsIgnoreCase("add")) {
									// Suggestions here are the names from CrazyPerms.PM.getPermissions();
									// the removal branch below offers only the nodes already on
									// the rank.
									Set<Permission> perms = CrazyPerms.PM.getPermissions();
									// Every permission name registered in CrazyPerms.PM is
									// offered, whether or not the rank already has it.
									List<String> strings = new ArrayList<>();
									for(Permission perm : perms) strings.add(perm.getName());
									return CrazyUtils.returnStartWidth(args[5], strings);
								} else if (args[4].equalsIgnoreCase("rem")) {
									String senderName = sender.getName();
									if (selected.containsKey(senderName) && selected.get(senderName).split("_-§-_")[0].equalsIgnoreCase("main")) {
										MainRank mRank = cp.rankManager.getMainRank(selected.get(senderName).split("_-§-_")[1]);
										if (mRank != null) {
											List<String> permsStrings = new ArrayList<>();
											// Only the permission strings of the selected main
											// rank's nodes are offered, without their world
											// filters or modes.
											for(PermissionNode node : mRank.getPermissions()) permsStrings.add(node.getPermission());
											return CrazyUtils.returnStartWidth(args[5], permsStrings);
										}
									}
								}
							}
						}
					} else if (args[1].equalsIgnoreCase("hono")) {
						if (args[2].equalsIgnoreCase("option")) {
							if (args[3].equalsIgnoreCase("inherits")) {
								if (args[4].equalsIgnoreCase("add")) {
									List<String> names = new ArrayList<>();
									for(MainRank rank : cp.rankManager.getMainRanks()) names.add("main:" + rank.getName());
									for(HonorificRank rank : cp.rankManager.getHonorificRanks()) names.add("hono:" + rank.getName());
									return CrazyUtils.returnStartWidth(args[5], names);
								} else if (args[4].equalsIgnoreCase("rem")) {
									String senderName = sender.getName();
									// Honorific inheritance removal suggestions need a selection
									// of kind "hono" whose rank still resolves.
									if (selected.containsKey(senderName) && selected.get(senderName).split("_-§-_")[0].equalsIgnoreCase("hono")) {
										HonorificRank hRank = cp.rankManager.getHonorificRank(selected.get(senderName).split("_-§-_")[1]);
										if (hRank != null) {
											return CrazyUtils.returnStartWidth(args[5], hRank.getInheritances());
										}
									}
								}
							} else if (args[3].equalsIgnoreCase("perms")) {
								if (args[4].equalsIgnoreCase("add")) {
									Set<Permission> perms = CrazyPerms.PM.getPermissions();
									List<String> strings = new ArrayList<>();
									for(Permission perm : perms) strings.add(perm.getName());
									return CrazyUtils.returnStartWidth(args[5], strings);
								} else if (args[4].equalsIgnoreCase("rem")) {
									String senderName = sender.getName();
									if (selected.containsKey(senderName) && selected.get(senderName).split("_-§-_")[0].equalsIgnoreCase("hono")) {
										HonorificRank hRank = cp.rankManager.getHonorificRank(selected.get(senderName).split("_-§-_")[1]);
										if (hRank != null) {
											List<String> permsStrings = new ArrayList<>();
											// The selected honorific rank's node names are
											// offered, in the order getPermissions returns them.
											for(PermissionNode node : hRank.getPermissions()) permsStrings.add(node.getPermission());
											return CrazyUtils.returnStartWidth(args[5], permsStrings);
										}
									}
								}
							}
						}
					}
				}
			} else if (args.length == 7) {
				if (args[0].equalsIgnoreCase("rank")) {
					// The seventh argument is the world filter for "perms add" on either rank
					// kind. The check does not look at args[4], so "rem" gets the same world
					// suggestions.
					if (args[1].equalsIgnoreCase("main") || args[1].equalsIgnoreCase("hono")) {
						if (args[2].equalsIgnoreCase("option")) {
							if (args[3].equalsIgnoreCase("perms")) {
								String str = args[6];
								// When the typed text ends with a comma, each world name is
								// appended to it. With worlds "lobby" and "arena", typing "lobby,"
								// offers "lobby,lobby" and "lobby,arena". Empty text offers the
								// bare names. A partly typed name such as "lob" matches neither
								// test and falls through to null.
								if (str.endsWith(",")) {
									List<String> worlds = new ArrayList<>();
									for(World w : cp.getServer().getWorlds()) worlds.add(str + w.getName());
									return CrazyUtils.returnStartWidth(str, worlds);
								} else if (str.length() == 0) {
									List<String> worlds = new ArrayList<>();
									for(World w : cp.getServer().getWorlds()) worlds.add(w.getName());
									return CrazyUtils.returnStartWidth(str, worlds);
								}
							}
						}
					}
				} 
			}
			else {
				// An argument count of zero or above seven returns null at once, and Bukkit then
				// offers player names.
				return null;
			}
		}
		// Any branch that built no list ends here, including a command name that does not match
		// cp.cmdCrazyPerms.
		return null;
	}
}
