// Stand-in for the Bukkit API type org.bukkit.plugin.RegisteredServiceProvider (Bukkit 1.11).
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> implements Comparable<RegisteredServiceProvider<?>> {

    private final Plugin plugin;
    private final T provider;
    private final ServicePriority priority;

    /**
     * The service class is not stored. Bukkit's provider keeps it and returns it from getService.
     */
    public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) {
        this.plugin = plugin;
        this.provider = provider;
        this.priority = priority;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public T getProvider() {
        return provider;
    }

    public ServicePriority getPriority() {
        return priority;
    }

    /** Higher priorities sort first. */
    @Override
    public int compareTo(RegisteredServiceProvider<?> other) {
        return other.getPriority().ordinal() - priority.ordinal();
    }
}
