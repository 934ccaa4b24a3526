// Compile-only shape of Minecraft server 1.10 (NMS v1_10_R1) open window, used only by legacy code.
package net.minecraft.server.v1_10_R1;

public class Container {

    public int windowId;
}
