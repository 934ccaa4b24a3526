// Stand-in for the Bukkit API type org.bukkit.plugin.InvalidDescriptionException (Bukkit 1.11).
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {

    public InvalidDescriptionException(String message) {
        super(message);
    }

    public InvalidDescriptionException(Throwable cause, String message) {
        super(message, cause);
    }
}
