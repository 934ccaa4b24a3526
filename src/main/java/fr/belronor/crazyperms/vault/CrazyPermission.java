/*
 * Vault permission provider that exposes this plugin's ranks as groups named by full identifier,
 * in the form type identifier, colon, rank name. A player's groups are built from PlayerData as
 * the main rank, then the HONO rank, then the subranks. getPrimaryGroup and playerInGroup both go
 * through the same PlayerData lookups, so they agree with getPlayerGroups. Every add, remove and
 * has method returns false without doing anything. Name and enabled state mirror the plugin
 * instance.
 */
package fr.belronor.crazyperms.vault;

import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.playerdata.PlayerData;
import fr.belronor.crazyperms.rank.RankBase;
import fr.belronor.crazyperms.rank.RankType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.OfflinePlayer;

@SuppressWarnings("deprecation")
public class CrazyPermission extends Permission {

    @Override
    public String[] getGroups() {
        List<String> groups = new ArrayList<>();
        // Lists every rank the manager returns, named by its full identifier.
        for(RankBase r : CrazyPerms.MAN.getRanks())
            groups.add(r.getFullIdentifier());
        return groups.toArray(new String[groups.size()]);
    }

    @Override
    public String getName() {
        return CrazyPerms.INSTANCE.getName();
    }

    @Override
    public String[] getPlayerGroups(String world, String player) {
        PlayerData pdata = CrazyPerms.MAN.getPlayerData(player);
        // An unknown player gives null rather than an empty array, which playerInGroup checks for.
        if(pdata == null)
            return null;
        List<String> groups = new ArrayList<>();
        // Main and HONO entries are built here by joining the type identifier and the rank name
        // with a colon (main rank "vip" becomes the MAIN identifier followed by ":vip"); subranks
        // are appended exactly as PlayerData stores them.
        groups.add(RankType.MAIN.getTypeIdentifier() + ":" + pdata.getMainRank());
        groups.add(RankType.HONO.getTypeIdentifier() + ":" + pdata.getHonoRank());
        groups.addAll(pdata.getSubranks());
        return groups.toArray(new String[groups.size()]);
    }

    @Override
    public String[] getPlayerGroups(String world, OfflinePlayer player) {
        PlayerData pdata = null;
        try {
            // An SQLException is swallowed, so a database failure produces the same null result as
            // an unknown player.
            pdata = CrazyPerms.MAN.getPlayerData(player.getUniqueId(), false, true);
        } catch(SQLException e) { }
        if(pdata == null)
            return null;
        List<String> groups = new ArrayList<>();
        groups.add(RankType.MAIN.getTypeIdentifier() + ":" + pdata.getMainRank());
        groups.add(RankType.HONO.getTypeIdentifier() + ":" + pdata.getHonoRank());
        groups.addAll(pdata.getSubranks());
        return groups.toArray(new String[groups.size()]);
    }

    @Override
    public String getPrimaryGroup(String world, String player) {
        PlayerData pData = CrazyPerms.MAN.getPlayerData(player);
        // The primary group is always the main rank, in the same prefixed form as the first entry
        // of getPlayerGroups.
        return pData != null ? RankType.MAIN.getTypeIdentifier() + ":" + pData.getMainRank() : null;
    }

    @Override
    public String getPrimaryGroup(String world, OfflinePlayer player) {
        PlayerData pData = null;
        try {
            pData = CrazyPerms.MAN.getPlayerData(player.getUniqueId(), false, true);
        } catch(SQLException e) { }
        return pData != null ? RankType.MAIN.getTypeIdentifier() + ":" + pData.getMainRank() : null;
    }

    @Override
    public boolean groupAdd(String arg0, String arg1, String arg2) {
        return false;
    }

    @Override
    public boolean groupHas(String arg0, String arg1, String arg2) {
        return false;
    }

    @Override
    public boolean groupRemove(String arg0, String arg1, String arg2) {
        return false;
    }

    @Override
    public boolean hasGroupSupport() {
        return true;
    }

    @Override
    public boolean hasSuperPermsCompat() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return CrazyPerms.INSTANCE.isEnabled();
    }

    @Override
    public boolean playerAdd(String arg0, String arg1, String arg2) {
        return false;
    }

    @Override
    public boolean playerAddGroup(String arg0, String arg1, String arg2) {
        return false;
    }

    @Override
    public boolean playerHas(String arg0, String arg1, String arg2) {
        // Returns false for every permission node; rank data is not consulted here.
        return false;
    }

    @Override
    public boolean playerInGroup(String world, String player, String group) {
        // Uses the name-based lookup and an exact string match, so the group must carry its type
        // prefix (the MAIN identifier plus ":vip", not "vip"); the world argument has no effect on
        // the result.
        String[] groups = getPlayerGroups(world, player);
        return groups != null && Arrays.asList(groups).contains(group);
    }

    @Override
    public boolean playerRemove(String arg0, String arg1, String arg2) {
        return false;
    }

    @Override
    public boolean playerRemoveGroup(String arg0, String arg1, String arg2) {
        return false;
    }

}
