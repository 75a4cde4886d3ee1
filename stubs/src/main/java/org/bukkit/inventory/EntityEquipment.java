// Stand-in for the Bukkit API: what a living entity holds and wears.
package org.bukkit.inventory;

public interface EntityEquipment {
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);
}
