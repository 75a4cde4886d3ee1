// Stand-in for the Bukkit API: a loaded plug-in.
package org.bukkit.plugin;

import java.io.InputStream;

public interface Plugin {
    String getName();

    InputStream getResource(String filename);

    void onEnable();

    void onDisable();
}
