// Stand-in for the Bukkit API: something plug-ins can attach values to.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface Metadatable {
    void setMetadata(String key, MetadataValue value);

    boolean hasMetadata(String key);

    void removeMetadata(String key, Plugin owningPlugin);
}
