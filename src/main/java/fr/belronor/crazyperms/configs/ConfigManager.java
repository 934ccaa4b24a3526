/*
 * Keeps one static registry of Config objects, creating each on first request and handing back the
 * existing one when the same name is asked again.
 */
package fr.belronor.crazyperms.configs;

import fr.belronor.crazyapi.configs.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class ConfigManager {

	
	private static List<Config> configs = new ArrayList<Config> ();
	
	
	public static Config addConfig (Plugin pl, String name) {
		return addConfig (pl, name, false);
	}
	
	public static Config addConfig (Plugin pl, String name, boolean loadDefaultFileFromJar) {
		// Names match case-insensitively, so "Main" then "main" yields the same Config.
		if (getConfigByName (name) == null) {
			try {
				Config c = new Config (pl, name, loadDefaultFileFromJar);
				configs.add (c);
				return c;
			} catch (IOException e) {
				// Nothing is registered on failure, so a later call tries again.
				return null;
			}
		}
		return getConfigByName (name);
	}
	
	public static void saveAll () {
		for (Config conf : configs) 
			conf.save();
	}
	
	public static Config getConfigByName (String name) {
		for (Config c : configs) {
			if (c.getName ().equalsIgnoreCase (name)) {
				return c;
			}
		}
		return null;
	}

	public static List<Config> getConfigs () {
		// Returns the live list; changes made by callers alter the registry.
		return configs;
	}

}
