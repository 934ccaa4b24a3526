// Stand-in for the MCStats statistics service: it collects and sends nothing.
package org.mcstats;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {

    /** Declares IOException as the real service does (it reads its configuration file). */
    public Metrics(Plugin plugin) throws IOException {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
    }

    /** Starts nothing; returns false (no statistics are sent). */
    public boolean start() {
        return false;
    }
}
