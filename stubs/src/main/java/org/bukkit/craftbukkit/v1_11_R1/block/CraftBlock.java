// Stand-in for CraftBukkit's CraftBlock: a block of a world, with its type and, for sign types, the 4 sign lines.
package org.bukkit.craftbukkit.v1_11_R1.block;

import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_11_R1.CraftWorld;

public class CraftBlock implements Block {

    private final CraftWorld world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private final String[] lines = {"", "", "", ""};

    public CraftBlock(CraftWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public synchronized Material getType() {
        return type;
    }

    /** Host-internal: sets the type; a type other than a sign block clears the lines. */
    public synchronized void setType(Material type) {
        this.type = type;
        if (!isSign()) {
            Arrays.fill(lines, "");
        }
    }

    public synchronized boolean isSign() {
        return type == Material.SIGN_POST || type == Material.WALL_SIGN;
    }

    public synchronized String[] getLines() {
        return lines.clone();
    }

    public synchronized void setLine(int index, String line) {
        lines[index] = line == null ? "" : line;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public String toString() {
        return world.getName() + " " + x + " " + y + " " + z;
    }
}
