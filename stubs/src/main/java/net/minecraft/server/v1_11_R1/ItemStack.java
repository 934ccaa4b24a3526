// Stand-in for Minecraft server 1.11's ItemStack: an item with its tag; here it also carries the Bukkit item it was copied from.
package net.minecraft.server.v1_11_R1;

public final class ItemStack {

    /** Host-internal: type, amount, durability and meta, as Bukkit sees them. */
    public final org.bukkit.inventory.ItemStack bukkit;
    private NBTTagCompound tag;

    public ItemStack(org.bukkit.inventory.ItemStack bukkit) {
        this.bukkit = bukkit;
    }

    public boolean hasTag() {
        return tag != null;
    }

    public NBTTagCompound getTag() {
        return tag;
    }

    public void setTag(NBTTagCompound tag) {
        this.tag = tag;
    }
}
