// Compile-only shape of Minecraft server 1.10 (NMS v1_10_R1) boss bar, used only by legacy code.
package net.minecraft.server.v1_10_R1;

import java.util.UUID;

public abstract class BossBattle {

    public static enum BarColor {
        PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
    }

    public static enum BarStyle {
        PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20
    }

    public BossBattle(UUID uuid, IChatBaseComponent title, BarColor color, BarStyle style) {
    }

    /** Sets the progress, 0 to 1. */
    public void a(float progress) {
    }
}
