package fr.belronor.crazyperms.otherplugins;

import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public abstract class PluginImpl<A extends Plugin> {

    /**
     * <p>
     * To be used with a {@link #isLoaded()} that can be easily implemented
     * on every {@link PluginImpl}.
     * Or you can implements it yourself.
     * </p>
     */
    public A plugin = null;

    /**
     * True only when an instance is assigned and still enabled; a disabled plugin counts as not
     * loaded.
     */
    public boolean isLoaded() {
        if(plugin != null && plugin.isEnabled()) {
            return true;
        }
        return false;
    }

    public abstract void parseFromPluginInstance(Plugin plugin, Logger log, Plugin corePlugin);

}
