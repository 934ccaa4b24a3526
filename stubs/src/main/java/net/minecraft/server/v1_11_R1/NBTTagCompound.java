// Stand-in for Minecraft server 1.11's NBTTagCompound: a tag of named tags.
package net.minecraft.server.v1_11_R1;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase {

    /**
     * Keeps insertion order, so toString lists keys as set, unlike the server's HashMap-backed
     * compound.
     */
    private final Map<String, NBTBase> map = new LinkedHashMap<>();

    public void set(String key, NBTBase value) {
        map.put(key, value);
    }

    @Override
    public NBTTagCompound clone() {
        NBTTagCompound copy = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> e : map.entrySet())
            copy.set(e.getKey(), e.getValue().clone());
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, NBTBase> e : map.entrySet())
            b.append(b.length() > 1 ? "," : "").append(e.getKey()).append(':').append(e.getValue());
        return b.append('}').toString();
    }
}
