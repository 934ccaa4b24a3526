// Stand-in for the Bukkit API type org.bukkit.configuration.ConfigurationSection (Bukkit 1.11).
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ConfigurationSection {

    /** The keys of this section, in insertion (file) order; with deep, every dotted path below. */
    Set<String> getKeys(boolean deep);

    Map<String, Object> getValues(boolean deep);

    /** Whether a value (or a default) exists at the path. */
    boolean contains(String path);

    String getCurrentPath();

    /** The last segment of the path ("" for the root). */
    String getName();

    Configuration getRoot();

    ConfigurationSection getParent();

    Object get(String path);

    Object get(String path, Object def);

    /** Sets a value; dotted paths create sections; null removes the value. */
    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    boolean isInt(String path);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    boolean isBoolean(String path);

    long getLong(String path);

    long getLong(String path, long def);

    List<?> getList(String path);

    List<?> getList(String path, List<?> def);

    /** The section at the path, or null. */
    ConfigurationSection getConfigurationSection(String path);

    boolean isConfigurationSection(String path);

    ConfigurationSection getDefaultSection();

    /** Adds a default value, kept by the root's defaults; getters fall back to it. */
    void addDefault(String path, Object value);
}
