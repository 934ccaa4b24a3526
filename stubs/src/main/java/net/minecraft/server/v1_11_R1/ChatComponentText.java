// Stand-in for Minecraft server 1.11's ChatComponentText: a plain text chat component.
package net.minecraft.server.v1_11_R1;

public class ChatComponentText implements IChatBaseComponent {

    private final String text;

    public ChatComponentText(String text) {
        this.text = text;
    }

    @Override
    public String toPlainText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
