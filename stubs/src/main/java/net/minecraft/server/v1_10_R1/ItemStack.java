// Compile-only shape of Minecraft server 1.10 (NMS v1_10_R1) item stack, used only by legacy code.
package net.minecraft.server.v1_10_R1;

public class ItemStack {

    private NBTTagCompound tag = new NBTTagCompound();

    public NBTTagCompound getTag() {
        return tag;
    }
}
