/*
 * Holds one YAML file under a plugin's data folder along with its loaded FileConfiguration. The
 * constructor loads the file at once, getConfig() exposes the in-memory copy, and save or
 * reloadConfig move data between that copy and the disk.
 */
package fr.belronor.crazyapi.configs;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class Config {

    private Plugin plugin = null;

    private String name = null;
    private final File file;
    private FileConfiguration config = null;

    private boolean loadDefaultFileFromJar = false;

    public Config(final Plugin pl, final String name) throws IOException {
        this(pl, name, false);
    }

    public Config(final Plugin pl, final String name, final boolean loadDefaultFileFromJar) throws IOException {
        plugin = pl;
        this.name = name;
        this.loadDefaultFileFromJar = loadDefaultFileFromJar;

        final String fullName = name + ".yml";
        // A name containing slashes, such as "data/players", resolves to a nested path under the
        // data folder.
        file = new File(plugin.getDataFolder(), fullName);

        // Parent folders are created here so that a later save can write the file.
        new File(file.getParent()).mkdirs();

        config = YamlConfiguration.loadConfiguration(file);
        config.options().copyDefaults(loadDefaultFileFromJar);
    }

    public void reloadConfig(){
        // Replaces the held object, so references taken earlier from getConfig() stop tracking
        // this file and unsaved edits are dropped.
        config = YamlConfiguration.loadConfiguration(file);
    }

    public void save(){
        try{
            this.saveWithThrow();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveWithThrow() throws IOException {
        config.save(file);
    }

    // GETTERS
    public FileConfiguration getConfig(){ return config; }
    public File getFile(){ return file; }
    public String getName(){ return name; }
    public boolean isLoadDefaultFileFromJar(){ return loadDefaultFileFromJar; }
}
