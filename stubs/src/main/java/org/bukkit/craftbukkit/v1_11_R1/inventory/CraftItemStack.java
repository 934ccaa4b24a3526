// Stand-in for CraftBukkit's CraftItemStack: a Bukkit item over a Minecraft item (its type, amount, meta and tag).
package org.bukkit.craftbukkit.v1_11_R1.inventory;

import net.minecraft.server.v1_11_R1.NBTTagCompound;

import org.bukkit.inventory.ItemStack;

public final class CraftItemStack extends ItemStack {

    private final net.minecraft.server.v1_11_R1.ItemStack handle;

    private CraftItemStack(net.minecraft.server.v1_11_R1.ItemStack handle) {
        super(handle.bukkit);
        this.handle = handle;
    }

    /** A Minecraft copy of the item; an item with meta has a tag (a copy of its own tag when it has one). */
    public static net.minecraft.server.v1_11_R1.ItemStack asNMSCopy(ItemStack original) {
        net.minecraft.server.v1_11_R1.ItemStack stack = new net.minecraft.server.v1_11_R1.ItemStack(new ItemStack(original));
        if (original instanceof CraftItemStack && ((CraftItemStack) original).handle.hasTag()) {
            stack.setTag(((CraftItemStack) original).handle.getTag().clone());
        } else if (original.hasItemMeta()) {
            stack.setTag(new NBTTagCompound());
        }
        return stack;
    }

    /** A Bukkit item over the Minecraft item, keeping its tag. */
    public static CraftItemStack asCraftMirror(net.minecraft.server.v1_11_R1.ItemStack original) {
        return new CraftItemStack(original);
    }

    @Override
    public CraftItemStack clone() {
        return new CraftItemStack(asNMSCopy(this));
    }
}
