// Compile-only shape of Minecraft server 1.10 (NMS v1_10_R1) NBT compound, used only by legacy code.
package net.minecraft.server.v1_10_R1;

public class NBTTagCompound extends NBTBase {

    public void set(String key, NBTBase value) {
    }
}
