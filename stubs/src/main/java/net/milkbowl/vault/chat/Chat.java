// Stand-in for Vault's Chat API: the members its implementations override.
package net.milkbowl.vault.chat;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.OfflinePlayer;

/**
 * A chat-info service (prefixes, suffixes, info nodes) other plugins query through the services
 * manager. The OfflinePlayer forms are concrete and go to the name forms.
 */
public abstract class Chat {

    /**
     * The permission argument is dropped in this stub, while Vault's Chat keeps it to answer its
     * group lookups.
     */
    public Chat(Permission perms) {
    }

    public abstract String getName();

    public abstract boolean isEnabled();

    public abstract String getPlayerPrefix(String world, String player);

    public abstract void setPlayerPrefix(String world, String player, String prefix);

    public abstract String getPlayerSuffix(String world, String player);

    public abstract void setPlayerSuffix(String world, String player, String suffix);

    public abstract String getGroupPrefix(String world, String group);

    public abstract void setGroupPrefix(String world, String group, String prefix);

    public abstract String getGroupSuffix(String world, String group);

    public abstract void setGroupSuffix(String world, String group, String suffix);

    public abstract int getPlayerInfoInteger(String world, String player, String node, int defaultValue);

    public abstract void setPlayerInfoInteger(String world, String player, String node, int value);

    public abstract int getGroupInfoInteger(String world, String group, String node, int defaultValue);

    public abstract void setGroupInfoInteger(String world, String group, String node, int value);

    public abstract double getPlayerInfoDouble(String world, String player, String node, double defaultValue);

    public abstract void setPlayerInfoDouble(String world, String player, String node, double value);

    public abstract double getGroupInfoDouble(String world, String group, String node, double defaultValue);

    public abstract void setGroupInfoDouble(String world, String group, String node, double value);

    public abstract boolean getPlayerInfoBoolean(String world, String player, String node, boolean defaultValue);

    public abstract void setPlayerInfoBoolean(String world, String player, String node, boolean value);

    public abstract boolean getGroupInfoBoolean(String world, String group, String node, boolean defaultValue);

    public abstract void setGroupInfoBoolean(String world, String group, String node, boolean value);

    public abstract String getPlayerInfoString(String world, String player, String node, String defaultValue);

    public abstract void setPlayerInfoString(String world, String player, String node, String value);

    public abstract String getGroupInfoString(String world, String group, String node, String defaultValue);

    public abstract void setGroupInfoString(String world, String group, String node, String value);

    public String getPlayerPrefix(String world, OfflinePlayer player) {
        return getPlayerPrefix(world, player.getName());
    }

    public String getPlayerSuffix(String world, OfflinePlayer player) {
        return getPlayerSuffix(world, player.getName());
    }
}
