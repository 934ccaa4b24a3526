/*
 * Loads languages from .lang text files, remembers each player's chosen language by UUID, and
 * resolves message paths to text for players or other senders. initFromFolder parses the files
 * into Language objects and registers them through addLanguage. setPlayerLanguage accepts only
 * names already registered, so languages must be loaded first. Lookups fall back from the player's
 * language to the default language, then to the defaults map, then to the path itself.
 */
package fr.belronor.crazyapi.i18n;

import fr.belronor.crazyapi.utils.CrazyUtils;
import fr.belronor.crazyapi.utils.FileFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class LanguageManager {

    /**
     * The regex matches names ending in ".lang", such as "fr.lang"; the filter is passed to
     * folder.list below.
     */
    public static final FileFilter fileFilter = new FileFilter(new Pattern[]{ Pattern.compile("^(.*)\\.lang$") });
    /**
     * Header lines look like #name#'en' and #visual#'English', capturing the text between the
     * quotes.
     */
    public static final Pattern languageName = Pattern.compile("^#name#'(.+)'$");
    public static final Pattern languageVisual = Pattern.compile("^#visual#'(.+)'$");
    public static final String unknowValue = "\\{\\?\\}";

    private final Map<UUID, String> playersLanguage = new HashMap<>();
    private final Set<Language> languages = new HashSet<>();
    /**
     * Per-path fallback text used when the resolved language lacks a message.
     */
    private final Map<String, String> defaults = new HashMap<>();

    private String defaultLanguage = "en";

    private final Plugin plugin;

    public LanguageManager(Plugin plugin){ this.plugin = plugin; }

    public Map<String, String> getAvailableLanguages(){
        final Map<String, String> strs = new HashMap<>();
        for(final Language l : languages){
            strs.put(l.getLanguageName(), l.getVisualName());
        }
        return strs;
    }

    public void initFromFolder(final File folder, final boolean overwrite) throws IOException {

        Validate.notNull(folder);

        if(!folder.exists() || !folder.isDirectory()) return;

        // With overwrite, every previously registered language is dropped before loading;
        // otherwise the loaded languages are added to the current set.
        if(overwrite) languages.clear();

        for(final String langFile : folder.list(fileFilter)){
            final File f = new File(folder, langFile);

            if(!f.isFile() || !f.exists()) continue;

            String name = null;
            String visualName = null;

            final Map<String, String> msgs = new HashMap<>();

            final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
            String str = "";

            // Each line is a name header, a visual header or a path=message entry; a later header
            // of the same kind replaces an earlier one.
            while((str = reader.readLine()) != null){
                final Matcher languageNameMatcher = languageName.matcher(str);
                if(languageNameMatcher.find()){
                    name = languageNameMatcher.group(1);
                } else {
                    final Matcher languageVisualMatcher = languageVisual.matcher(str);
                    if(languageVisualMatcher.find()){
                        visualName = languageVisualMatcher.group(1);
                    } else {
                        // The -1 limit keeps empty trailing parts, and only the first '='
                        // separates the path: "greet=a=b" gives the path "greet", with parts "a"
                        // and "b" handed to concatLines with "=" as the joiner. A line with no '='
                        // yields one part and is skipped.
                        final String[] messageParts = str.split("=", -1);
                        if(messageParts.length >= 2){
                            final String path = messageParts[0];
                            final String[] fullMsgParts = Arrays.copyOfRange(messageParts, 1, messageParts.length);
                            final String message = CrazyUtils.concatLines(Arrays.asList(fullMsgParts), "=");
                            msgs.put(path, message);
                        }
                    }
                }
            }

            reader.close();

            // A file with no #name# line is read but not registered.
            if(name != null){
                final Language newLanguage = new Language(name);
                if(visualName != null) newLanguage.setVisualName(visualName);
                newLanguage.getMessages().clear();
                newLanguage.getMessages().putAll(msgs);
                this.addLanguage(newLanguage);
            }

        }
    }

    public void setPlayerLanguage(final UUID uuid, final String languageName){
        // Unknown language names are ignored silently, leaving any previous choice in place.
        if(getLanguage(languageName) == null) return;
        if(playersLanguage.containsKey(uuid)) playersLanguage.remove(uuid);
        playersLanguage.put(uuid, languageName);
    }

    public void addLanguage(final Language lang){
        Validate.notNull(lang);
        languages.add(lang);
    }

    public Language getLanguage(final String name){
        for(final Language l : languages){
            if(l.getLanguageName().equals(name)) return l;
        }
        return null;
    }

    public String getPlayerLanguage(final UUID uuid){
        return playersLanguage.containsKey(uuid) ? playersLanguage.get(uuid) : getDefaultLanguage();
    }

    public String get(final UUID uuid, final String path){
        String plLang = playersLanguage.get(uuid);
        // Example: a player set to "fr" when "fr" is no longer registered falls back to
        // defaultLanguage, say "en"; if "en" lacks the path, the defaults map is tried, and
        // failing that the path string itself is returned.
        if(plLang == null || getLanguage(plLang) == null) plLang = defaultLanguage;
        final Language l = getLanguage(plLang);
        return (l == null || l.get(path) == null) ? (defaults.get(path) == null ? path : defaults.get(path)) : l.get(path);
    }

    public String get(final CommandSender sender, final String path){
        String plLang = null;
        // Console and other non-player senders always resolve in the default language.
        if(sender != null && sender instanceof Player){
            plLang = playersLanguage.get(((Player) sender).getUniqueId());
        }
        if(plLang == null || getLanguage(plLang) == null) plLang = defaultLanguage;
        final Language l = getLanguage(plLang);
        return (l == null || l.get(path) == null) ? (defaults.get(path) == null ? path : defaults.get(path)) : l.get(path);
    }

    public void sendMessage(final CommandSender sender, final String path, final Object... objects){
        final String msg = this.get(sender, path);
        if(msg == null) sender.sendMessage(path);
        // The resolved text is used as a String.format pattern, so a literal percent sign in a
        // message must be written as %% and the arguments fill %s-style slots in order.
        sender.sendMessage(String.format(msg, objects));
    }

    public Map<String, String> getDefaults(){ return defaults; }
    public String getDefaultLanguage(){ return defaultLanguage; }
    public void setDefaultLanguage(final String defaultLanguage){ this.defaultLanguage = defaultLanguage; }

}
