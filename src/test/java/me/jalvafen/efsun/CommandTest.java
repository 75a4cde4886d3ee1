/*
 * Drives the efsun command through run with player and console senders. It checks the menus the
 * command opens, the items and messages it produces, the player data it writes and its tab
 * completion. Each test pairs one subcommand's normal result with its error and permission cases.
 * Two tests restart with an edited config on disk to reach reload and language behaviour that the
 * in-memory config cannot show.
 */
package me.jalvafen.efsun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.jalvafen.efsun.items.EfsunItem;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class CommandTest extends StandInTest {

    @Test
    void efsunOpensTheEquipmentMenuForPlayersOnly() {
        StandInPlayer alice = at("alice", 0);
        run(alice, "efsun");
        // The title keeps its colour code. Of the checked slots, 0 is a grey pane, 11, 13 and 15
        // stay empty, and 49 holds a barrier.
        assertEquals("\u00A78Efsun Menu", alice.getOpenInventory().getTitle());
        Inventory menu = alice.getOpenInventory().getTopInventory();
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, menu.getItem(0).getType());
        for (int slot : List.of(11, 13, 15)) assertNull(menu.getItem(slot));
        assertEquals(Material.BARRIER, menu.getItem(49).getType());

        // The console gets the only-player message, and a player lacking efsun.use gets no
        // inventory, only the permission message.
        run(server.console, "efsun");
        assertEquals("Only players can use this command.", last(server.consoleMessages));
        StandInPlayer bob = at("bob", 0);
        bob.setPermission("efsun.use", false);
        run(bob, "efsun");
        assertNull(bob.getOpenInventory());
        assertEquals("You do not have permission to do that.", last(bob));
    }

    @Test
    void giveHandsOutANamedTaggedEfsun() {
        StandInPlayer admin = at("admin", 0);
        admin.setOp(true);
        // Type and rarity are matched regardless of case. The item is a gold nugget whose name
        // colour follows rarity, and its data container holds the upper-case enum names under
        // TYPE_KEY and RARITY_KEY.
        run(admin, "efsun give SpeedRing epic");
        ItemMeta meta = admin.getInventory().getItem(0).getItemMeta();
        assertEquals(Material.GOLD_NUGGET, admin.getInventory().getItem(0).getType());
        assertEquals("\u00A75Speed Ring", meta.getDisplayName());
        assertEquals(List.of("Category: Ring", "Rarity: Epic", "", "Speed: Level 2", "", "Enchanted Efsun Item"), stripped(meta.getLore()));
        assertEquals("SPEED_RING", meta.getPersistentDataContainer().get(EfsunUtils.TYPE_KEY, PersistentDataType.STRING));
        assertEquals("EPIC", meta.getPersistentDataContainer().get(EfsunUtils.RARITY_KEY, PersistentDataType.STRING));
        assertEquals("[Efsun] You received Speed Ring (Epic).", last(admin));

        // With the rarity left out, the name gets a grey colour code instead of the epic one.
        // Active items carry their use hint as the fifth lore line, where the speed ring has a
        // blank.
        run(admin, "efsun give windwings");
        assertEquals("Use: Sneak (Shift) in the air", stripped(admin.getInventory().getItem(1).getItemMeta().getLore()).get(4));
        assertEquals("\u00A77Wind Wings", admin.getInventory().getItem(1).getItemMeta().getDisplayName());
        run(admin, "efsun give blackholecrystal legendary");
        assertEquals("Use: Swap Hand (F)", stripped(admin.getInventory().getItem(2).getItemMeta().getLore()).get(4));
    }

    @Test
    void giveMistakesGiveNothing() {
        StandInPlayer admin = at("admin", 0);
        admin.setOp(true);
        // Each mistake answers with its own message and slot 0 stays empty, so nothing is given; a
        // non-operator is refused as well.
        run(admin, "efsun give");
        assertEquals("Usage: /efsun give <type> [rarity]", last(admin));
        run(admin, "efsun give goldring");
        assertEquals("Error: Invalid efsun type.", last(admin));
        run(admin, "efsun give powerring legendry");
        assertEquals("Error: Invalid rarity.", last(admin));
        assertNull(admin.getInventory().getItem(0));
        StandInPlayer bob = at("bob", 0);
        run(bob, "efsun give powerring");
        assertEquals("You do not have permission to do that.", last(bob));
        assertNull(bob.getInventory().getItem(0));
    }

    @Test
    void reloadReadsConfigAndMessagesAgain() throws Exception {
        // The disk config says "Read again." while memory is changed to "Stale", so the reloaded
        // message shows that reload reads the file and drops the in-memory value.
        restartWithConfig("messages.reload", "Read again.");
        plugin.getConfig().set("messages.reload", "Stale");
        run(server.console, "efsun reload");
        assertEquals("[Efsun] Read again.", last(server.consoleMessages));
        StandInPlayer bob = at("bob", 0);
        run(bob, "efsun reload");
        assertEquals("You do not have permission to do that.", last(bob));
    }

    @Test
    void turkishMessagesWithLanguageTr() throws Exception {
        // With language set to tr, the give message comes from the Turkish messages.
        restartWithConfig("language", "tr");
        StandInPlayer admin = at("admin", 0);
        admin.setOp(true);
        run(admin, "efsun give powerring");
        assertEquals("[Efsun] G\u00FC\u00E7 Y\u00FCz\u00FC\u011F\u00FC (Yayg\u0131n) e\u015Fyas\u0131n\u0131 ald\u0131n.", last(admin));

        // The data folder's copy is read, where a missing message shows its path; without that
        // copy the bundled one is read.
        YamlConfiguration turkish = YamlConfiguration.loadConfiguration(dataFile("configs/config_tr.yml"));
        turkish.set("messages.only-player", null);
        turkish.save(dataFile("configs/config_tr.yml"));
        run(server.console, "efsun reload");
        run(server.console, "efsun");
        // The missing key comes back as its bare path, without the messages. prefix used for the
        // lookup.
        assertEquals("only-player", last(server.consoleMessages));
        assertTrue(dataFile("configs/config_tr.yml").delete());
        run(server.console, "efsun reload");
        run(server.console, "efsun");
        assertEquals("Bu komutu sadece oyuncular kullanabilir.", last(server.consoleMessages));
    }

    @Test
    void alliesAreKeptInThePlayerFileAcrossRestarts() {
        StandInPlayer alice = at("alice", 0);
        StandInPlayer bob = at("bob", 0);
        run(alice, "efsun ally add bob");
        assertEquals("[Efsun] bob is now your ally.", last(alice));
        // The ally is stored as a UUID string under allies in alice's data, not by name.
        assertEquals(List.of(bob.getUniqueId().toString()), plugin.getDataManager().getPlayerData(alice.getUniqueId()).getStringList("allies"));

        // After the restart, the list still resolves bob's name from the stored UUID, so the data
        // survived in the player file.
        stop();
        start();
        alice = at("alice", 0);
        run(alice, "efsun ally list");
        assertEquals("Allies: bob", last(alice));
        at("bob", 0);
        run(alice, "efsun ally remove bob");
        assertEquals("[Efsun] bob is no longer your ally.", last(alice));
        run(alice, "efsun ally list");
        assertEquals("Allies: None", last(alice));
    }

    @Test
    void allyMistakes() {
        StandInPlayer alice = at("alice", 0);
        at("bob", 0);
        // Each mistake gets its own message, and the repeated add still leaves a single stored
        // entry.
        run(alice, "efsun ally");
        assertEquals("/efsun ally <add/remove/list> [name]", last(alice));
        run(alice, "efsun ally add carol");
        assertEquals("That player is not online.", last(alice));
        run(alice, "efsun ally add alice");
        assertEquals("You cannot add yourself.", last(alice));
        run(alice, "efsun ally remove bob");
        assertEquals("Not in ally list.", last(alice));
        run(alice, "efsun ally add bob");
        run(alice, "efsun ally add bob");
        assertEquals("Already an ally.", last(alice));
        assertEquals(1, plugin.getDataManager().getPlayerData(alice.getUniqueId()).getStringList("allies").size());
    }

    @Test
    void infoShowsAllTwentyTypesWithTheirValues() {
        // The period is set in memory before the menu opens and shows up in the area regen lore at
        // slot 22, so the info menu reads config when it is built.
        plugin.getConfig().set("efsuns.AREA_REGEN.period-seconds", 7);
        StandInPlayer bob = at("bob", 0);
        run(bob, "efsun info");
        assertEquals("\u00A78Efsun Info Menu", bob.getOpenInventory().getTitle());
        Inventory menu = bob.getOpenInventory().getTopInventory();
        int shown = 0;
        for (int slot = 0; slot < 54; slot++) {
            ItemStack item = menu.getItem(slot);
            // Entries are counted by their gold name colour, and the count must equal the number
            // of EfsunItem constants.
            if (item != null && item.getItemMeta().getDisplayName().startsWith(ChatColor.GOLD.toString())) shown++;
        }
        assertEquals(EfsunItem.values().length, shown);
        // Slot 10 is the power ring; its damage line lists one value per rarity, +1 to +4,
        // followed by the 2% drop chance.
        assertEquals(List.of("Adds flat damage to every hit.", "Damage: +1 / +2 / +3 / +4", "Drop chance: 2%"), stripped(menu.getItem(10).getItemMeta().getLore()));
        assertEquals("every 7 seconds.", stripped(menu.getItem(22).getItemMeta().getLore()).get(1));
    }

    @Test
    void tabCompletesEachArgument() {
        StandInPlayer alice = at("alice", 0);
        at("bob", 0);
        PluginCommand command = plugin.getCommand("efsun");
        // Completions are filtered by prefix regardless of case: G matches give and B matches bob.
        // The second argument of give offers type names in lower case, and the third offers rarity
        // names.
        assertEquals(List.of("give"), command.tabComplete(alice, "efsun", new String[] { "G" }));
        assertEquals(List.of("speedring", "shieldearring", "slownessaura", "skystrike"), command.tabComplete(alice, "efsun", new String[] { "give", "s" }));
        assertEquals(List.of("add"), command.tabComplete(alice, "efsun", new String[] { "ally", "a" }));
        assertEquals(List.of("legendary"), command.tabComplete(alice, "efsun", new String[] { "give", "powerring", "l" }));
        assertEquals(List.of("bob"), command.tabComplete(alice, "efsun", new String[] { "ally", "add", "B" }));
    }

    /**
     * Colour codes are removed from each line so that lore compares as plain text.
     */
    private static List<String> stripped(List<String> lines) {
        return lines.stream().map(ChatColor::stripColor).toList();
    }
}
