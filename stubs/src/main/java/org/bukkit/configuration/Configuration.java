// Stand-in for the Bukkit API type org.bukkit.configuration.Configuration (Bukkit 1.11).
package org.bukkit.configuration;

import java.util.Map;

public interface Configuration extends ConfigurationSection {

    @Override
    void addDefault(String path, Object value);

    void addDefaults(Map<String, Object> defaults);

    void setDefaults(Configuration defaults);

    Configuration getDefaults();

    ConfigurationOptions options();
}
