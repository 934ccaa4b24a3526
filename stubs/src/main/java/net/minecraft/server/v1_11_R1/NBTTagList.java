// Stand-in for Minecraft server 1.11's NBTTagList: a list tag.
package net.minecraft.server.v1_11_R1;

import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {

    private final List<NBTBase> list = new ArrayList<>();

    /**
     * Takes any tag type; Minecraft's list warns and drops mismatched ones.
     */
    public void add(NBTBase value) {
        list.add(value);
    }

    @Override
    public NBTTagList clone() {
        NBTTagList copy = new NBTTagList();
        for (NBTBase value : list)
            copy.add(value.clone());
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++)
            b.append(i == 0 ? "" : ",").append(i).append(':').append(list.get(i));
        return b.append(']').toString();
    }
}
