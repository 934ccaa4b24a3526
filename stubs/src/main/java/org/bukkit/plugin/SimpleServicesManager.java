// Stand-in for the Bukkit API type org.bukkit.plugin.SimpleServicesManager (Bukkit 1.11).
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SimpleServicesManager implements ServicesManager {

    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new HashMap<Class<?>, List<RegisteredServiceProvider<?>>>();

    @Override
    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> registered = providers.get(service);
        if (registered == null) {
            registered = new ArrayList<RegisteredServiceProvider<?>>();
            providers.put(service, registered);
        }
        // No ServiceRegisterEvent is fired in this stub, unlike Bukkit, which calls one after
        // adding and sorting the provider.
        registered.add(new RegisteredServiceProvider<T>(service, provider, priority, plugin));
        Collections.sort(registered); // stable: equal priorities keep registration order
    }

    @Override
    public synchronized void unregisterAll(Plugin plugin) {
        for (Iterator<List<RegisteredServiceProvider<?>>> it = providers.values().iterator(); it.hasNext();) {
            List<RegisteredServiceProvider<?>> list = it.next();
            for (Iterator<RegisteredServiceProvider<?>> r = list.iterator(); r.hasNext();) {
                if (r.next().getPlugin() == plugin) {
                    // Removal fires no ServiceUnregisterEvent here, unlike Bukkit, which fires one
                    // for each provider removed.
                    r.remove();
                }
            }
            if (list.isEmpty()) {
                it.remove();
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> registered = providers.get(service);
        return registered == null || registered.isEmpty() ? null : (RegisteredServiceProvider<T>) registered.get(0);
    }
}
