// Compile-only shape of Minecraft server 1.10 (NMS v1_10_R1) NBT string, used only by legacy code.
package net.minecraft.server.v1_10_R1;

public class NBTTagString extends NBTBase {

    public NBTTagString(String data) {
    }
}
