// Stand-in for the Bukkit API: loads a plug-in from its jar (or class folder) by its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public final class JavaPluginLoader {
    private final Server server;

    public JavaPluginLoader(Server instance) {
        server = instance;
    }

    /** Creates the main class named in plugin.yml; its data folder is plugins/<name>/. */
    public Plugin loadPlugin(File file) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
            URL yml = loader.findResource("plugin.yml");
            if (yml == null) throw new IllegalArgumentException(file + " does not contain plugin.yml");
            YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8));
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
            String name = description.getString("name");
            // The data folder hangs off the world container here; Bukkit puts it beside the
            // plug-in's jar.
            plugin.init(server, name, new File(server.getWorldContainer(), "plugins/" + name), loader);
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot load " + file, e);
        }
    }

    public void enablePlugin(Plugin plugin) {
        // Only calls onEnable; Bukkit also marks it enabled and fires PluginEnableEvent.
        plugin.onEnable();
    }

    public void disablePlugin(Plugin plugin) {
        plugin.onDisable();
    }
}
