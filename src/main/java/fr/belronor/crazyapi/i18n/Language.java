/*
 * One named language: a map from message path to text, plus a display name that starts out equal
 * to the internal name.
 */
package fr.belronor.crazyapi.i18n;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;

public final class Language {

    private final String languageName;
    private String visualName = "";

    private final Map<String, String> messages = new HashMap<>();

    public Language(final String languageName){
        Validate.notNull(languageName);
        this.languageName = languageName;
        this.visualName = languageName;
    }

    public String getLanguageName(){
        return languageName;
    }

    public void registerMessage(final String path, final String message, final boolean overwrite){

        // Validate throws IllegalArgumentException on null, so neither the path nor the text can
        // be null.
        Validate.notNull(path);
        Validate.notNull(message);

        // Without overwrite an existing path keeps its text: registering "a"="x" and then "a"="y"
        // leaves "x"; with overwrite the second call makes it "y".
        if(overwrite || this.get(path) == null){
            if(overwrite && this.messages.containsKey(path)) this.messages.remove(path);
            this.messages.put(path, message);
        }
    }

    public String get(final String path){
        Validate.notNull(path);
        return this.messages.get(path);
    }

    /**
     * Returns the live map; LanguageManager fills it directly when it loads a file.
     */
    public Map<String, String> getMessages(){ return this.messages; }

    public String getVisualName(){ return this.visualName; }
    public void setVisualName(final String visualName){
        Validate.notNull(visualName);
        this.visualName = visualName;
    }
}
