// Stand-in for SpigotPluginUpdater: checks an update page over HTTP and downloads the newer jar it names.
package de.stealthcoders.spu;

/*
 * Update page format: plain text or HTML holding, for each build offered, the two lines
 *
 *     version: Release-1.1.1
 *     download: http://host/path/Plugin.jar
 *
 * Keys are case-insensitive, ':' or '=' separate key and value, and markup may surround them
 * (e.g. "<p>version: Release-1.1.1</p>"). A version is <Type>-<major>.<minor>.<build> with Type one
 * of Snapshot < Alpha < Beta < Release (an unknown type counts as Snapshot). Each version goes
 * with the first download line after it (or, if none follows, the page's first download line);
 * a relative download URL is resolved against the page URL. The newest version wins, compared by
 * major, minor, build, then type.
 *
 * The page and the jar are fetched with a plain URL.openConnection(), so the JVM's standard
 * http.proxyHost / http.proxyPort (https.proxyHost / https.proxyPort for an https URL) and
 * trust store settings apply.
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class SpigotPluginUpdater {

    private static final Pattern VERSION_LINE = Pattern.compile("version\\s*[:=]\\s*([A-Za-z]+-\\d+\\.\\d+\\.\\d+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOWNLOAD_LINE = Pattern.compile("download\\s*[:=]\\s*([^\\s\"'<>]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern VERSION = Pattern.compile("([A-Za-z]+)-(\\d+)\\.(\\d+)\\.(\\d+)");
    private static final String[] TYPES = {"snapshot", "alpha", "beta", "release"};
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    private final Plugin plugin;
    private final String url;
    private final String version;
    private boolean out = false;

    /** Newest version and its jar found by the last successful check, or null. */
    private String latestVersion = null;
    private URL latestDownload = null;

    /**
     * @param version the running version, given as any object whose toString() is of the form
     *                Type-major.minor.build
     * @throws IllegalArgumentException if the URL or the version cannot be read
     */
    public SpigotPluginUpdater(Plugin plugin, String url, Object version) {
        if (plugin == null || url == null || version == null) {
            throw new IllegalArgumentException("plugin, url and version are required");
        }
        this.version = version.toString();
        if (parse(this.version) == null) {
            throw new IllegalArgumentException("Unreadable version: " + this.version);
        }
        try {
            new URL(url);
        } catch (IOException e) {
            throw new IllegalArgumentException("Bad update URL: " + url, e);
        }
        this.plugin = plugin;
        this.url = url;
    }

    /** Sends progress and failure messages to the sender given to each call. */
    public void enableOut() {
        this.out = true;
    }

    /**
     * Reads the update page. True when it names a version newer than the running one; false when
     * it does not, or on any failure (told to the sender when output is on).
     */
    public synchronized boolean needsUpdate(CommandSender sender) {
        try {
            check();
        } catch (IOException | RuntimeException e) {
            say(sender, "Could not check for updates: " + e.getMessage());
            return false;
        }
        if (latestVersion == null) {
            say(sender, "The update page names no version");
            return false;
        }
        if (compare(parse(latestVersion), parse(version)) > 0) {
            say(sender, "New version available: " + latestVersion + " (running " + version + ")");
            return true;
        }
        return false;
    }

    /**
     * Downloads the jar of the newest version into the server's update folder
     * (plugins/update/<plugin name>.jar), checking the page first if no check has succeeded yet.
     * False when there is nothing newer or on any failure (told to the sender when output is on).
     */
    public synchronized boolean update(CommandSender sender) {
        if (latestVersion == null && !needsUpdate(sender)) {
            return false;
        }
        if (latestVersion == null || compare(parse(latestVersion), parse(version)) <= 0) {
            say(sender, "No newer version to install");
            return false;
        }
        if (latestDownload == null) {
            say(sender, "The update page names no download for " + latestVersion);
            return false;
        }
        File folder = new File(plugin.getDataFolder().getParentFile(), "update");
        File target = new File(folder, plugin.getName() + ".jar");
        File part = new File(folder, plugin.getName() + ".jar.part");
        try {
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot create " + folder);
            }
            HttpURLConnection connection = open(latestDownload);
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                connection.disconnect();
            }
            if (part.length() == 0) {
                throw new IOException("empty download from " + latestDownload);
            }
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            part.delete();
            say(sender, "Update failed: " + e.getMessage());
            return false;
        }
        say(sender, "Downloaded " + latestVersion + " to " + target.getPath() + "; it is installed on the next restart");
        return true;
    }

    /** Fetches the page and keeps its newest version and that version's jar. */
    private void check() throws IOException {
        latestVersion = null;
        latestDownload = null;
        URL page = new URL(url);
        String body;
        HttpURLConnection connection = open(page);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }

        List<Integer> downloadStarts = new ArrayList<>();
        List<String> downloads = new ArrayList<>();
        Matcher d = DOWNLOAD_LINE.matcher(body);
        while (d.find()) {
            downloadStarts.add(d.start());
            downloads.add(d.group(1));
        }

        String best = null;
        String bestDownload = null;
        Matcher v = VERSION_LINE.matcher(body);
        while (v.find()) {
            String found = v.group(1);
            if (parse(found) == null) {
                continue;
            }
            if (best == null || compare(parse(found), parse(best)) > 0) {
                best = found;
                bestDownload = downloads.isEmpty() ? null : downloads.get(0);
                for (int i = 0; i < downloadStarts.size(); i++) {
                    if (downloadStarts.get(i) > v.end()) {
                        bestDownload = downloads.get(i);
                        break;
                    }
                }
            }
        }
        latestVersion = best;
        latestDownload = bestDownload == null ? null : new URL(page, bestDownload);
    }

    private HttpURLConnection open(URL target) throws IOException {
        URLConnection connection = target.openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            throw new IOException("not an HTTP URL: " + target);
        }
        HttpURLConnection http = (HttpURLConnection) connection;
        http.setConnectTimeout(CONNECT_TIMEOUT);
        http.setReadTimeout(READ_TIMEOUT);
        http.setRequestProperty("User-Agent", plugin.getName() + " updater");
        int code = http.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            http.disconnect();
            throw new IOException("HTTP " + code + " from " + target);
        }
        return http;
    }

    /** {type rank, major, minor, build}, or null if the text is no version. */
    private static int[] parse(String text) {
        Matcher m = VERSION.matcher(text.trim());
        if (!m.matches()) {
            return null;
        }
        int type = 0;
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(m.group(1).toLowerCase(Locale.ROOT))) {
                type = i;
            }
        }
        try {
            return new int[] {type, Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int compare(int[] a, int[] b) {
        for (int i : new int[] {1, 2, 3, 0}) {
            if (a[i] != b[i]) {
                return a[i] < b[i] ? -1 : 1;
            }
        }
        return 0;
    }

    private void say(CommandSender sender, String message) {
        if (out && sender != null) {
            sender.sendMessage("[Updater] " + message);
        }
    }
}
