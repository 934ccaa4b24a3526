// Stand-in for the Bukkit API type org.bukkit.plugin.IllegalPluginAccessException (Bukkit 1.11).
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {

    public IllegalPluginAccessException(String msg) {
        super(msg);
    }
}
