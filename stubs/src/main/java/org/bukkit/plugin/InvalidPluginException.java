// Stand-in for the Bukkit API type org.bukkit.plugin.InvalidPluginException (Bukkit 1.11).
package org.bukkit.plugin;

/**
 * Unlike Bukkit, this stub has no no-argument constructor.
 */
public class InvalidPluginException extends Exception {

    public InvalidPluginException(Throwable cause) {
        super(cause);
    }

    public InvalidPluginException(String message) {
        super(message);
    }

    public InvalidPluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
