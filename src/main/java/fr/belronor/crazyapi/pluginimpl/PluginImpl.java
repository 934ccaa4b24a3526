/*
 * Wraps another plugin: subclasses set the plugin field in parseFromPluginInstance, and isLoaded
 * is true only once that field is set and the plugin is enabled.
 */
package fr.belronor.crazyapi.pluginimpl;

import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public abstract class PluginImpl<A extends Plugin> {

    public A plugin = null;

    public boolean isLoaded(){ return plugin != null && plugin.isEnabled(); }

    public abstract void parseFromPluginInstance(final Plugin owner, final Logger logger, final Plugin pl);
}
