// Compile-only shape of CraftBukkit 1.10's item stack (v1_10_R1), used only by legacy code.
package org.bukkit.craftbukkit.v1_10_R1.inventory;

import org.bukkit.inventory.ItemStack;

public final class CraftItemStack extends ItemStack {

    private CraftItemStack() {
    }

    public static net.minecraft.server.v1_10_R1.ItemStack asNMSCopy(ItemStack original) {
        throw new UnsupportedOperationException("compile-only shape of CraftBukkit v1_10_R1");
    }

    public static CraftItemStack asCraftMirror(net.minecraft.server.v1_10_R1.ItemStack original) {
        throw new UnsupportedOperationException("compile-only shape of CraftBukkit v1_10_R1");
    }
}
