/*
 * Shows the honorific (HONO) rank of a player, the next rank and the time left to reach it, and
 * the total elapsed time. With an argument, the target is looked up and the sender needs the
 * rank.other permission. Without one, the sender must be a player with the rank permission. Data
 * and ranks come from CrazyPerms.MAN, and messages go through CrazyPerms.I18N. Durations are
 * formatted by PeriodUtils.getPeriod.
 */
package fr.belronor.crazyperms.commands;

import fr.belronor.crazyapi.utils.PeriodUtils;
import fr.belronor.crazyperms.Constants;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.permissions.Permissions;
import fr.belronor.crazyperms.playerdata.PlayerData;
import fr.belronor.crazyperms.rank.RankBase;
import fr.belronor.crazyperms.rank.RankType;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandRank extends CmdBase {

    /**
     * The plugin is read from CrazyPerms.INSTANCE, so it must be set before this command object is
     * built.
     */
    public CommandRank() {
        super(CrazyPerms.INSTANCE);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Only the command whose name matches the registered rank command, ignoring case, is
        // handled; anything else returns false.
        if (cmd.getName().equalsIgnoreCase(cp.commandRank.getName())) {

            PlayerData pData = null;
            boolean other = false;

            if (args.length > 0) { // Get elapsetime of an another player

                if(!Permissions.hasPermission(sender, "crazyperms.cmd.rank.other")) {
                    sender.sendMessage(Permissions.no_perm_msg());
                    return false;
                }

                String playerName = args[0];

                // Takes the loaded data whose nickname equals the argument exactly (case-sensitive),
                // else the stored data whose UUID matches it.
                pData = CrazyPerms.MAN.getPlayerData(playerName);
                if (pData == null) {
                    try {
                        // A name that is not a UUID makes UUID.fromString throw
                        // IllegalArgumentException. That exception and SQL errors are swallowed,
                        // leaving pData null so the "not recognised" message below is sent.
                        pData = CrazyPerms.MAN.getPlayerData(UUID.fromString(playerName), false, false);
                    } catch (IllegalArgumentException | SQLException ex) { }
                }

                if (pData == null) {
                    sender.sendMessage("§cCe joueur n'est pas reconnu !");
                    return false;
                }

                // Marks the lookup as being for someone else, so the output also names the target
                // with its nickname and UUID.
                other = true;

            } else { // Get your elapsed time

                if(!Permissions.hasPermission(sender, "crazyperms.cmd.rank")) {
                    sender.sendMessage(Permissions.no_perm_msg());
                    return false;
                }

                if (sender instanceof Player) {
                    try {
                        // A database error is swallowed here, leaving pData null, which leads to
                        // the generic error message further down.
                        pData = CrazyPerms.MAN.getPlayerData(((Player) sender).getUniqueId(), false, true);
                    } catch (SQLException ex) { }
                } else {
                    sender.sendMessage("§cVous n'êtes pas un joueur");
                    return false;
                }
            }

            if(pData != null) {

                sender.sendMessage("§a-------§r§e[§r §6RANG HONORIFIQUE§r §e]§r§a-------§r");

                if (other) {
                    CrazyPerms.I18N.sendMessage(sender, "cmd.rank.actualplayer", pData.getNickname() + " '" + pData.getUuid().toString() + "'");
                }

                CrazyPerms.I18N.sendMessage(sender, "cmd.rank.actualrank", Constants.getAlternateColor(CrazyPerms.MAN.getRank(RankType.HONO, pData.getHonoRank()).getVisualName()));
                sender.sendMessage("");

                RankBase nextRank = null;
                // A next rank is only searched for when the current rank resolves; otherwise
                // nextRank stays null and the max-rank message is sent.
                if (CrazyPerms.MAN.getRank(RankType.HONO, pData.getHonoRank()) != null) {
                    nextRank = CrazyPerms.MAN.getRankAfterPower(RankType.HONO, pData.getHonoRank());
                }

                if (nextRank == null) {
                    CrazyPerms.I18N.sendMessage(sender, "cmd.rank.maxrank");
                } else {
                    // The time left is the total time required for the next rank minus the
                    // player's elapsed time, both in milliseconds.
                    long totalTime = CrazyPerms.MAN.getTotalTimeForHonoRank(nextRank.getIdentifier());
                    // For example, a next rank needing 3,600,000 ms and 1,000,000 ms already
                    // elapsed leave 2,600,000 ms. An elapsed time above the total gives a negative
                    // value.
                    long timeRemaining = totalTime - pData.getElapsed();

                    CrazyPerms.I18N.sendMessage(sender, "cmd.rank.nextrank", Constants.getAlternateColor(nextRank.getVisualName()));
                    CrazyPerms.I18N.sendMessage(sender, "cmd.rank.nextrankin", PeriodUtils.getPeriod(timeRemaining, true, sender, CrazyPerms.I18N));
                }

                sender.sendMessage("");
                CrazyPerms.I18N.sendMessage(sender, "cmd.rank.actualtime", PeriodUtils.getPeriod(pData.getElapsed(), true, sender, CrazyPerms.I18N));

                // True is returned only once the whole report has been sent.
                return true;

            } else {
                // Reached when the sender's own data could not be loaded.
                sender.sendMessage("§cErreur ...");
                return false;
            }
        }
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // Returning null lets Bukkit fall back to its default completion.
        return null;
    }

}
