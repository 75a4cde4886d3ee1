// Stand-in for the Bukkit API: a player clicks a slot of an open view (built from the view, the raw
// slot, the click and the hotbar button of a number-key click, -1 otherwise).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    private final ClickType click;
    private final int hotbarKey;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, int hotbarKey) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        this.hotbarKey = hotbarKey;
    }

    public HumanEntity getWhoClicked() {
        return transaction.getPlayer();
    }

    public Inventory getClickedInventory() {
        return transaction.getInventory(rawSlot);
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    public int getHotbarButton() {
        return hotbarKey;
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(transaction.convertSlot(rawSlot));
    }

    public ItemStack getCursor() {
        return transaction.getCursor();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
