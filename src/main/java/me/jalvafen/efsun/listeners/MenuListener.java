/*
 * Keeps the efsun menu in order and saves it when it closes. The menu is recognised by its
 * configured title after '&' codes are translated. Clicks in the configured slots may place or
 * remove single efsun items, and no two items with the same type tag may be placed. Other slots of
 * the 54-slot top area are locked, and slot 49 closes the menu. Each accepted placement or removal
 * is shown in the action bar with a sound through sendAction. On close, the items in the
 * configured slots and the allies already stored are passed to the data manager, and then the
 * player's stats are refreshed.
 */
package me.jalvafen.efsun.listeners;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.jalvafen.efsun.EfsunSistemi;
import me.jalvafen.efsun.EfsunUtils;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class MenuListener implements Listener {

    /**
     * Returns true when another configured slot already holds an item with the same TYPE_KEY
     * string. ignoreSlot leaves out the target slot, so putting an item onto a slot that holds the
     * same type is allowed. Passing -1 checks every configured slot. An item with no meta or no
     * type tag never counts as a duplicate.
     */
    private boolean hasDuplicateType(Inventory inv, ItemStack itemToPlace, int ignoreSlot) {
        if (itemToPlace == null || !itemToPlace.hasItemMeta()) return false;
        String typeStr = itemToPlace.getItemMeta().getPersistentDataContainer().get(EfsunUtils.TYPE_KEY, PersistentDataType.STRING);
        if (typeStr == null) return false;

        for (int slot : EfsunUtils.getSlots()) {
            if (slot == ignoreSlot) continue;
            ItemStack existing = inv.getItem(slot);
            if (existing != null && existing.hasItemMeta()) {
                String existingType = existing.getItemMeta().getPersistentDataContainer().get(EfsunUtils.TYPE_KEY, PersistentDataType.STRING);
                if (typeStr.equals(existingType)) return true;
            }
        }
        return false;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        
        if (event.getClickedInventory() == null) return;

        String title = event.getView().getTitle();
        // Both titles are read from config again on every click, and the view must match one
        // exactly to be handled.
        String mainMenuTitle = ChatColor.translateAlternateColorCodes('&', EfsunSistemi.getInstance().getConfig().getString("menu.title", "&8Efsun Menüsü"));
        String infoMenuTitle = ChatColor.translateAlternateColorCodes('&', EfsunSistemi.getInstance().getConfig().getString("menu.info-title", "&8Efsun Bilgi Menüsü"));

        if (title.equals(mainMenuTitle)) {
            // Raw slot numbers below 54 belong to the menu's top inventory. The player's own
            // inventory slots come after it in the view.
            int slot = event.getRawSlot();
            List<Integer> allowedSlots = EfsunUtils.getSlots();

            // 1. SHIFT-CLICK Kontrolü
            if (event.getClick().isShiftClick()) {
                ItemStack clicked = event.getCurrentItem();
                if (isEfsun(clicked)) {
                    // Shift-clicking in the player's own inventory moves the whole stack into the
                    // menu with no fixed target slot. For that reason the amount is checked and
                    // the duplicate check scans all slots (-1). Shift-clicking inside the menu
                    // moves the item out and is only announced.
                    if (event.getClickedInventory().equals(player.getInventory())) {
                        // Oyuncu envanterinden menüye shift ile atıyor
                        if (clicked.getAmount() > 1) {
                            event.setCancelled(true);
                            sendAction(player, "&c&l! &cEfsunları sadece tek tek koyabilirsin!", null, Sound.BLOCK_NOTE_BLOCK_BASS);
                            return;
                        }
                        if (hasDuplicateType(event.getView().getTopInventory(), clicked, -1)) {
                            event.setCancelled(true);
                            sendAction(player, "&c&l! &cAynı türden sadece bir efsun takabilirsin!", null, Sound.BLOCK_NOTE_BLOCK_BASS);
                            return;
                        }
                        sendAction(player, EfsunUtils.getMessage("item-equipped"), clicked, Sound.ENTITY_EXPERIENCE_ORB_PICKUP);
                    } else {
                        // Menüden oyuncu envanterine shift ile çıkarıyor
                        sendAction(player, EfsunUtils.getMessage("item-unequipped"), clicked, Sound.BLOCK_NOTE_BLOCK_BASS);
                    }
                }
            }

            // 2. Slot Kontrolleri
            if (slot < 54 && allowedSlots.contains(slot)) {
                ItemStack cursor = event.getCursor();
                ItemStack clicked = event.getCurrentItem();

                // Sayı tuşuyla taşıma kontrolü
                if (event.getClick().name().contains("NUMBER_KEY")) {
                    ItemStack hotkeyItem = player.getInventory().getItem(event.getHotbarButton());
                    if (hotkeyItem != null) {
                        if (hotkeyItem.getAmount() > 1) {
                            event.setCancelled(true);
                            sendAction(player, "&c&l! &cEfsunları sadece tek tek koyabilirsin!", null, Sound.BLOCK_NOTE_BLOCK_BASS);
                            return;
                        }
                        if (isEfsun(hotkeyItem) && hasDuplicateType(event.getClickedInventory(), hotkeyItem, slot)) {
                            event.setCancelled(true);
                            sendAction(player, "&c&l! &cAynı türden sadece bir efsun takabilirsin!", null, Sound.BLOCK_NOTE_BLOCK_BASS);
                            return;
                        }
                    }
                    
                    // If both the hotbar item and the slot item are efsuns, only the equip message
                    // is sent.
                    if (isEfsun(hotkeyItem)) sendAction(player, EfsunUtils.getMessage("item-equipped"), hotkeyItem, Sound.ENTITY_EXPERIENCE_ORB_PICKUP);
                    else if (isEfsun(clicked)) sendAction(player, EfsunUtils.getMessage("item-unequipped"), clicked, Sound.BLOCK_NOTE_BLOCK_BASS);
                    
                } else if (!event.getClick().isShiftClick()) {
                    // Normal imleçle takıp çıkarma
                    if (cursor != null && cursor.getType() != Material.AIR) {
                        if (cursor.getAmount() > 1) {
                            event.setCancelled(true);
                            sendAction(player, "&c&l! &cEfsunları sadece tek tek koyabilirsin!", null, Sound.BLOCK_NOTE_BLOCK_BASS);
                            return;
                        }
                        if (isEfsun(cursor) && hasDuplicateType(event.getClickedInventory(), cursor, slot)) {
                            event.setCancelled(true);
                            sendAction(player, "&c&l! &cAynı türden sadece bir efsun takabilirsin!", null, Sound.BLOCK_NOTE_BLOCK_BASS);
                            return;
                        }
                    }
                    
                    if (isEfsun(cursor)) sendAction(player, EfsunUtils.getMessage("item-equipped"), cursor, Sound.ENTITY_EXPERIENCE_ORB_PICKUP);
                    else if (isEfsun(clicked)) sendAction(player, EfsunUtils.getMessage("item-unequipped"), clicked, Sound.BLOCK_NOTE_BLOCK_BASS);
                }
            }

            // 3. Butonlar (Kapatma)
            if (slot < 54 && !allowedSlots.contains(slot)) {
                event.setCancelled(true);
                if (slot == 49) {
                    player.closeInventory();
                }
            }

        } else if (title.equals(infoMenuTitle)) {
            // The info menu is read-only: every click in that view is cancelled.
            event.setCancelled(true);
            if (event.getRawSlot() == 49) player.closeInventory();
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        Player player = (Player) event.getPlayer();
        String title = event.getView().getTitle();
        
        String mainMenuTitle = ChatColor.translateAlternateColorCodes('&', EfsunSistemi.getInstance().getConfig().getString("menu.title", "&8Efsun Menüsü"));

        if (title.equals(mainMenuTitle)) {
            // items follows the order of getSlots. Example: with slots [10, 11, 12], items[0]
            // holds slot 10's content, and an empty slot gives null.
            ItemStack[] items = new ItemStack[EfsunUtils.getSlots().size()];
            List<Integer> allowedSlots = EfsunUtils.getSlots();
            for (int i = 0; i < allowedSlots.size(); i++) {
                items[i] = event.getInventory().getItem(allowedSlots.get(i));
            }
            
            // Menü kapandığında eşyaları ve mevcut müttefikleri kaydet
            EfsunSistemi.getInstance().getDataManager().savePlayerData(player, items, getExistingAllies(player));
            // Stats are refreshed only after the new equipment has been saved.
            EfsunUtils.updatePlayerStats(player);
        }
    }

    /**
     * An item counts as an efsun only by having a TYPE_KEY string tag; its material and name are
     * not checked.
     */
    private boolean isEfsun(ItemStack item) {
        return item != null && item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(EfsunUtils.TYPE_KEY, PersistentDataType.STRING);
    }

    /**
     * Entries that do not parse as UUIDs are skipped without an error, so a bad entry yields a
     * shorter list, not an exception.
     */
    private List<UUID> getExistingAllies(Player p) {
        List<String> list = EfsunSistemi.getInstance().getDataManager().getPlayerData(p.getUniqueId()).getStringList("allies");
        List<UUID> uuids = new ArrayList<>();
        for (String s : list) {
            try { uuids.add(UUID.fromString(s)); } catch (Exception ignored) {}
        }
        return uuids;
    }

    /**
     * %item% is replaced only when the item has a display name; otherwise the placeholder stays in
     * the text. '&' codes are translated after this replacement. The sound plays at the player's
     * location with volume and pitch of 1.
     */
    private void sendAction(Player p, String msg, ItemStack item, Sound sound) {
        if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            msg = msg.replace("%item%", item.getItemMeta().getDisplayName());
        }
        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(ChatColor.translateAlternateColorCodes('&', msg)));
        p.playSound(p.getLocation(), sound, 1f, 1f);
    }
}
