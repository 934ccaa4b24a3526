/*
 * Holds plugin-wide settings read from the config file. These cover the boss bar, debug,
 * integration toggles, nickname highlighting and rank-change announcements. The public fields keep
 * their initial values until initFromConfig runs. That method registers defaults, reads each key
 * into its field and builds the highlight format string from a colour code and style codes, then
 * saves the file. Static helpers map chat codes to ChatColor values and names to boss bar colours,
 * falling back to WHITE or RESET for anything unrecognised.
 */
package fr.belronor.crazyperms.configs;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import fr.belronor.crazyapi.configs.Config;
import fr.belronor.crazyperms.CrazyPerms;

import java.util.Set;

import net.minecraft.server.v1_10_R1.BossBattle;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class GlobalConfig {

    /**
     * Config keys; the highlight enable, color, styles and custom-name keys are relative to the
     * highlight_nicknames section, not the root.
     */
    public static final String CONFIG_DEBUG = "debug";

    public static final String CONFIG_BOSS_BAR = "bossbar";
    public static final String CONFIG_BOSS_BAR_COLOR = "bossbarcolor";
    public static final String CONFIG_BOSS_TIME = "bossbartime";
    public static final String CONFIG_BOSS_SOUND = "bossbarsound";
    public static final String CONFIG_AFK_SUPPORT = "afksupport";
    public static final String CONFIG_DEFAULT_TAB_LIST_SUPPORT = "default_tab_list";
    public static final String CONFIG_VAULT_SUPPORT = "vault_support";
    public static final String CONFIG_ESSENTIALS_SUPPORT = "essentials_support";

    public static final String CONFIG_HIGHLIGHT_NICKNAMES_PATH = "highlight_nicknames";
    public static final String CONFIG_HIGHLIGHT_NICKNAMES_ENABLED = "enable";
    public static final String CONFIG_HIGHLIGHT_NICKNAMES_COLOR = "color";
    public static final String CONFIG_HIGHLIGHT_NICKNAMES_STYLES = "styles";
    public static final String CONFIG_HIGHLIGHT_NICKNAMES_CUSTOMNAMES = "enable_detection_with_customnames";

    public static final String CONFIG_ANNOUNCE_RANKS_CHANGES = "announce_rank_change";

    public boolean debug = false;

    public boolean bossBar = true;
    public BossBattle.BarColor bossBarColor = BossBattle.BarColor.WHITE;
    public long bossBarTime = 200L;

    public boolean afkSupport = true;
    public boolean defaultTabList = true;
    public boolean bossSound = true;
    public boolean vaultSupport = true;
    public boolean essSupport = true;

    public boolean highlightNicksEnable = true;
    /**
     * Stays empty until initFromConfig runs. After that it holds the colour code followed by any
     * style codes, ready to be prefixed to a nickname.
     */
    public String highlightFormat = "";
    public boolean highlightCustomNameDetect = false;

    public boolean announceRankChange = true;

    private CrazyPerms cp = null;

    public GlobalConfig(CrazyPerms cp) {
        this.cp = cp;
    }

    public void initFromConfig(Config config) {

        final FileConfiguration conf = config.getConfig();

        // Registered defaults are what the getters below return whenever a key is missing from the
        // file, so every read has a value.
        conf.addDefault(CONFIG_BOSS_BAR, true);
        conf.addDefault(CONFIG_BOSS_SOUND, true);
        conf.addDefault(CONFIG_BOSS_BAR_COLOR, "WHITE");
        conf.addDefault(CONFIG_BOSS_TIME, 200L);
        conf.addDefault(CONFIG_DEBUG, false);
        conf.addDefault(CONFIG_AFK_SUPPORT, true);
        conf.addDefault(CONFIG_DEFAULT_TAB_LIST_SUPPORT, true);
        conf.addDefault(CONFIG_VAULT_SUPPORT, true);
        conf.addDefault(CONFIG_ESSENTIALS_SUPPORT, true);

        // The section is created when absent so that getConfigurationSection below returns a
        // section and the nested defaults have somewhere to live.
        if (!conf.isConfigurationSection(CONFIG_HIGHLIGHT_NICKNAMES_PATH)) {
            conf.createSection(CONFIG_HIGHLIGHT_NICKNAMES_PATH);
        }

        ConfigurationSection highlightPlayerConf = conf.getConfigurationSection(CONFIG_HIGHLIGHT_NICKNAMES_PATH);

        highlightPlayerConf.addDefault(CONFIG_HIGHLIGHT_NICKNAMES_ENABLED, true);
        highlightPlayerConf.addDefault(CONFIG_HIGHLIGHT_NICKNAMES_COLOR, "e");
        highlightPlayerConf.addDefault(CONFIG_HIGHLIGHT_NICKNAMES_STYLES, Lists.newArrayList("l"));
        highlightPlayerConf.addDefault(CONFIG_HIGHLIGHT_NICKNAMES_CUSTOMNAMES, false);

        conf.addDefault(CONFIG_ANNOUNCE_RANKS_CHANGES, true);

        // Read the configured values
        bossBar = conf.getBoolean(CONFIG_BOSS_BAR);
        // A missing key yields the default "WHITE". Upper-casing lets "blue" match BLUE, and any
        // unknown name maps to WHITE.
        final String bossBarColorString = conf.getString(CONFIG_BOSS_BAR_COLOR);
        bossBarColor = getColor(bossBarColorString.toUpperCase());
        bossBarTime = conf.getLong(CONFIG_BOSS_TIME);
        debug = conf.getBoolean(CONFIG_DEBUG);
        afkSupport = conf.getBoolean(CONFIG_AFK_SUPPORT);
        defaultTabList = conf.getBoolean(CONFIG_DEFAULT_TAB_LIST_SUPPORT);
        bossSound = conf.getBoolean(CONFIG_BOSS_SOUND);
        vaultSupport = conf.getBoolean(CONFIG_VAULT_SUPPORT);
        essSupport = conf.getBoolean(CONFIG_ESSENTIALS_SUPPORT);

        highlightNicksEnable = highlightPlayerConf.getBoolean(CONFIG_HIGHLIGHT_NICKNAMES_ENABLED);
        highlightCustomNameDetect = highlightPlayerConf.getBoolean(CONFIG_HIGHLIGHT_NICKNAMES_CUSTOMNAMES);

        // Get highlight style
        final String highlightColor = highlightPlayerConf.getString(CONFIG_HIGHLIGHT_NICKNAMES_COLOR);
        // An empty colour falls back to WHITE, as an unknown one does
        final ChatColor color = highlightColor.isEmpty() ? ChatColor.WHITE : getColor(highlightColor.charAt(0));
        final Set<ChatColor> styles = Sets.newHashSet();

        // Entries that are not strings or empty are skipped. Each style uses its first character,
        // and unknown or colour codes become RESET, which is skipped so that it does not clear the
        // colour. The set drops duplicates.
        for (Object rawStyle : highlightPlayerConf.getList(CONFIG_HIGHLIGHT_NICKNAMES_STYLES)) {
            if (rawStyle instanceof String && !((String) rawStyle).isEmpty() && !styles.contains(rawStyle)) {
                // For example, "l" maps to BOLD and is kept, while "e" is a colour code, so it
                // maps to RESET and is dropped.
                final ChatColor style = getStyle(((String) rawStyle).charAt(0));
                if (!styles.contains(style) && style != ChatColor.RESET) {
                    styles.add(style);
                }
            }
        }

        // For example, colour "e" with styles ["l"] gives the YELLOW code followed by the BOLD
        // code. With several styles, their order follows the hash set's iteration order.
        highlightFormat = color.toString();
        for (ChatColor style : styles) {
            highlightFormat += style.toString();
        }

        announceRankChange = conf.getBoolean(CONFIG_ANNOUNCE_RANKS_CHANGES);

        // Writes the configuration back through the wrapper once all values have been read.
        config.save();

    }

    /**
     * Returns the ChatColor for a colour code. A format code such as 'l' or an unknown character
     * gives WHITE.
     */
    public static ChatColor getColor(char colorChar) {
        final ChatColor color = ChatColor.getByChar(colorChar);
        return color != null && color.isColor() ? color : ChatColor.WHITE;
    }

    /**
     * Returns the ChatColor for a format code. A colour code such as 'e' or an unknown character
     * gives RESET, which the caller treats as "no style".
     */
    public static ChatColor getStyle(char styleChar) {
        final ChatColor color = ChatColor.getByChar(styleChar);
        return color != null && color.isFormat() ? color : ChatColor.RESET;
    }

    /**
     * Matching is exact and case-sensitive, so callers pass an upper-cased name. "WHITE" and any
     * unrecognised name both reach the default branch.
     */
    public static BossBattle.BarColor getColor(String barColorString) {

        switch (barColorString) {
            case "BLUE":
                return BossBattle.BarColor.BLUE;
            case "RED":
                return BossBattle.BarColor.RED;
            case "GREEN":
                return BossBattle.BarColor.GREEN;
            case "YELLOW":
                return BossBattle.BarColor.YELLOW;
            case "PURPLE":
                return BossBattle.BarColor.PURPLE;
            case "PINK":
                return BossBattle.BarColor.PINK;
            default:
                return BossBattle.BarColor.WHITE;
        }
    }

}
