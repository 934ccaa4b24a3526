// Stand-in for the Bukkit API type org.bukkit.plugin.PluginDescriptionFile (Bukkit 1.11): plugin.yml, read with SnakeYAML.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {

    private String name;
    private String main;
    private String version;
    private Map<String, Map<String, Object>> commands = new LinkedHashMap<String, Map<String, Object>>();
    private PermissionDefault defaultPerm = PermissionDefault.OP;
    private Object lazyPermissions;
    private List<Permission> permissions;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        loadMap(asMap(load(stream)));
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName.replace(' ', '_');
        this.version = pluginVersion;
        this.main = mainClass;
    }

    private static Object load(InputStream in) throws InvalidDescriptionException {
        try {
            Yaml yaml = new Yaml(new SafeConstructor());
            return yaml.load(in);
        } catch (RuntimeException ex) {
            throw new InvalidDescriptionException(ex, "plugin.yml is not valid YAML");
        }
    }

    private static Map<?, ?> asMap(Object object) throws InvalidDescriptionException {
        if (object instanceof Map) {
            return (Map<?, ?>) object;
        }
        throw new InvalidDescriptionException(object + " is not properly structured.");
    }

    private void loadMap(Map<?, ?> map) throws InvalidDescriptionException {
        Object n = map.get("name");
        if (n == null) {
            throw new InvalidDescriptionException("name is not defined");
        }
        name = n.toString();
        if (!name.matches("^[A-Za-z0-9 _.-]+$")) {
            throw new InvalidDescriptionException("name '" + name + "' contains invalid characters.");
        }
        name = name.replace(' ', '_');
        Object v = map.get("version");
        if (v == null) {
            throw new InvalidDescriptionException("version is not defined");
        }
        version = v.toString();
        Object m = map.get("main");
        if (m == null) {
            throw new InvalidDescriptionException("main is not defined");
        }
        main = m.toString();
        if (main.startsWith("org.bukkit.")) {
            throw new InvalidDescriptionException("main may not be within the org.bukkit namespace");
        }
        Object cmds = map.get("commands");
        if (cmds instanceof Map) {
            for (Map.Entry<?, ?> command : ((Map<?, ?>) cmds).entrySet()) {
                Map<String, Object> commandMap = new LinkedHashMap<String, Object>();
                // A command whose value is neither null nor a map gets an empty map here; Bukkit
                // rejects it with "commands are of wrong type".
                if (command.getValue() instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) command.getValue()).entrySet()) {
                        commandMap.put(e.getKey().toString(), e.getValue());
                    }
                }
                commands.put(command.getKey().toString(), commandMap);
            }
        } else if (cmds != null) {
            throw new InvalidDescriptionException("commands are of wrong type");
        }
        if (map.get("default-permission") != null) {
            defaultPerm = PermissionDefault.getByName(map.get("default-permission").toString());
            if (defaultPerm == null) {
                throw new InvalidDescriptionException("default-permission is not a permission default");
            }
        }
        lazyPermissions = map.get("permissions");
        if (lazyPermissions != null && !(lazyPermissions instanceof Map)) {
            throw new InvalidDescriptionException("permissions are of the wrong type");
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    /** Command name to its plugin.yml keys (description, usage, aliases, permission, permission-message). */
    public Map<String, Map<String, Object>> getCommands() {
        // This returns the live, modifiable map, where Bukkit's getCommands gives an immutable
        // one.
        return commands;
    }

    /** The permissions of plugin.yml, children definitions included. */
    public List<Permission> getPermissions() {
        if (permissions == null) {
            List<Permission> result = new ArrayList<Permission>();
            if (lazyPermissions instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) lazyPermissions).entrySet()) {
                    // An invalid node throws out of getPermissions here and nothing is cached.
                    // Bukkit logs the bad node and keeps loading the others.
                    loadPermission(e.getKey().toString(), e.getValue(), result);
                }
            }
            permissions = Collections.unmodifiableList(result);
        }
        return permissions;
    }

    private Permission loadPermission(String permName, Object data, List<Permission> output) {
        PermissionDefault def = defaultPerm;
        Map<String, Boolean> children = new LinkedHashMap<String, Boolean>();
        if (data instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) data;
            if (map.get("default") != null) {
                PermissionDefault value = PermissionDefault.getByName(map.get("default").toString());
                if (value == null) {
                    throw new IllegalArgumentException("'default' key contained unknown value");
                }
                def = value;
            }
            // A children value that is neither a map nor a list is ignored here; Bukkit throws
            // that the key is of the wrong type.
            Object ch = map.get("children");
            if (ch instanceof Map) {
                for (Map.Entry<?, ?> c : ((Map<?, ?>) ch).entrySet()) {
                    String childName = c.getKey().toString();
                    if (c.getValue() instanceof Boolean) {
                        children.put(childName, (Boolean) c.getValue());
                    } else if (c.getValue() instanceof Map) {
                        // The nested child starts from the plugin's default-permission. In Bukkit
                        // it starts from this parent's resolved default.
                        loadPermission(childName, c.getValue(), output);
                        children.put(childName, true);
                    } else {
                        throw new IllegalArgumentException("Child '" + childName + "' contains invalid value");
                    }
                }
            } else if (ch instanceof List) {
                for (Object c : (List<?>) ch) {
                    children.put(c.toString(), true);
                }
            }
        }
        Permission perm = new Permission(permName.toLowerCase(Locale.ENGLISH), null, def, children);
        output.add(perm);
        return perm;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
