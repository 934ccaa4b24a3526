// Stand-in for the Bukkit API type org.bukkit.plugin.PluginLogger (Bukkit 1.11): prefixes records with "[PluginName] ".
package org.bukkit.plugin;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class PluginLogger extends Logger {

    private final String pluginName;

    /** A logger whose records go, prefixed, to the server's logger (the root logger when it has none). */
    public PluginLogger(Plugin context) {
        super(context.getClass().getCanonicalName(), null);
        pluginName = "[" + context.getDescription().getName() + "] ";
        if (context.getServer() != null && context.getServer().getLogger() != null) {
            setParent(context.getServer().getLogger());
        }
        setLevel(Level.ALL);
    }

    @Override
    public void log(LogRecord logRecord) {
        logRecord.setMessage(pluginName + logRecord.getMessage());
        super.log(logRecord);
    }
}
