/*
 * Vault chat provider whose only real answers are prefixes and suffixes, taken from rank and
 * player data held by CrazyPerms.MAN. Every getGroupInfo and getPlayerInfo method returns a fixed
 * default (false, 0 or null) and every setter does nothing. A group's prefix and suffix are cut
 * from a main rank's tablist format around the {nick} placeholder. Group names must be full
 * identifiers that RankType.getRankInfosByFullIdentifier can split into a type and a rank name.
 * Player prefixes and suffixes come from PlayerData, looked up by name or by UUID. Name and
 * enabled state mirror the plugin instance.
 */
package fr.belronor.crazyperms.vault;

import fr.belronor.crazyperms.Constants;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.playerdata.PlayerData;
import fr.belronor.crazyperms.rank.MainRank;
import fr.belronor.crazyperms.rank.RankBase;
import fr.belronor.crazyperms.rank.RankType;

import java.sql.SQLException;
import java.util.Map;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.OfflinePlayer;

@SuppressWarnings("deprecation")
public class CrazyChat extends Chat {

    public CrazyChat(Permission perms) {
        super(perms);
    }

    @Override
    public boolean getGroupInfoBoolean(String arg0, String arg1, String arg2, boolean arg3) {
        return false;
    }

    @Override
    public double getGroupInfoDouble(String arg0, String arg1, String arg2, double arg3) {
        return 0;
    }

    @Override
    public int getGroupInfoInteger(String arg0, String arg1, String arg2, int arg3) {
        return 0;
    }

    @Override
    public String getGroupInfoString(String arg0, String arg1, String arg2, String arg3) {
        return null;
    }

    @Override
    public String getGroupPrefix(String world, String group) {
        // The group string must be a full identifier; if it cannot be split into a rank type and
        // name, the result is null.
        Map.Entry<RankType, String> ri = RankType.getRankInfosByFullIdentifier(group);
        if(ri == null)
            return null;
        RankBase rank = CrazyPerms.MAN.getRank(ri.getKey(), ri.getValue());
        // Only main ranks carry the tablist format used here, so a rank of any other type, or no
        // rank, gives null.
        if(rank != null && rank.getType() == RankType.MAIN) {
            MainRank mr = (MainRank) rank;
            // For a format "&c[Admin] {nick}&f" the split gives ["&c[Admin] ", "&f"] and the
            // prefix is the first part; a format of exactly "{nick}" splits to an empty array
            // because trailing empty strings are dropped, which the length check turns into "".
            String[] parts = mr.getTablistFormat().split("\\{nick\\}");
            String tablistFormatPrefix = parts.length >= 1 ? parts[0] : "";
            return Constants.getAlternateColor(tablistFormatPrefix);
        }
        return null;
    }

    @Override
    public String getGroupSuffix(String world, String group) {
        Map.Entry<RankType, String> ri = RankType.getRankInfosByFullIdentifier(group);
        if(ri == null)
            return null;
        RankBase rank = CrazyPerms.MAN.getRank(ri.getKey(), ri.getValue());
        if(rank != null && rank.getType() == RankType.MAIN) {
            MainRank mr = (MainRank) rank;
            String[] parts = mr.getTablistFormat().split("\\{nick\\}");
            // The suffix is the text after the first {nick}; a format "[Admin] {nick}" loses its
            // trailing empty part in the split, so this falls back to "", and text after a second
            // {nick} is ignored.
            String tablistFormatSuffix = parts.length >= 2 ? parts[1] : "";
            return Constants.getAlternateColor(tablistFormatSuffix);
        }
        return null;
    }

    @Override
    public String getName() {
        return CrazyPerms.INSTANCE.getName();
    }

    @Override
    public boolean getPlayerInfoBoolean(String arg0, String arg1, String arg2, boolean arg3) {
        return false;
    }

    @Override
    public double getPlayerInfoDouble(String arg0, String arg1, String arg2, double arg3) {
        return 0;
    }

    @Override
    public int getPlayerInfoInteger(String arg0, String arg1, String arg2, int arg3) {
        return 0;
    }

    @Override
    public String getPlayerInfoString(String arg0, String arg1, String arg2, String arg3) {
        return null;
    }

    @Override
    public String getPlayerPrefix(String world, String playerName) {
        // Name-based lookup; an unknown player gives "" rather than the null that the group
        // methods return.
        PlayerData pdata = CrazyPerms.MAN.getPlayerData(playerName);
        if(pdata != null)
            return pdata.getTablistFormatPrefix();
        return "";
    }

    @Override
    public String getPlayerPrefix(String world, OfflinePlayer player) {
        PlayerData pdata = null;
        try {
            // UUID-based lookup; an SQLException is swallowed, so a database failure looks the
            // same as an unknown player and yields "".
            pdata = CrazyPerms.MAN.getPlayerData(player.getUniqueId(), false, true);
        } catch(SQLException e) { }
        if(pdata != null)
            return pdata.getTablistFormatPrefix();
        return "";
    }

    @Override
    public String getPlayerSuffix(String world, String playerName) {
        PlayerData pdata = CrazyPerms.MAN.getPlayerData(playerName);
        if(pdata != null)
            return pdata.getTablistFormatSuffix();
        return "";
    }

    @Override
    public String getPlayerSuffix(String world, OfflinePlayer player) {
        PlayerData pdata = null;
        try {
            // Same lookup and silent SQLException handling as the UUID prefix method, returning
            // the suffix half instead.
            pdata = CrazyPerms.MAN.getPlayerData(player.getUniqueId(), false, true);
        } catch(SQLException e) { }
        if(pdata != null)
            return pdata.getTablistFormatSuffix();
        return "";
    }

    @Override
    public boolean isEnabled() {
        return CrazyPerms.INSTANCE.isEnabled();
    }

    @Override
    public void setGroupInfoBoolean(String arg0, String arg1, String arg2, boolean arg3) {

    }

    @Override
    public void setGroupInfoDouble(String arg0, String arg1, String arg2, double arg3) {

    }

    @Override
    public void setGroupInfoInteger(String arg0, String arg1, String arg2, int arg3) {

    }

    @Override
    public void setGroupInfoString(String arg0, String arg1, String arg2, String arg3) {

    }

    @Override
    public void setGroupPrefix(String arg0, String arg1, String arg2) {

    }

    @Override
    public void setGroupSuffix(String arg0, String arg1, String arg2) {

    }

    @Override
    public void setPlayerInfoBoolean(String arg0, String arg1, String arg2, boolean arg3) {

    }

    @Override
    public void setPlayerInfoDouble(String arg0, String arg1, String arg2, double arg3) {

    }

    @Override
    public void setPlayerInfoInteger(String arg0, String arg1, String arg2, int arg3) {

    }

    @Override
    public void setPlayerInfoString(String arg0, String arg1, String arg2, String arg3) {

    }

    @Override
    public void setPlayerPrefix(String arg0, String arg1, String arg2) {

    }

    @Override
    public void setPlayerSuffix(String arg0, String arg1, String arg2) {

    }

}
