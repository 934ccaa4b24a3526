// Stand-in for the Bukkit API type org.bukkit.configuration.serialization.ConfigurationSerialization (Bukkit 1.11).
package org.bukkit.configuration.serialization;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;

public class ConfigurationSerialization {

    /** The key of a serialized map that names the class (its alias). */
    public static final String SERIALIZED_TYPE_KEY = "==";

    private static final Map<String, Class<? extends ConfigurationSerializable>> aliases =
            new HashMap<String, Class<? extends ConfigurationSerializable>>();

    static {
        // Only Location is registered here; Bukkit's own table also holds its other serializable
        // types, such as ItemStack, Vector and Color, so a map naming one of those gives
        // IllegalArgumentException here.
        registerClass(Location.class);
    }

    private final Class<? extends ConfigurationSerializable> clazz;

    protected ConfigurationSerialization(Class<? extends ConfigurationSerializable> clazz) {
        this.clazz = clazz;
    }

    protected Method getMethod(String name, boolean isStatic) {
        try {
            Method method = clazz.getDeclaredMethod(name, Map.class);
            if (!ConfigurationSerializable.class.isAssignableFrom(method.getReturnType())) {
                return null;
            }
            if (Modifier.isStatic(method.getModifiers()) != isStatic) {
                return null;
            }
            return method;
        } catch (NoSuchMethodException ex) {
            return null;
        } catch (SecurityException ex) {
            return null;
        }
    }

    protected Constructor<? extends ConfigurationSerializable> getConstructor() {
        try {
            return clazz.getConstructor(Map.class);
        } catch (NoSuchMethodException ex) {
            return null;
        } catch (SecurityException ex) {
            return null;
        }
    }

    protected ConfigurationSerializable deserializeViaMethod(Method method, Map<String, ?> args) {
        try {
            method.setAccessible(true);
            ConfigurationSerializable result = (ConfigurationSerializable) method.invoke(null, args);
            if (result == null) {
                Logger.getLogger(ConfigurationSerialization.class.getName()).log(Level.SEVERE,
                        "Could not call method '" + method + "' of " + clazz + " for deserialization: method returned null");
            } else {
                return result;
            }
        } catch (Throwable ex) {
            Logger.getLogger(ConfigurationSerialization.class.getName()).log(Level.SEVERE,
                    "Could not call method '" + method + "' of " + clazz + " for deserialization",
                    ex instanceof java.lang.reflect.InvocationTargetException ? ex.getCause() : ex);
        }
        return null;
    }

    protected ConfigurationSerializable deserializeViaCtor(Constructor<? extends ConfigurationSerializable> ctor, Map<String, ?> args) {
        try {
            return ctor.newInstance(args);
        } catch (Throwable ex) {
            Logger.getLogger(ConfigurationSerialization.class.getName()).log(Level.SEVERE,
                    "Could not call constructor '" + ctor + "' of " + clazz + " for deserialization",
                    ex instanceof java.lang.reflect.InvocationTargetException ? ex.getCause() : ex);
        }
        return null;
    }

    public ConfigurationSerializable deserialize(Map<String, ?> args) {
        if (args == null) {
            throw new IllegalArgumentException("Args must not be null");
        }
        ConfigurationSerializable result = null;
        Method method = getMethod("deserialize", true);
        if (method != null) {
            result = deserializeViaMethod(method, args);
        }
        if (result == null) {
            method = getMethod("valueOf", true);
            if (method != null) {
                result = deserializeViaMethod(method, args);
            }
        }
        if (result == null) {
            Constructor<? extends ConfigurationSerializable> constructor = getConstructor();
            if (constructor != null) {
                result = deserializeViaCtor(constructor, args);
            }
        }
        return result;
    }

    /**
     * Rebuilds the object whose alias (or class name) is under "=="; null (logged) when that fails.
     * @throws IllegalArgumentException when "==" is missing or names no registered class
     */
    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Class<? extends ConfigurationSerializable> clazz = null;
        if (args.containsKey(SERIALIZED_TYPE_KEY)) {
            try {
                String alias = (String) args.get(SERIALIZED_TYPE_KEY);
                if (alias == null) {
                    throw new IllegalArgumentException("Cannot have null alias");
                }
                clazz = getClassByAlias(alias);
                if (clazz == null) {
                    throw new IllegalArgumentException("Specified class does not exist ('" + alias + "')");
                }
            } catch (ClassCastException ex) {
                // A non-string alias is wrapped as IllegalArgumentException here, so
                // YamlConstructor reports it as a YAMLException; Bukkit rethrows the
                // ClassCastException itself.
                throw new IllegalArgumentException(ex);
            }
        } else {
            throw new IllegalArgumentException("Args doesn't contain type key ('" + SERIALIZED_TYPE_KEY + "')");
        }
        return new ConfigurationSerialization(clazz).deserialize(args);
    }

    /** Registers the class under its alias (@SerializableAs, else its name) and under its class name. */
    public static void registerClass(Class<? extends ConfigurationSerializable> clazz) {
        // Registers under both names whatever annotations the class carries; Bukkit skips classes
        // annotated @DelegateDeserialization.
        registerClass(clazz, getAlias(clazz));
        registerClass(clazz, clazz.getName());
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz, String alias) {
        synchronized (aliases) {
            aliases.put(alias, clazz);
        }
    }

    public static Class<? extends ConfigurationSerializable> getClassByAlias(String alias) {
        synchronized (aliases) {
            return aliases.get(alias);
        }
    }

    /** The @SerializableAs value of the class, else its name. */
    public static String getAlias(Class<? extends ConfigurationSerializable> clazz) {
        // @DelegateDeserialization is not followed here; Bukkit returns the alias of the delegate
        // class when that annotation is set.
        SerializableAs alias = clazz.getAnnotation(SerializableAs.class);
        if (alias != null && alias.value() != null) {
            return alias.value();
        }
        return clazz.getName();
    }
}
