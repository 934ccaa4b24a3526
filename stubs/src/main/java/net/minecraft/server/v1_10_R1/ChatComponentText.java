// Compile-only shape of Minecraft server 1.10 (NMS v1_10_R1) plain-text chat component, used only by legacy code.
package net.minecraft.server.v1_10_R1;

public class ChatComponentText implements IChatBaseComponent {

    public ChatComponentText(String text) {
    }
}
