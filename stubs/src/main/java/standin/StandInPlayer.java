// Stand-in server: a connected player: what they receive, their flags (set by the host), inventory,
// open menu and clicks, hidden players and item cooldowns.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

public class StandInPlayer extends StandInLiving implements Player {
    boolean online;
    private boolean op, sneaking, sprinting, blocking, flying, allowFlight;
    private GameMode gameMode = GameMode.SURVIVAL;
    /** Chat and action bar text received, in order, colour codes kept. */
    public final List<String> messages = new ArrayList<>();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Set<UUID> hidden = new HashSet<>();
    private final Map<Material, Long> cooldownEnds = new HashMap<>();
    private InventoryView openView;
    private ItemStack cursor;

    StandInPlayer(StandInServer server, String name, UUID id) {
        super(server, EntityType.PLAYER, name, id, new Location(server.world, 0, 64, 0));
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        if (server.echo) System.out.println("[" + getName() + "] " + ChatColor.stripColor(message));
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(ChatMessageType position, BaseComponent component) {
                sendMessage(position, new BaseComponent[] { component });
            }

            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                // The position is ignored: action-bar text lands in messages like chat, where
                // Bukkit shows it above the hotbar.
                StandInPlayer.this.sendMessage(BaseComponent.toLegacyText(components));
            }
        };
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isValid() {
        return online && !dead;
    }

    @Override
    public void setOp(boolean op) {
        this.op = op;
    }

    /** By plugin.yml's default and the op flag, unless the host set this permission. */
    @Override
    public boolean hasPermission(String name) {
        return permissions.containsKey(name) ? permissions.get(name) : server.permissionDefault(name, op);
    }

    /** Set by the host, as a permissions plug-in would. */
    public void setPermission(String name, boolean value) {
        permissions.put(name, value);
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        sneaking = sneak;
    }

    @Override
    public boolean isSprinting() {
        return sprinting;
    }

    @Override
    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    @Override
    public boolean isBlocking() {
        return blocking;
    }

    /** Set by the host: raising a shield. */
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean value) {
        flying = value;
    }

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        hidden.add(player.getUniqueId());
    }

    @Override
    public void showPlayer(Plugin plugin, Player player) {
        hidden.remove(player.getUniqueId());
    }

    @Override
    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    @Override
    public void setCooldown(Material material, int ticks) {
        cooldownEnds.put(material, server.getCurrentTick() + ticks);
    }

    @Override
    public int getCooldown(Material material) {
        return (int) Math.max(0, cooldownEnds.getOrDefault(material, 0L) - server.getCurrentTick());
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void stopSound(Sound sound) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count) {
        // Only the particle type is recorded, in the world's list; location, count and data are
        // ignored.
        server.world.particles.add(particle);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
        server.world.particles.add(particle);
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        server.world.particles.add(particle);
    }

    @Override
    public PlayerInventory getInventory() {
        return equipment;
    }

    @Override
    public EntityEquipment getEquipment() {
        return equipment;
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent is raised, so a listener cannot cancel the opening as it can in
        // Bukkit.
        closeInventory();
        StandInInventory top = (StandInInventory) inventory;
        openView = new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return top;
            }

            @Override
            public Inventory getBottomInventory() {
                return equipment;
            }

            @Override
            public HumanEntity getPlayer() {
                return StandInPlayer.this;
            }

            @Override
            public String getTitle() {
                return top.title;
            }
        };
        if (server.echo) {
            System.out.println("[" + getName() + "] opened menu: " + ChatColor.stripColor(top.title));
            for (int slot = 0; slot < top.getSize(); slot++) {
                ItemStack item = top.getItem(slot);
                String name = item == null ? null : item.hasItemMeta() ? item.getItemMeta().getDisplayName() : item.getType().name();
                if (name != null && !name.isBlank()) System.out.println("  " + slot + ": " + ChatColor.stripColor(name));
            }
        }
        return openView;
    }

    /** Raises InventoryCloseEvent; the cursor item goes back into the inventory. */
    @Override
    public void closeInventory() {
        if (openView == null) return;
        server.callEvent(new InventoryCloseEvent(openView));
        openView = null;
        // Cursor items that find no free slot are lost here; Bukkit drops them at the player's
        // feet.
        if (cursor != null) equipment.addItem(cursor);
        cursor = null;
    }

    /**
     * A click on a raw slot of the open menu as a client sends it: raises InventoryClickEvent and,
     * unless it is cancelled, does the plain action: a number key swaps the slot with that hotbar
     * slot, a shift-click moves the item to the other inventory's first free slot, any other click
     * swaps the slot with the cursor (pick up, put down or swap).
     */
    public void click(int rawSlot, ClickType click, int hotbarButton) {
        InventoryView view = openView;
        if (view == null) return;
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, click, hotbarButton);
        server.callEvent(event);
        Inventory clicked = view.getInventory(rawSlot);
        if (event.isCancelled() || clicked == null) return;
        int slot = view.convertSlot(rawSlot);
        ItemStack current = clicked.getItem(slot);
        if (click == ClickType.NUMBER_KEY) {
            clicked.setItem(slot, equipment.getItem(hotbarButton));
            equipment.setItem(hotbarButton, current);
        } else if (click.isShiftClick()) {
            Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
            // The whole stack goes to the first empty slot only; it is not merged into matching
            // stacks as the game does, and nothing moves when there is no empty slot.
            int free = other.firstEmpty();
            if (current != null && free >= 0) {
                other.setItem(free, current);
                clicked.setItem(slot, null);
            }
        } else {
            // Right and left clicks act alike, and stacks of one kind never merge; in the game a
            // right click picks up half a stack or puts down one item.
            clicked.setItem(slot, cursor);
            cursor = current;
        }
    }
}
