// Stand-in for Vault's Permission API: the members its implementations override.
package net.milkbowl.vault.permission;

import java.util.logging.Logger;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

/**
 * A permission service other plugins query through the services manager. The OfflinePlayer and
 * World forms are concrete and go to the name forms.
 */
public abstract class Permission {

    protected static final Logger log = Logger.getLogger("Minecraft");

    protected Plugin plugin = null;

    public Permission() {
    }

    public abstract String getName();

    public abstract boolean isEnabled();

    public abstract boolean hasSuperPermsCompat();

    public abstract boolean hasGroupSupport();

    public abstract String[] getGroups();

    public abstract boolean playerHas(String world, String player, String permission);

    public abstract boolean playerAdd(String world, String player, String permission);

    public abstract boolean playerRemove(String world, String player, String permission);

    public abstract boolean groupHas(String world, String group, String permission);

    public abstract boolean groupAdd(String world, String group, String permission);

    public abstract boolean groupRemove(String world, String group, String permission);

    public abstract boolean playerInGroup(String world, String player, String group);

    public abstract boolean playerAddGroup(String world, String player, String group);

    public abstract boolean playerRemoveGroup(String world, String player, String group);

    public abstract String[] getPlayerGroups(String world, String player);

    public abstract String getPrimaryGroup(String world, String player);

    /**
     * Vault's class has more forwarding overloads than these, such as World forms of the other
     * methods and has(Player, String), which asks the player's own permissions; only the forms
     * shown here exist in this stub.
     */
    public boolean playerHas(String world, OfflinePlayer player, String permission) {
        return playerHas(world, player.getName(), permission);
    }

    public boolean playerAdd(String world, OfflinePlayer player, String permission) {
        return playerAdd(world, player.getName(), permission);
    }

    public boolean playerRemove(String world, OfflinePlayer player, String permission) {
        return playerRemove(world, player.getName(), permission);
    }

    public boolean groupAdd(World world, String group, String permission) {
        return groupAdd(world == null ? null : world.getName(), group, permission);
    }

    public boolean playerInGroup(String world, OfflinePlayer player, String group) {
        return playerInGroup(world, player.getName(), group);
    }

    public boolean playerAddGroup(String world, OfflinePlayer player, String group) {
        return playerAddGroup(world, player.getName(), group);
    }

    public boolean playerRemoveGroup(String world, OfflinePlayer player, String group) {
        return playerRemoveGroup(world, player.getName(), group);
    }

    public String[] getPlayerGroups(String world, OfflinePlayer player) {
        return getPlayerGroups(world, player.getName());
    }

    public String getPrimaryGroup(String world, OfflinePlayer player) {
        return getPrimaryGroup(world, player.getName());
    }
}
