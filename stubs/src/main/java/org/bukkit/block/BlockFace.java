// Stand-in for the Bukkit API type org.bukkit.block.BlockFace (Bukkit 1.11).
package org.bukkit.block;

public enum BlockFace {
    NORTH, EAST, SOUTH, WEST, UP, DOWN, SELF
}
