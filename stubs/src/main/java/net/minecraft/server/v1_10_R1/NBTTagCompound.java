// Compile-only shape of Minecraft server 1.10 (NMS v1_10_R1) NBT compound, used only by legacy code.
package net.minecraft.server.v1_10_R1;

import java.util.HashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase {

    private final Map<String, NBTBase> map = new HashMap<>();

    public void set(String key, NBTBase value) {
        map.put(key, value);
    }
}
