// Compile-only shape of Minecraft server 1.10 (NMS v1_10_R1) NBT list, used only by legacy code.
package net.minecraft.server.v1_10_R1;

import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {

    private final List<NBTBase> list = new ArrayList<>();

    public void add(NBTBase value) {
        list.add(value);
    }
}
