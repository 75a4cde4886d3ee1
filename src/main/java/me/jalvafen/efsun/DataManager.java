/*
 * Stores per-player data as one YAML file per player UUID in a players subfolder of the plugin's
 * data folder. Each write first loads the existing file, changes only its own keys and then saves
 * the file back. Item slots and the allies list can therefore be updated separately without
 * overwriting each other. Reads return an empty configuration when the player has no file yet.
 */
package me.jalvafen.efsun;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class DataManager {

    private final EfsunSistemi plugin;
    private final File dataFolder;

    public DataManager(EfsunSistemi plugin) {
        this.plugin = plugin;
        this.dataFolder = new File(plugin.getDataFolder(), "players");
        if (!dataFolder.exists()) dataFolder.mkdirs();
    }

    public void savePlayerData(Player player, ItemStack[] activeItems, List<UUID> allies) {
        File file = new File(dataFolder, player.getUniqueId() + ".yml");
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);

        List<Integer> slots = EfsunUtils.getSlots();
        // Items are keyed by menu slot number, not by array index. With slot-amount 3,
        // activeItems[0], [1] and [2] go to items.slot11, items.slot13 and items.slot15. Extra
        // array entries are ignored, and slots past the array's length keep whatever the file
        // already held.
        for (int i = 0; i < slots.size(); i++) {
            if (i < activeItems.length) {
                config.set("items.slot" + slots.get(i), activeItems[i]);
            }
        }

        List<String> allyStrings = new ArrayList<>();
        for (UUID uuid : allies) {
            allyStrings.add(uuid.toString());
        }
        config.set("allies", allyStrings);

        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void updateAllies(Player player, List<String> allies) {
        File file = new File(dataFolder, player.getUniqueId() + ".yml");
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        // Replaces only the allies list, which savePlayerData writes as UUID strings, and leaves
        // stored items as they are.
        config.set("allies", allies);
        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public FileConfiguration getPlayerData(UUID uuid) {
        File file = new File(dataFolder, uuid + ".yml");
        if (!file.exists()) return new YamlConfiguration();
        return YamlConfiguration.loadConfiguration(file);
    }
}
