/*
 * Checks what starting the plugin leaves behind: files in the data folder, a working command and
 * listeners, and the config upgrade driven by config-version. restartWithConfig takes key and
 * value pairs and starts again with them in config.yml, where a null value leaves the key out.
 */
package me.jalvafen.efsun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.jalvafen.efsun.EfsunUtils.Rarity;
import me.jalvafen.efsun.items.EfsunItem;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class EnableTest extends StandInTest {

    @Test
    void enableWritesTheDataFolderAndRegistersCommandAndListeners() {
        assertTrue(dataFile("config.yml").isFile());
        assertTrue(dataFile("configs/config_tr.yml").isFile());
        assertTrue(dataFile("players").isDirectory());

        StandInPlayer alice = at("alice", 0);
        run(alice, "efsun");
        assertNotNull(alice.getOpenInventory());
        alice.closeInventory();
        // The player's data file exists once the menu has been opened and closed.
        assertTrue(dataFile("players/" + alice.getUniqueId() + ".yml").isFile());
        wear(alice, efsun(EfsunItem.POWER_RING, Rarity.COMMON));
        EntityDamageByEntityEvent hit = call(new EntityDamageByEntityEvent(alice, mob(EntityType.ZOMBIE, 1), DamageCause.ENTITY_ATTACK, 5));
        // A common power ring adds 1, showing the damage listener is registered, and swapping
        // hands is cancelled for a wearer.
        assertEquals(6, hit.getDamage());
        assertTrue(call(new PlayerSwapHandItemsEvent(alice)).isCancelled());
    }

    @Test
    void anOlderConfigGetsTheMissingKeysAndTheNewVersion() throws Exception {
        restartWithConfig("config-version", 1.0, "prefix", null, "menu.title", "&8Mine");
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        // Version 1.0 is raised to 1.1, the removed prefix gets its default back, and the custom
        // menu title is kept.
        assertEquals(1.1, saved.getDouble("config-version"));
        assertEquals("&6[&eEfsun&6]&f ", saved.getString("prefix"));
        assertEquals("&8Mine", saved.getString("menu.title"));
    }

    @Test
    void aCurrentConfigIsLeftAsItIs() throws Exception {
        // At the current version a missing key is not restored.
        restartWithConfig("prefix", null);
        assertFalse(YamlConfiguration.loadConfiguration(dataFile("config.yml")).contains("prefix"));
    }
}
