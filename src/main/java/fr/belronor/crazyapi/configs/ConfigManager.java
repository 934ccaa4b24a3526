/*
 * Static registry of Config objects grouped per plugin and shared by everything in the server
 * process. addConfig creates or reuses an entry, getConfigByName looks one up, and saveAll writes
 * every registered file.
 */
package fr.belronor.crazyapi.configs;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class ConfigManager {

    private static final Map<Plugin, List<Config>> configsMap = Maps.newHashMap();

    public static Config addConfig(final Plugin pl, final String name){
        return ConfigManager.addConfig(pl, name, false);
    }

    public static Config addConfig(final Plugin pl, final String name, final boolean loadDefaultFileFromJar){
        // Names compare case-insensitively per plugin, so asking for "Data" after "data" returns
        // the existing Config instead of creating a second one.
        if(ConfigManager.getConfigByName(name, pl) == null){
            try{
                final Config c = new Config(pl, name, loadDefaultFileFromJar);

                if(configsMap.containsKey(pl)){
                    final List<Config> cfgs = configsMap.get(pl);
                    cfgs.add(c);
                } else {
                    configsMap.put(pl, Lists.newArrayList(c));
                }
                return c;
            } catch (final IOException e){
                // On failure nothing is registered and the caller gets null.
                return null;
            }
        } else {
            return ConfigManager.getConfigByName(name, pl);
        }
    }

    public static void saveAll(){
        for(final Map.Entry<Plugin, List<Config>> c : configsMap.entrySet()){
            for(final Config conf : c.getValue()){
                // save() prints and swallows IOException, so one failing file does not stop the
                // remaining saves.
                conf.save();
            }
        }
    }

    public static Config getConfigByName(final String name, final Plugin plugin){
        for(final Map.Entry<Plugin, List<Config>> c : ConfigManager.configsMap.entrySet()){
            // Plugins are matched by reference identity here, not by equals.
            if(c.getKey() != plugin) continue;
            for (final Config conf : c.getValue()) {
                if(conf.getName().equalsIgnoreCase(name)){
                    return conf;
                }
            }
        }
        return null;
    }

    public static Map<Plugin, List<Config>> getConfigs(){ return ConfigManager.configsMap; }
}
