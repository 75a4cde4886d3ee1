package me.jalvafen.efsun;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds the messages of the configured language: "tr" reads the data folder's
 * configs/config_tr.yml (the bundled copy while that file is absent), anything else config.yml.
 */
public class LanguageManager {

    private final EfsunSistemi plugin;
    private FileConfiguration messages;

    public LanguageManager(EfsunSistemi plugin) {
        this.plugin = plugin;
        loadLanguage();
    }

    /**
     * Replaces the messages object outright rather than merging, so a key deleted from the file
     * reads as missing after the next load.
     */
    public void loadLanguage() {
        if (plugin.getConfig().getString("language", "en").equalsIgnoreCase("tr")) {
            File file = new File(plugin.getDataFolder(), "configs/config_tr.yml");
            // The data folder's copy wins whenever it exists. The bundled resource is read as
            // UTF-8 so its non-ASCII letters come through intact.
            messages = file.exists() ? YamlConfiguration.loadConfiguration(file)
                    : YamlConfiguration.loadConfiguration(new InputStreamReader(plugin.getResource("configs/config_tr.yml"), StandardCharsets.UTF_8));
        } else {
            // Any other value, including a missing "language" (which defaults to "en"), reads
            // messages from the main config itself.
            messages = plugin.getConfig();
        }
    }

    /** The message under "messages.<path>" with & colour codes translated, or the path when missing. */
    public String getMessage(String path) {
        String message = messages.getString("messages." + path);
        // A missing key returns the bare path with no colour translation, which is what the tests
        // assert to detect a missing message.
        return message == null ? path : ChatColor.translateAlternateColorCodes('&', message);
    }
}
