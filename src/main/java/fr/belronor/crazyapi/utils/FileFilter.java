/*
 * Filters file names: a name passes only if every pattern finds a match somewhere in it, as find
 * is used rather than a full match; an empty array accepts all.
 */
package fr.belronor.crazyapi.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

import org.apache.commons.lang.Validate;

public class FileFilter implements FilenameFilter {

    private final Pattern[] patterns;

    public FileFilter(final Pattern[] patterns){
        Validate.notNull(patterns);
        this.patterns = patterns;
    }

    @Override
    public boolean accept(File dir, String name){
        for(final Pattern p : patterns)
            if(!p.matcher(name).find())
                return false;
        return true;
    }

}
