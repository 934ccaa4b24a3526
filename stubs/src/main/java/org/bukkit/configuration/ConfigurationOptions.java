// Stand-in for the Bukkit API type org.bukkit.configuration.ConfigurationOptions (Bukkit 1.11).
package org.bukkit.configuration;

public class ConfigurationOptions {

    private char pathSeparator = '.';
    private boolean copyDefaults = false;

    public char pathSeparator() {
        return pathSeparator;
    }

    /** Whether the defaults count as values of the configuration (and so are saved). */
    public boolean copyDefaults() {
        return copyDefaults;
    }

    public ConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }
}
