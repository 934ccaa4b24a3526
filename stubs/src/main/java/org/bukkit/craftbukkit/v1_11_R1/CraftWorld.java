// Stand-in for CraftBukkit's CraftWorld: a named world that only keeps the blocks set in it (all others are AIR).
package org.bukkit.craftbukkit.v1_11_R1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.craftbukkit.v1_11_R1.block.CraftBlock;

public class CraftWorld implements World {

    private final String name;
    private final Map<String, CraftBlock> blocks = new LinkedHashMap<>();

    public CraftWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized CraftBlock getBlockAt(int x, int y, int z) {
        String key = x + "," + y + "," + z;
        CraftBlock block = blocks.get(key);
        if (block == null) {
            block = new CraftBlock(this, x, y, z);
            blocks.put(key, block);
        }
        return block;
    }

    /** Host-internal: the blocks ever looked up or set. */
    public synchronized Collection<CraftBlock> getBlocks() {
        return new ArrayList<>(blocks.values());
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }
}
