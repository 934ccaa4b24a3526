/*
 * Stateless static helpers for formatting throwables and colors, copying a jar entry to disk,
 * filtering or mapping lists by type or by a reflected getter, reading text or JSON from a URL,
 * lenient number parsing, SHA-1 hex hashing and reverting Bukkit color codes. getJsonFromURL
 * chains getLinesFromURL and concatLines, and encryptSha1 relies on byteToHex.
 */
package fr.belronor.crazyapi.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Logger;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang3.StringUtils;
import org.bukkit.ChatColor;

public class CrazyUtils {
	
	/**
	 * Starts with a newline, then the throwable's own toString and one tab-prefixed line per
	 * frame; only t's own frames are walked, not its cause's.
	 */
	public static String toString(final Throwable t){
		String str = "\n";		
		str += '\t' + t.toString();
		str += '\n';
		for(final StackTraceElement ste : t.getStackTrace())
			str += '\t' + ste.toString() + '\n';
		return str;
	}
	
	//With try catch
	public static File getClassJarFile(final Class<?> clazz){
		// Turns the class's code source location, a jar or class folder, into a File; returns null
		// after printing the trace if the URL is not a valid URI.
		try {
			return new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String toString(final ChatColor color){
		return "§" + color.getChar();
	}
	
	/**
	 * Creates missing destination folders and fails if the path is a plain file, then copies every
	 * jar entry whose full name equals resourceName to folderDestination/name, turning a directory
	 * entry into an empty folder.
	 */
	public static void exportResource(final File executingJarFile, final String resourceName, final File folderDestination) throws Exception{
        if(folderDestination.exists()){
            if(!folderDestination.isDirectory()){
                throw new Exception("The destination is not a folder : '" + folderDestination + "'");
            }
        } else {
            folderDestination.mkdirs();
        }
        final JarFile jar = new JarFile(executingJarFile);
        final Enumeration<JarEntry> enumEntries = jar.entries();
        while(enumEntries.hasMoreElements()){
            final JarEntry file = enumEntries.nextElement();
            if(file.getName().equals(resourceName)){
                final File f = new File(folderDestination, file.getName());
                if(file.isDirectory()){ // if its a directory, create it
                    f.mkdir();
                    continue;
                }
                final InputStream is = jar.getInputStream(file); // get the input stream
                final FileOutputStream fos = new FileOutputStream(f);
                while(is.available() > 0){  // write contents of 'is' to 'fos'
                    fos.write(is.read());
                }
                fos.close();
                is.close();
            }
        }
        jar.close();
    }
	
	public static long getTimeMillis(){
		return System.currentTimeMillis();
	}
	
	/**
	 * Maps elements through toString in order; a null element throws NullPointerException.
	 */
	public static List<String> listOfToString(final List<?> objectList){
		final List<String> str = new ArrayList<>();
		
		for(final Object obj : objectList)
			str.add(obj.toString());
	
		return str;
	}
	
	/**
	 * Finds the public no-argument method once, calls it on each element that is an instance of
	 * methodClass and keeps only results that are instances of methodReturnType, so nulls are
	 * dropped. invoke boxes primitives, so pass Integer.class rather than int.class, whose
	 * isInstance is always false.
	 */
	public static <T> List<T> listOfGetter(final List<?> rawList, final Class<?> methodClass, final String methodName, final Class<T> methodReturnType) throws Exception{
		Validate.notNull(rawList);
		Validate.notNull(methodClass);
		Validate.notNull(methodName);
		Validate.notNull(methodReturnType);
		
		try {
			final Method method = methodClass.getMethod(methodName);
			final List<T> newList = new ArrayList<>();
			
			for(final Object o : rawList){
				if(methodClass.isInstance(o)){
					final Object returned = method.invoke(o);
					if(methodReturnType.isInstance(returned))
						newList.add(methodReturnType.cast(returned));
				}
			}
			return newList;
		} catch (NoSuchMethodException | SecurityException e) {
			throw new Exception("Method '" + methodName + "' not exist in class " + methodClass.getName());
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			throw new Exception("Error while executing getter '" + methodName + "' in class " + methodClass.getName());
		}
	}
	
	/**
	 * The cast to T is erased, so a wrong type fails at the caller's assignment; the catch covers
	 * errors from get itself, such as a null map, which yields null like a missing key.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getFromMapWithoutError(final Map<?, ?> unknowMap, final String path){
		try{
			return (T)unknowMap.get(path);
		} catch(final Exception e){}
		return null;
	}
	
	public static JsonElement getJsonFromURL(final String urlString) throws JsonSyntaxException, IOException{
		final JsonParser parser = new JsonParser();
		return parser.parse(concatLines(getLinesFromURL(urlString), "\n"));
	}
	
	/**
	 * "hello" gives "Hello" and "h" gives "H"; an empty string throws from charAt(0).
	 */
	public static String getStartingWithUpperCase(final String str){
		return Character.valueOf(str.charAt(0)).toString().toUpperCase() + ((str.length() >= 2) ? str.substring(1) : "");
	}
	
	public static List<String> getLinesFromURL(final String urlString) throws IOException{
		final URL url = new URL(urlString);
	    // Uses the platform default charset; readLine strips line endings, and try-with-resources
	    // closes the reader on failure.
	    try (final BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
	    
	        String inputLine;
	        final List<String> lines = new ArrayList<>();
	        while ((inputLine = in.readLine()) != null)
	            lines.add(inputLine);
	        return lines;
	    }
	}
	
	/**
	 * The separator goes only between elements, checked with hasNext: ["a","b","c"] with ", "
	 * gives "a, b, c", an empty list gives "".
	 */
	public static String concatLines(final List<String> objects, final String separator){
		final StringBuilder builder = new StringBuilder();
		for(final Iterator<String> it = objects.iterator(); it.hasNext();){
			builder.append(it.next());
			if(it.hasNext()){
				builder.append(separator);
			}
		}
		return builder.toString();
	}
	
	/**
	 * Keeps, in order, lines starting with startWith ignoring case: "Ab" keeps "abc" and "ABD" but
	 * not "xab".
	 */
	public static List<String> returnStartWidth(final String startWith, final List<String> lines){
		final List<String> finalLines = new ArrayList<>();
		for(final String line : lines){
			if(StringUtils.startsWithIgnoreCase(line, startWith))
				finalLines.add(line);
		}
		
		return finalLines;
	}
	
	public static boolean containsAny(final List<?> l1, final List<?> l2){
		for(final Object o1 : l1)
			if(l2.contains(o1))
				return true;
		return false;
	}
	
	/**
	 * "42" gives 42; malformed or out-of-range text such as "4.2" returns 0 when
	 * returnZeroIfInvalid is set, otherwise throws a NumberFormatException naming the input. The
	 * float, double and long variants below follow the same pattern.
	 */
	public static int getInt(final String argInt, final boolean returnZeroIfInvalid){
		try{
			return Integer.valueOf(argInt);
		} catch(final NumberFormatException e){
			if(returnZeroIfInvalid){
				return 0;
			} else {
				throw new NumberFormatException("Invalid integer number '" + argInt + "'");
			}
		}
	}
	
	public static float getFloat(final String argFloat, final boolean returnZeroIfInvalid){
		try{
			return Float.valueOf(argFloat);
		} catch(final NumberFormatException e){
			if(returnZeroIfInvalid){
				return 0;
			} else {
				throw new NumberFormatException("Invalid floating number '" + argFloat + "'");
			}
		}
	}

	public static double getDouble(final String argDouble, final boolean returnZeroIfInvalid){
		try{
			return Double.valueOf(argDouble);
		} catch(final NumberFormatException e){
			if(returnZeroIfInvalid){
				return 0;
			} else {
				throw new NumberFormatException("Invalid double number '" + argDouble + "'");
			}
		}
	}
	
	/**
	 * Accepts the long range, so "3000000000" parses here though getInt rejects it.
	 */
	public static long getLong(final String argLong, final boolean returnZeroIfInvalid){
		try{
			return Long.valueOf(argLong);
		} catch(final NumberFormatException e){
			if(returnZeroIfInvalid){
				return 0;
			} else {
				throw new NumberFormatException("Invalid long number '" + argLong + "'");
			}
		}
	}
	
	/**
	 * Hashes the UTF-8 bytes with SHA-1 into 40 lowercase hex characters; if the algorithm or
	 * charset is unavailable the trace is printed and the initial value is returned.
	 */
	public static String encryptSha1(final String password){
		String sha1 = "";
		    try {
		        final MessageDigest crypt = MessageDigest.getInstance("SHA-1");
		        crypt.reset();
		        crypt.update(password.getBytes("UTF-8"));
		        sha1 = byteToHex(crypt.digest());
		    }
		    catch(NoSuchAlgorithmException e) {
		        e.printStackTrace();
		    }
		    catch(UnsupportedEncodingException e) {
		        e.printStackTrace();
		    }
		    return sha1;
	}
	
	/**
	 * Two lowercase hex digits per byte; Formatter treats a negative Byte as unsigned, so {0x0f,
	 * (byte)0xff} gives "0fff".
	 */
	public static String byteToHex(final byte[] hash){
		final Formatter formatter = new Formatter();
	    for(final byte b : hash)
	        formatter.format("%02x", b);
	    final String result = formatter.toString();
	    formatter.close();
	    return result;
	}
	
	/**
	 * Returns the text between the first two double quotes: the opening quote is skipped because
	 * write flips only after the append check, and the next quote breaks. say "hi" now gives hi;
	 * no quote gives empty, one quote gives everything after it.
	 */
	public static String getString(final String str){
		final StringBuilder builder = new StringBuilder();
		boolean write = false;
		for(final char c : str.toCharArray()){
			if(c == '"' && write)
				break;
			if(write)
				builder.append(c);
			if(c == '"' && !write)
				write = !write;
		}
		return builder.toString();
	}
	
	public static boolean classExist(final String classPath){
		try {
			Class.forName(classPath);
			return true;
		} catch (final ClassNotFoundException e) {
			return false;
		}
	}
	
	public static boolean packageExist(final String packagePath){
		if(Package.getPackage(packagePath) != null){
			return true;
		}
		return false;
	}
	
	public static void severeTrace(final Logger log, final String msg, final Throwable t){
		log.severe(msg + " [StackTrace] ->");
		for(final StackTraceElement e : t.getStackTrace()){
			log.severe("\t\t" + e.toString());
	    }
	}
	
	/**
	 * Boxes in reverse, so {'a','b','c'} gives ['c','b','a'].
	 */
	public static Character[] flipArray(final char[] chars){
		final List<Character> cl = new ArrayList<>();
		for(int i = chars.length - 1; i >= 0; i--){
			cl.add(chars[i]);
		}
		return cl.toArray(new Character[cl.size()]);
	}
	
	/**
	 * Each § followed by a listed code character becomes altColorChar with the code lower-cased,
	 * so with '&' "§Ahi" becomes "&ahi". The loop stops one short because b[i + 1] is read,
	 * leaving a trailing § untouched.
	 */
	public static String revertTranslateAlternateColorCodes(final char altColorChar, final String textToTranslate) {
        char[] b = textToTranslate.toCharArray();
        for (int i = 0; i < b.length - 1; i++)
            if (b[i] == '§' && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(b[i + 1]) > -1) {
                b[i] = altColorChar;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        return new String(b);
    }
	
	/**
	 * Keeps instances of classToGet, cast and in order; nulls are dropped since isInstance(null)
	 * is false.
	 */
	public static <E> List<E> getListOf(final List<?> rawList, final Class<E> classToGet){
		final List<E> l = new ArrayList<>();
		for(final Object o : rawList)
			if(classToGet.isInstance(o))
				l.add(classToGet.cast(o));
		return l;
	}

}
