// Stand-in for the Bukkit API: a loaded plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    String getName();

    File getDataFolder();

    InputStream getResource(String filename);

    Server getServer();

    Logger getLogger();

    void onEnable();

    void onDisable();
}
