// Stand-in for the Bukkit API type org.bukkit.configuration.serialization.ConfigurationSerializable (Bukkit 1.11).
package org.bukkit.configuration.serialization;

import java.util.Map;

/**
 * An object a configuration can save. Implementing classes are registered with
 * ConfigurationSerialization and rebuilt by a static deserialize(Map), a static valueOf(Map) or a
 * constructor taking the Map.
 */
public interface ConfigurationSerializable {

    Map<String, Object> serialize();
}
