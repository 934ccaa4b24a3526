// Stand-in for the Bukkit API type org.bukkit.plugin.ServicesManager (Bukkit 1.11).
package org.bukkit.plugin;

public interface ServicesManager {

    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    void unregisterAll(Plugin plugin);

    /** The registration of highest priority, or null when there is none. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
