/*
 * Serves as the plugin's entry point. On enable it publishes a static instance and brings
 * config.yml up to date with the bundled defaults. It then creates the data and language managers
 * and wires up the efsun command, three listeners and a repeating aura task. Other classes reach
 * the configuration and managers through getInstance, so the instance must be set before any of
 * them runs. reloadLang refreshes configuration and language at runtime.
 */
package me.jalvafen.efsun;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import me.jalvafen.efsun.commands.EfsunCommand;
import me.jalvafen.efsun.listeners.EffectListener;
import me.jalvafen.efsun.listeners.MechanicListener;
import me.jalvafen.efsun.listeners.MenuListener;
import me.jalvafen.efsun.tasks.AuraTask;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class EfsunSistemi extends JavaPlugin {

    private static EfsunSistemi instance;
    private DataManager dataManager;
    private LanguageManager languageManager;

    @Override
    public void onEnable() {
        // This is set first because EfsunUtils builds its NamespacedKeys from this instance when
        // that class loads.
        instance = this;
        saveDefaultConfig();
        
        // Config güncelleme sistemi (Merge Mode)
        getConfig().options().copyDefaults(true);
        updateConfig();

        dataManager = new DataManager(this);
        languageManager = new LanguageManager(this);
        
        EfsunCommand cmd = new EfsunCommand();
        // getCommand returns null for a command that plugin.yml does not declare, so efsun must be
        // declared there.
        getCommand("efsun").setExecutor(cmd);
        getCommand("efsun").setTabCompleter(cmd);

        getServer().getPluginManager().registerEvents(new MenuListener(), this);
        getServer().getPluginManager().registerEvents(new EffectListener(), this);
        getServer().getPluginManager().registerEvents(new MechanicListener(), this);
        
        // The task first runs after 20 ticks and then every 20 ticks, about once per second at the
        // normal tick rate.
        new AuraTask().runTaskTimer(this, 20L, 20L);
        getLogger().info("Efsun by Sample Devs (v1.1) successfully enabled!");
        saveExtraConfigs(); // TR dosyası için
    }

    private void saveExtraConfigs() {
        File configFile = new File(getDataFolder(), "configs/config_tr.yml");
        if (!configFile.exists()) saveResource("configs/config_tr.yml", false);
    }

    /**
     * Merges bundled keys into the disk config only when the disk config-version is lower.
     * Example: disk at 1.0 and bundled at 1.1 means each path missing on disk is copied with its
     * default, existing values are kept, the version becomes 1.1 and the file is saved. When both
     * versions are equal, nothing is added even if keys are missing.
     */
    private void updateConfig() {
        FileConfiguration current = getConfig();
        InputStream defStream = getResource("config.yml");
        if (defStream == null) return;
        
        FileConfiguration def = YamlConfiguration.loadConfiguration(new InputStreamReader(defStream, StandardCharsets.UTF_8));

        double currentVer = current.getDouble("config-version", 1.0);
        double latestVer = def.getDouble("config-version", 1.0);

        if (currentVer < latestVer) {
            getLogger().warning("Old configuration file detected (v" + currentVer + ").");
            boolean changed = false;
            for (String key : def.getKeys(true)) {
                if (!current.contains(key)) {
                    current.set(key, def.get(key));
                    changed = true;
                }
            }
            if (changed || currentVer < latestVer) {
                current.set("config-version", latestVer);
                saveConfig();
                getLogger().info("Configuration file successfully updated to v" + latestVer + "!");
            }
        }
    }

    public void reloadLang() {
        // The order matters: the file is re-read from disk, merged again if its version lags, and
        // the language is loaded last.
        reloadConfig();
        updateConfig();
        languageManager.loadLanguage();
    }

    public static EfsunSistemi getInstance() { return instance; }
    public DataManager getDataManager() { return dataManager; }
    public LanguageManager getLanguageManager() { return languageManager; }
}
