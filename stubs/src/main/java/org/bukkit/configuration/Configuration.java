// Stand-in for the Bukkit API type org.bukkit.configuration.Configuration (Bukkit 1.11).
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {

    @Override
    void addDefault(String path, Object value);

    Configuration getDefaults();

    ConfigurationOptions options();
}
