// Stand-in server: numbered slots: a menu, or a player's or mob's inventory (hand in slot 0, off hand in 40).
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventory implements PlayerInventory, EntityEquipment {
    private final ItemStack[] items;
    final String title;

    public StandInInventory(int size, String title) {
        items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    /** Puts each item in the first free slot; returns those that found none, by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... toAdd) {
        // Never merges into a partial stack of the same item, unlike Bukkit, which fills those
        // first.
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < toAdd.length; i++) {
            int free = firstEmpty();
            if (free < 0) left.put(i, toAdd[i]);
            else items[free] = toAdd[i];
        }
        return left;
    }

    /** The first empty slot, among the 36 storage slots of a player's inventory. */
    @Override
    public int firstEmpty() {
        for (int i = 0; i < Math.min(items.length, title == null ? 36 : items.length); i++) if (items[i] == null) return i;
        return -1;
    }

    @Override
    public ItemStack getItemInMainHand() {
        return items[0] == null ? new ItemStack(Material.AIR) : items[0];
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        items[0] = item;
    }

    @Override
    public ItemStack getItemInOffHand() {
        return items[40] == null ? new ItemStack(Material.AIR) : items[40];
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        items[40] = item;
    }
}
