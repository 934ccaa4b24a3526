/*
 * Keeps a Bukkit plugin instance in the inherited plugin field only when it is an EssentialsSpawn,
 * so that isLoaded can later report whether it is present and enabled.
 */
package fr.belronor.crazyperms.otherplugins;

import com.earth2me.essentials.spawn.EssentialsSpawn;
import com.earth2me.essentials.spawn.IEssentialsSpawn;

import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class EssentialsSpawnImpl extends PluginImpl<IEssentialsSpawn> {

    @Override
    public void parseFromPluginInstance(Plugin plugin, Logger log, Plugin corePlugin) {
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        // Any other plugin type leaves the field as it was, so isLoaded keeps returning false
        // unless a spawn plugin was stored earlier.
        if(javaPlugin instanceof EssentialsSpawn) {
            EssentialsSpawn essentialsSpawn = (EssentialsSpawn) javaPlugin;
            this.plugin = essentialsSpawn;
        }
    }

}
