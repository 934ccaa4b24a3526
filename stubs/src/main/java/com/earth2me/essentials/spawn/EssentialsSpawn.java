// Compile-only shape of EssentialsSpawn's plugin class, used only by legacy code.
package com.earth2me.essentials.spawn;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Legacy code reads the private field spawns by reflection.
 */
public class EssentialsSpawn extends JavaPlugin implements IEssentialsSpawn {

    private SpawnStorage spawns = new SpawnStorage();
}
