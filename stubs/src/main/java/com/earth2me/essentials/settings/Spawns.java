// Compile-only shape of Essentials' stored spawns, used only by legacy code.
package com.earth2me.essentials.settings;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;

public class Spawns {

    private Map<String, Location> spawns = new HashMap<>();

    public Map<String, Location> getSpawns() {
        return spawns;
    }

    public void setSpawns(Map<String, Location> spawns) {
        this.spawns = spawns;
    }
}
