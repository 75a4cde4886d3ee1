// Stand-in for the Bukkit API: a human: inventory, open menus, item cooldowns.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {
    @Override
    PlayerInventory getInventory();

    InventoryView openInventory(Inventory inventory);

    InventoryView getOpenInventory();

    void closeInventory();

    ItemStack getItemOnCursor();

    void setCooldown(Material material, int ticks);

    int getCooldown(Material material);

    boolean isBlocking();

    GameMode getGameMode();

    void setGameMode(GameMode mode);
}
