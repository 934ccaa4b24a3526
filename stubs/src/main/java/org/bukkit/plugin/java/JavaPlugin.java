// Stand-in for the Bukkit API type org.bukkit.plugin.java.JavaPlugin (Bukkit 1.11).
package org.bukkit.plugin.java;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.PluginLogger;

public abstract class JavaPlugin implements Plugin {

    private boolean isEnabled = false;
    private PluginLoader loader;
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<String, PluginCommand>();

    /** Usable anywhere; the plugin works once init(...) has been called (JavaPluginLoader does it). */
    public JavaPlugin() {
    }

    /**
     * Gives the plugin its loader, server, plugin.yml description and data folder (plugins/&lt;name&gt;/);
     * makes its logger and the PluginCommands of plugin.yml.
     */
    public final void init(PluginLoader loader, Server server, PluginDescriptionFile description, File dataFolder) {
        // This init is public and takes four arguments; Bukkit's is package-private and also takes
        // the jar file and class loader.
        this.loader = loader;
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = new PluginLogger(this);
        commands.clear();
        List<Command> parsed = PluginCommandYamlParser.parse(this);
        for (Command c : parsed) {
            commands.put(c.getName().toLowerCase(Locale.ENGLISH), (PluginCommand) c);
        }
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final PluginLoader getPluginLoader() {
        return loader;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    /** Sets the state, then calls onEnable or onDisable when it changed. */
    protected final void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            if (isEnabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    /** The command of that name (or alias) declared in plugin.yml, or null. */
    public PluginCommand getCommand(String name) {
        // The lookup uses this plugin's own table, unlike Bukkit, which asks the server's
        // getPluginCommand, also tries the plugin-name:alias form and returns only commands this
        // plugin owns.
        String alias = name.toLowerCase(Locale.ENGLISH);
        PluginCommand command = commands.get(alias);
        if (command != null) {
            return command;
        }
        for (PluginCommand c : commands.values()) {
            if (c.getAliases() != null) {
                for (String a : c.getAliases()) {
                    if (a.equalsIgnoreCase(alias)) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public String toString() {
        // A null description gives the class name here, unlike Bukkit, which returns
        // description.getFullName() and fails before init.
        return description == null ? getClass().getName() : description.getFullName();
    }
}
