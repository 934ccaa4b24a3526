// Stand-in for Vault's Economy API: the members the plugin calls, plus what the host's money needs.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * A money service other plugins look up in the services manager.
 */
public interface Economy {

    /** The amount as shown to players. */
    String format(double amount);

    double getBalance(OfflinePlayer player);

    boolean has(OfflinePlayer player, double amount);

    /** Takes the amount if the player has it; otherwise changes nothing and fails. */
    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
}
