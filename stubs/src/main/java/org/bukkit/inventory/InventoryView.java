// Stand-in for the Bukkit API: an open menu: the top inventory above the player's own. Raw slots
// number the top first, then the player's main rows (slots 9 to 35), then the hotbar (0 to 8).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {
    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract String getTitle();

    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) return null;
        return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    public int convertSlot(int rawSlot) {
        int size = getTopInventory().getSize();
        if (rawSlot < size) return rawSlot;
        int slot = rawSlot - size;
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    public ItemStack getCursor() {
        return getPlayer().getItemOnCursor();
    }
}
