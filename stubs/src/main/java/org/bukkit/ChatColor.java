// Stand-in for the Bukkit API type org.bukkit.ChatColor (Bukkit 1.11).
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public enum ChatColor {
    BLACK('0'),
    DARK_BLUE('1'),
    DARK_GREEN('2'),
    DARK_AQUA('3'),
    DARK_RED('4'),
    DARK_PURPLE('5'),
    GOLD('6'),
    GRAY('7'),
    DARK_GRAY('8'),
    BLUE('9'),
    GREEN('a'),
    AQUA('b'),
    RED('c'),
    LIGHT_PURPLE('d'),
    YELLOW('e'),
    WHITE('f'),
    MAGIC('k', true),
    BOLD('l', true),
    STRIKETHROUGH('m', true),
    UNDERLINE('n', true),
    ITALIC('o', true),
    RESET('r');

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP_COLOR_PATTERN = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-OR]");
    private static final Map<Character, ChatColor> BY_CHAR = new HashMap<Character, ChatColor>();

    static {
        for (ChatColor color : values()) {
            BY_CHAR.put(color.code, color);
        }
    }

    private final char code;
    private final boolean format;
    private final String text;

    ChatColor(char code) {
        this(code, false);
    }

    ChatColor(char code, boolean format) {
        this.code = code;
        this.format = format;
        this.text = new String(new char[] {COLOR_CHAR, code});
    }

    public char getChar() {
        return code;
    }

    @Override
    public String toString() {
        return text;
    }

    public boolean isFormat() {
        return format;
    }

    public boolean isColor() {
        return !format && this != RESET;
    }

    public static ChatColor getByChar(char code) {
        return BY_CHAR.get(code);
    }

    /** Looks up the first character; throws on a null or empty code, null when unknown. */
    public static ChatColor getByChar(String code) {
        if (code == null) {
            throw new IllegalArgumentException("Code cannot be null");
        }
        if (code.isEmpty()) {
            throw new IllegalArgumentException("Code must have at least one char");
        }
        return BY_CHAR.get(code.charAt(0));
    }

    public static String stripColor(String input) {
        if (input == null) {
            return null;
        }
        return STRIP_COLOR_PATTERN.matcher(input).replaceAll("");
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] b = textToTranslate.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(b[i + 1]) > -1) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }

    /** The colour and format codes still active at the end of the text. */
    public static String getLastColors(String input) {
        String result = "";
        int length = input.length();
        for (int index = length - 1; index > -1; index--) {
            char section = input.charAt(index);
            if (section == COLOR_CHAR && index < length - 1) {
                ChatColor color = getByChar(input.charAt(index + 1));
                if (color != null) {
                    result = color.toString() + result;
                    if (color.isColor() || color == RESET) {
                        break;
                    }
                }
            }
        }
        return result;
    }
}
