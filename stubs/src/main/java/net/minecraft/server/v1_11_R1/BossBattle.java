// Stand-in for Minecraft server 1.11's BossBattle: a boss bar's title, progress, colour and style.
package net.minecraft.server.v1_11_R1;

import java.util.UUID;

public abstract class BossBattle {

    public enum BarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }

    public enum BarStyle { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }

    private final UUID id;
    public IChatBaseComponent title;
    private float progress = 1.0F;
    public BarColor color;
    public BarStyle style;

    public BossBattle(UUID id, IChatBaseComponent title, BarColor color, BarStyle style) {
        this.id = id;
        this.title = title;
        this.color = color;
        this.style = style;
    }

    public UUID d() {
        return id;
    }

    public void a(IChatBaseComponent title) {
        this.title = title;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
