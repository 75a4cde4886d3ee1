// Stand-in for the Bukkit API: an object that can be written into a configuration as a map.
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
