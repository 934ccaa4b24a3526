/*
 * Formats locations for chat with two decimals per value, e.g. "[ 1.00, 64.00, -3.50 | 90.00, 0.00
 * ]" for x, y, z, yaw and pitch.
 */
package fr.belronor.crazyapi.utils;

import org.bukkit.Location;

public class ChatUtils {

    public static final String toString(final Location loc){
        return "[ " + ChatUtils.formatNum(loc.getX()) + ", " + ChatUtils.formatNum(loc.getY()) + ", " + ChatUtils.formatNum(loc.getZ())
                + " | " + ChatUtils.formatNum(loc.getYaw()) + ", " + ChatUtils.formatNum(loc.getPitch()) + " ]";
    }

    public static final String formatNum(final double number){
        // Uses the default locale, so the decimal separator may be a comma.
        return String.format("%.2f", number);
    }
}
