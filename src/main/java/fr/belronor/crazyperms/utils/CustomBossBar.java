/*
 * Builds a server boss bar from an id, title, color and style, then applies the given progress
 * value.
 */
package fr.belronor.crazyperms.utils;

import java.util.UUID;

import net.minecraft.server.v1_10_R1.BossBattle;
import net.minecraft.server.v1_10_R1.IChatBaseComponent;

public class CustomBossBar extends BossBattle {

    public CustomBossBar (UUID uuid, IChatBaseComponent text, BarColor color, BarStyle style, float process) {

        super(uuid, text, color, style);
        // Sets the bar progress
        a(process);

    }

}
