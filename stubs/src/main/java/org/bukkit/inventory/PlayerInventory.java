// Stand-in for the Bukkit API: a player's inventory, hotbar slots 0 to 8 first.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);
}
