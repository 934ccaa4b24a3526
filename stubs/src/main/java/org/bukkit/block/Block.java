// Stand-in for the Bukkit API type org.bukkit.block.Block (Bukkit 1.11).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {

    Material getType();

    /** The block-aligned location: integer coordinates, yaw and pitch 0. */
    Location getLocation();
}
