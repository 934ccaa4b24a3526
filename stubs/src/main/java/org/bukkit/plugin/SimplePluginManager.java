// Stand-in for the Bukkit API type org.bukkit.plugin.SimplePluginManager (Bukkit 1.11): plugins, event dispatch and registered permissions.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class SimplePluginManager implements PluginManager {

    private final Server server;
    private final SimpleCommandMap commandMap;
    private final PluginLoader loader;
    private final List<Plugin> plugins = new ArrayList<Plugin>();
    private final Map<String, Plugin> lookupNames = new HashMap<String, Plugin>();
    private final Map<String, Permission> permissions = new LinkedHashMap<String, Permission>();
    private final List<Registration> handlers = new CopyOnWriteArrayList<Registration>();

    /** commandMap receives the plugin.yml commands of each plugin when it is enabled (may be null). */
    public SimplePluginManager(Server instance, SimpleCommandMap commandMap) {
        this.server = instance;
        this.commandMap = commandMap;
        this.loader = new JavaPluginLoader(instance);
    }

    private Logger log() {
        return server != null && server.getLogger() != null ? server.getLogger() : Logger.getLogger("Minecraft");
    }

    // ---- plugins

    /**
     * Loads a plugin jar (see JavaPluginLoader.loadPlugin) and adds it to the plugins; it is neither
     * loaded (onLoad) nor enabled: the server calls onLoad(), then enablePlugin.
     */
    @Override
    public synchronized Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException {
        PluginDescriptionFile description = loader.getPluginDescription(file);
        if (lookupNames.containsKey(description.getName())) {
            throw new InvalidPluginException("Ambiguous plugin name `" + description.getName() + "'");
        }
        Plugin result = loader.loadPlugin(file);
        plugins.add(result);
        lookupNames.put(result.getDescription().getName(), result);
        return result;
    }

    /** Every *.jar of the folder that loads; failures are logged. Nothing is loaded (onLoad) or enabled. */
    public Plugin[] loadPlugins(File directory) {
        List<Plugin> result = new ArrayList<Plugin>();
        File[] files = directory.listFiles();
        if (files == null) {
            return new Plugin[0];
        }
        // Plugins load in file-name order here. Bukkit orders them by depend, softdepend and
        // loadbefore, and skips a plugin whose dependencies are missing.
        Arrays.sort(files);
        for (File file : files) {
            if (!file.isFile() || !file.getName().endsWith(".jar")) {
                continue;
            }
            try {
                result.add(loadPlugin(file));
            } catch (Exception ex) {
                log().log(Level.SEVERE, "Could not load '" + file.getPath() + "' in folder '" + directory.getPath() + "'", ex);
            }
        }
        return result.toArray(new Plugin[result.size()]);
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return lookupNames.get(name.replace(' ', '_'));
    }

    @Override
    public synchronized Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[plugins.size()]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return isPluginEnabled(getPlugin(name));
    }

    @Override
    public synchronized boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.contains(plugin) && plugin.isEnabled();
    }

    /**
     * Registers the plugin's plugin.yml permissions (an already registered name is logged and
     * skipped) and commands, then enables it through its loader (onEnable; errors are logged).
     */
    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        // In Bukkit, registering the plugin.yml permissions is the server's enable step;
        // SimplePluginManager.enablePlugin itself only registers commands and enables.
        for (Permission perm : plugin.getDescription().getPermissions()) {
            try {
                addPermission(perm);
            } catch (IllegalArgumentException ex) {
                log().log(Level.WARNING, "Plugin " + plugin.getDescription().getFullName() + " tried to register permission '"
                        + perm.getName() + "' but it's already registered", ex);
            }
        }
        if (commandMap != null && plugin instanceof JavaPlugin) {
            List<Command> commands = new ArrayList<Command>();
            for (String name : plugin.getDescription().getCommands().keySet()) {
                PluginCommand command = ((JavaPlugin) plugin).getCommand(name);
                if (command != null) {
                    commands.add(command);
                }
            }
            commandMap.registerAll(plugin.getDescription().getName(), commands);
        }
        try {
            plugin.getPluginLoader().enablePlugin(plugin);
        } catch (Throwable ex) {
            log().log(Level.SEVERE, "Error occurred (in the plugin loader) while enabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
    }

    /** Disables the plugin (onDisable), then drops its services, its listeners and its tasks. */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            try {
                plugin.getPluginLoader().disablePlugin(plugin);
            } catch (Throwable ex) {
                log().log(Level.SEVERE, "Error occurred (in the plugin loader) while disabling "
                        + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            }
        }
        // This cleanup runs even when the plugin was not enabled. Bukkit does it only in the
        // enabled branch, and there it also unregisters plugin messaging channels, which this stub
        // does not.
        try {
            if (server != null && server.getServicesManager() != null) {
                server.getServicesManager().unregisterAll(plugin);
            }
        } catch (Throwable ex) {
            log().log(Level.SEVERE, "Error occurred while unregistering services for " + plugin.getDescription().getFullName(), ex);
        }
        for (Registration r : handlers) {
            if (r.plugin == plugin) {
                handlers.remove(r);
            }
        }
        try {
            if (server != null && server.getScheduler() != null) {
                server.getScheduler().cancelTasks(plugin);
            }
        } catch (Throwable ex) {
            log().log(Level.SEVERE, "Error occurred while cancelling tasks for " + plugin.getDescription().getFullName(), ex);
        }
    }

    /** Disables every plugin, the last loaded first. */
    @Override
    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--) {
            disablePlugin(all[i]);
        }
    }

    // ---- events

    private static final class Registration {
        final Listener listener;
        final Method method;
        final Class<?> eventClass;
        final EventHandler annotation;
        final Plugin plugin;

        Registration(Listener listener, Method method, Class<?> eventClass, EventHandler annotation, Plugin plugin) {
            this.listener = listener;
            this.method = method;
            this.eventClass = eventClass;
            this.annotation = annotation;
            this.plugin = plugin;
        }
    }

    /** Registers every method of the listener annotated @EventHandler that takes one event. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<Method>();
        methods.addAll(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler eh = method.getAnnotation(EventHandler.class);
            if (eh == null || method.isBridge() || method.isSynthetic() || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            handlers.add(new Registration(listener, method, params[0], eh, plugin));
        }
    }

    /**
     * Calls, in priority order (LOWEST first, registration order within a priority), every handler
     * of an enabled plugin whose parameter accepts the event; ignoreCancelled handlers skip a
     * cancelled event. A handler's exception is logged and the others still run.
     */
    @Override
    public void callEvent(Event event) {
        // No thread check is made here. Bukkit throws IllegalStateException when a synchronous
        // event is called off the main thread, or an asynchronous one on it.
        List<Registration> matching = new ArrayList<Registration>();
        for (Registration r : handlers) {
            // Matching here uses the parameter type alone. Bukkit fires only the listeners in the
            // event's HandlerList and refuses to register for an event class without one, so a
            // handler taking a supertype can receive events here that it would not receive in
            // Bukkit.
            if (r.eventClass.isInstance(event)) {
                matching.add(r);
            }
        }
        Collections.sort(matching, new Comparator<Registration>() {
            @Override
            public int compare(Registration a, Registration b) {
                return a.annotation.priority().ordinal() - b.annotation.priority().ordinal();
            }
        });
        for (Registration r : matching) {
            if (!r.plugin.isEnabled()) {
                continue;
            }
            if (r.annotation.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException ex) {
                log().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + r.plugin.getDescription().getFullName(), ex.getCause());
            } catch (Throwable ex) {
                log().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + r.plugin.getDescription().getFullName(), ex);
            }
        }
    }

    // ---- permissions

    @Override
    public synchronized Permission getPermission(String name) {
        return permissions.get(name.toLowerCase(Locale.ENGLISH));
    }

    /** @throws IllegalArgumentException when a permission of that name is already registered */
    @Override
    public synchronized void addPermission(Permission perm) {
        String name = perm.getName().toLowerCase(Locale.ENGLISH);
        if (permissions.containsKey(name)) {
            throw new IllegalArgumentException("The permission " + name + " is already defined!");
        }
        // No permissible is recalculated here, while Bukkit updates its default sets and
        // recalculates the subscribed permissibles. Here a permission added later reaches a
        // PermissibleBase's defaults only at its next recalculatePermissions.
        permissions.put(name, perm);
    }

    /** The registered permissions a permissible with that op state has by default. */
    @Override
    public synchronized Set<Permission> getDefaultPermissions(boolean op) {
        Set<Permission> result = new LinkedHashSet<Permission>();
        for (Permission perm : permissions.values()) {
            if (perm.getDefault().getValue(op)) {
                result.add(perm);
            }
        }
        return result;
    }

    /** A copy of the registered permissions. */
    @Override
    public synchronized Set<Permission> getPermissions() {
        return new LinkedHashSet<Permission>(permissions.values());
    }
}
