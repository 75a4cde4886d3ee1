// Stand-in for the Bukkit API: a value a plug-in attached.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Plugin getOwningPlugin();
}
