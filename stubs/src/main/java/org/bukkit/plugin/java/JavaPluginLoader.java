// Stand-in for the Bukkit API type org.bukkit.plugin.java.JavaPluginLoader (Bukkit 1.11): loads plugin jars.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

public final class JavaPluginLoader implements PluginLoader {

    private final Server server;

    public JavaPluginLoader(Server instance) {
        // A null server is accepted here, unlike Bukkit, which rejects it; log() then falls back
        // to the Minecraft logger.
        this.server = instance;
    }

    private Logger log() {
        return server != null && server.getLogger() != null ? server.getLogger() : Logger.getLogger("Minecraft");
    }

    /**
     * Reads plugin.yml from the jar, loads the main class with a class loader over the jar (whose
     * parent is the host's), makes it with its public no-argument constructor and calls init with
     * the data folder &lt;jar's folder&gt;/&lt;name&gt;/. Neither onLoad nor onEnable is called.
     */
    @Override
    public Plugin loadPlugin(File file) throws InvalidPluginException {
        if (!file.exists()) {
            throw new InvalidPluginException(new FileNotFoundException(file.getPath() + " does not exist"));
        }
        PluginDescriptionFile description;
        try {
            description = getPluginDescription(file);
        } catch (InvalidDescriptionException ex) {
            throw new InvalidPluginException(ex);
        }
        // Dependencies in plugin.yml are not checked here, unlike Bukkit, which throws
        // UnknownDependencyException when one is not loaded.
        File parent = file.getAbsoluteFile().getParentFile();
        File dataFolder = new File(parent, description.getName());
        if (dataFolder.exists() && !dataFolder.isDirectory()) {
            throw new InvalidPluginException(String.format("Projected datafolder: `%s' for %s (%s) exists and is not a directory",
                    dataFolder, description.getFullName(), file));
        }
        URLClassLoader classLoader;
        try {
            // This is a plain per-jar loader, so classes of other plugins are not found through
            // it, unlike Bukkit's PluginClassLoader, which shares them.
            classLoader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        } catch (MalformedURLException ex) {
            throw new InvalidPluginException(ex);
        }
        Class<? extends JavaPlugin> pluginClass;
        try {
            Class<?> jarClass = Class.forName(description.getMain(), true, classLoader);
            pluginClass = jarClass.asSubclass(JavaPlugin.class);
        } catch (ClassNotFoundException ex) {
            throw new InvalidPluginException("Cannot find main class `" + description.getMain() + "'", ex);
        } catch (ClassCastException ex) {
            throw new InvalidPluginException("main class `" + description.getMain() + "' does not extend JavaPlugin", ex);
        } catch (LinkageError ex) {
            throw new InvalidPluginException("Cannot load main class `" + description.getMain() + "'", ex);
        }
        JavaPlugin plugin;
        try {
            plugin = pluginClass.getConstructor().newInstance();
        } catch (NoSuchMethodException ex) {
            throw new InvalidPluginException("No public constructor", ex);
        } catch (InvocationTargetException ex) {
            throw new InvalidPluginException("Exception initializing main class `" + description.getMain() + "'", ex.getCause());
        } catch (Throwable ex) {
            throw new InvalidPluginException("Abnormal plugin type", ex);
        }
        plugin.init(this, server, description, dataFolder);
        return plugin;
    }

    @Override
    public PluginDescriptionFile getPluginDescription(File file) throws InvalidDescriptionException {
        JarFile jar = null;
        InputStream stream = null;
        try {
            jar = new JarFile(file);
            JarEntry entry = jar.getJarEntry("plugin.yml");
            if (entry == null) {
                throw new InvalidDescriptionException(new FileNotFoundException("Jar does not contain plugin.yml"), "Jar does not contain plugin.yml");
            }
            stream = jar.getInputStream(entry);
            return new PluginDescriptionFile(stream);
        } catch (IOException ex) {
            throw new InvalidDescriptionException(ex, "Cannot read " + file);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            if (jar != null) {
                try {
                    jar.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Marks the plugin enabled and calls onEnable; a Throwable is logged.
     */
    @Override
    public void enablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin)) {
            throw new IllegalArgumentException("Plugin is not associated with this PluginLoader");
        }
        JavaPlugin jPlugin = (JavaPlugin) plugin;
        if (plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            // No PluginEnableEvent follows, unlike Bukkit, which calls one after enabling.
            jPlugin.setEnabled(true);
        } catch (Throwable ex) {
            log().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
    }

    /**
     * Calls onDisable and marks the plugin disabled; a Throwable is logged. A plugin that is not
     * enabled (as from onLoad) is left as it is.
     */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin)) {
            throw new IllegalArgumentException("Plugin is not associated with this PluginLoader");
        }
        JavaPlugin jPlugin = (JavaPlugin) plugin;
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            // No PluginDisableEvent is fired and the loaded classes are kept, unlike Bukkit, which
            // fires the event first and afterwards removes the plugin's classes from its shared
            // class table.
            jPlugin.setEnabled(false);
        } catch (Throwable ex) {
            log().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
    }
}
