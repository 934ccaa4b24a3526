// Stand-in for the Bukkit API type org.bukkit.Sound (Bukkit 1.11): the constants the plugin plays.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_VILLAGER_NO,
    ENTITY_VILLAGER_YES,
    ENTITY_WITHER_DEATH,
    ITEM_SHIELD_BREAK,
    UI_BUTTON_CLICK
}
