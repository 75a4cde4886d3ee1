package me.jalvafen.efsun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.jalvafen.efsun.EfsunUtils.Rarity;
import me.jalvafen.efsun.items.EfsunItem;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Raw slots: 0 to 53 the menu, 54 to 80 the player's main rows, 81 to 89 the hotbar. */
class MenuTest extends StandInTest {

    /**
     * Fills hotbar slots 0 onward before running efsun, so hotbar[i] sits at raw slot 81 + i once
     * the menu is open; for example, the second item is at 82.
     */
    private StandInPlayer openMenu(String name, ItemStack... hotbar) {
        StandInPlayer player = at(name, 0);
        for (int i = 0; i < hotbar.length; i++) player.getInventory().setItem(i, hotbar[i]);
        run(player, "efsun");
        return player;
    }

    private Inventory menu(StandInPlayer player) {
        return player.getOpenInventory().getTopInventory();
    }

    @Test
    void aCursorEquippedRingIsSavedOnCloseAndGivesSpeedUntilTakenOff() {
        ItemStack ring = efsun(EfsunItem.SPEED_RING, Rarity.EPIC);
        at("bob", 5);
        StandInPlayer alice = at("alice", 0);
        run(alice, "efsun ally add bob");
        alice = openMenu("alice", ring);
        // A left-click on raw slot 81 lifts the ring from hotbar slot 0 onto the cursor, and the
        // next click drops it into menu slot 11.
        alice.click(81, ClickType.LEFT, -1);
        alice.click(11, ClickType.LEFT, -1);
        assertEquals("Speed Ring equipped.", last(alice));
        alice.closeInventory();

        // The player file read back holds the ring under items.slot11, keyed by the menu slot it
        // was dropped in.
        FileConfiguration data = plugin.getDataManager().getPlayerData(alice.getUniqueId());
        assertEquals(ring, data.getItemStack("items.slot11"));
        assertEquals(1, data.getStringList("allies").size());
        PotionEffect speed = alice.getPotionEffect(PotionEffectType.SPEED);
        // An EPIC speed ring gives amplifier 1 (Speed II) for Integer.MAX_VALUE ticks, so the
        // effect lasts until the ring is taken off.
        assertEquals(1, speed.getAmplifier());
        assertEquals(Integer.MAX_VALUE, speed.getDuration());

        run(alice, "efsun");
        assertEquals(ring, menu(alice).getItem(11));
        // Shift-left on an equipped slot unequips it; after the close the speed effect is gone and
        // the ring is back in hotbar slot 0.
        alice.click(11, ClickType.SHIFT_LEFT, -1);
        assertEquals("Speed Ring unequipped.", last(alice));
        alice.closeInventory();
        assertNull(alice.getPotionEffect(PotionEffectType.SPEED));
        assertEquals(ring, alice.getInventory().getItem(0));
    }

    @Test
    void shiftClickAndNumberKeyEquipBraceletAndMinerSpirit() {
        StandInPlayer alice = openMenu("alice", efsun(EfsunItem.LEAP_BRACELET, Rarity.RARE), efsun(EfsunItem.MINER_SPIRIT, Rarity.LEGENDARY));
        alice.click(81, ClickType.SHIFT_LEFT, -1);
        assertEquals("Leap Bracelet equipped.", last(alice));
        // NUMBER_KEY with button 1 on menu slot 13 moves the item in hotbar slot 1, the Miner
        // Spirit, into that slot.
        alice.click(13, ClickType.NUMBER_KEY, 1);
        assertEquals("Miner Spirit equipped.", last(alice));
        assertEquals(Material.EMERALD, menu(alice).getItem(11).getType());
        alice.closeInventory();
        // Rarity sets the amplifier: RARE gives 1 and LEGENDARY gives 2, as EPIC gave 1 for speed.
        assertEquals(1, alice.getPotionEffect(PotionEffectType.JUMP).getAmplifier());
        assertEquals(2, alice.getPotionEffect(PotionEffectType.FAST_DIGGING).getAmplifier());
    }

    @Test
    void stacksAndASecondEfsunOfATypeAreRefusedEachWay() {
        ItemStack stack = efsun(EfsunItem.POWER_RING, Rarity.COMMON);
        stack.setAmount(2);
        StandInPlayer alice = openMenu("alice", stack, efsun(EfsunItem.SPEED_RING, Rarity.COMMON), efsun(EfsunItem.SPEED_RING, Rarity.RARE));
        // The two-item stack is refused both by shift-click and by number key into slot 13.
        alice.click(81, ClickType.SHIFT_LEFT, -1);
        assertTrue(last(alice).contains("tek tek"));
        alice.click(13, ClickType.NUMBER_KEY, 0);
        assertTrue(last(alice).contains("tek tek"));
        alice.click(82, ClickType.LEFT, -1);
        alice.click(11, ClickType.LEFT, -1);
        assertEquals("Speed Ring equipped.", last(alice));

        // A RARE speed ring beside the equipped COMMON one is refused by shift-click, number key 2
        // and cursor drop alike, so slots 13 and 15 stay empty.
        alice.click(83, ClickType.SHIFT_LEFT, -1);
        assertTrue(last(alice).contains("Aynı türden"));
        alice.click(13, ClickType.NUMBER_KEY, 2);
        assertTrue(last(alice).contains("Aynı türden"));
        alice.click(83, ClickType.LEFT, -1);
        alice.click(13, ClickType.LEFT, -1);
        assertTrue(last(alice).contains("Aynı türden"));
        for (int slot : List.of(13, 15)) assertNull(menu(alice).getItem(slot));
        assertEquals(stack, alice.getInventory().getItem(0));
    }

    @Test
    void fillerAndBarrierAreLockedAndTheBarrierCloses() {
        StandInPlayer alice = openMenu("alice");
        alice.click(0, ClickType.LEFT, -1);
        assertNull(alice.getItemOnCursor());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, menu(alice).getItem(0).getType());
        // Slot 49 closes the menu, and the close writes the player file even with nothing
        // equipped.
        alice.click(49, ClickType.LEFT, -1);
        assertNull(alice.getOpenInventory());
        assertTrue(dataFile("players/" + alice.getUniqueId() + ".yml").isFile());
    }

    @Test
    void theInfoMenuIsReadOnly() {
        ItemStack ring = efsun(EfsunItem.POWER_RING, Rarity.COMMON);
        StandInPlayer alice = at("alice", 0);
        alice.getInventory().setItem(0, ring);
        // The info menu is read-only: a menu click and a shift-click from hotbar slot 0 move
        // nothing, and slot 49 closes it.
        run(alice, "efsun info");
        alice.click(10, ClickType.LEFT, -1);
        alice.click(81, ClickType.SHIFT_LEFT, -1);
        assertNull(alice.getItemOnCursor());
        assertEquals(ring, alice.getInventory().getItem(0));
        assertEquals(Material.GOLD_NUGGET, menu(alice).getItem(10).getType());
        alice.click(49, ClickType.LEFT, -1);
        assertNull(alice.getOpenInventory());
    }
}
