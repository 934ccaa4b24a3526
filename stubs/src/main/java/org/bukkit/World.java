// Stand-in for the Bukkit API type org.bukkit.World (Bukkit 1.11).
package org.bukkit;

import org.bukkit.block.Block;

public interface World {

    String getName();

    Block getBlockAt(int x, int y, int z);
}
