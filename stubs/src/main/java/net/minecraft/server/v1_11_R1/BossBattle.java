// Stand-in for Minecraft server 1.11's BossBattle: a boss bar's title, progress, colour and style.
package net.minecraft.server.v1_11_R1;

public abstract class BossBattle {

    public enum BarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }

    public enum BarStyle { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }

    public IChatBaseComponent title;
    private float progress = 1.0F;
    public BarColor color;
    public BarStyle style;

    /**
     * Takes no UUID; Minecraft's BossBattle constructor takes the bar's UUID first.
     */
    public BossBattle(IChatBaseComponent title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
