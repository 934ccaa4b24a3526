// Stand-in for Minecraft server 1.11's NBTBase: a named binary tag value.
package net.minecraft.server.v1_11_R1;

public abstract class NBTBase {

    /** A deep copy. */
    @Override
    public abstract NBTBase clone();
}
