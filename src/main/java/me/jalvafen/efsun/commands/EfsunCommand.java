/*
 * Handles the /efsun command and its tab completion for a Bukkit plugin. onCommand checks the
 * efsun.use permission, opens the item menu when no argument is given, and otherwise lower-cases
 * the first argument and passes it to the give, ally, info or reload handlers. All persistent
 * state is reached through the EfsunSistemi singleton: menu settings come from its config, and
 * per-player data comes from its data manager. In that data, allies are stored as UUID strings
 * under "allies" and menu items under "items.slot<n>". The menus are built fresh on every call and
 * hold no state in this class.
 */
package me.jalvafen.efsun.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.jalvafen.efsun.EfsunSistemi;
import me.jalvafen.efsun.EfsunUtils;
import me.jalvafen.efsun.items.EfsunItem;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class EfsunCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // efsun.use gates every subcommand, so give and reload need both efsun.use and
        // efsun.admin.
        if (!sender.hasPermission("efsun.use")) {
            sender.sendMessage(EfsunUtils.getMessage("no-permission"));
            return true;
        }

        // A bare /efsun opens the item menu, which only a player can see, so the console gets the
        // only-player message.
        if (args.length == 0) {
            if (sender instanceof Player) {
                openMainMenu((Player) sender);
            } else {
                sender.sendMessage(EfsunUtils.getMessage("only-player"));
            }
            return true;
        }

        // Only the subcommand is lower-cased, so "GIVE" matches; the later arguments keep their
        // case and are matched case-insensitively by their own handlers.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "give":
                if (!sender.hasPermission("efsun.admin")) {
                    sender.sendMessage(EfsunUtils.getMessage("no-permission"));
                    return true;
                }
                // give, ally and info act only for players; a console sender gets no reply for
                // them.
                if (sender instanceof Player) {
                    handleGive((Player) sender, args);
                }
                break;

            case "reload":
                if (!sender.hasPermission("efsun.admin")) {
                    sender.sendMessage(EfsunUtils.getMessage("no-permission"));
                    return true;
                }
                EfsunSistemi.getInstance().reloadLang();
                sender.sendMessage(EfsunUtils.getPrefix() + EfsunUtils.getMessage("reload"));
                break;

            case "ally":
                if (sender instanceof Player)
                    handleAlly((Player) sender, args);
                break;

            case "info":
                if (sender instanceof Player)
                    openInfoMenu((Player) sender);
                break;

            // The method returns true even for an unknown subcommand, which prints this usage line
            // and keeps Bukkit from printing the plugin.yml usage as well.
            default:
                sender.sendMessage(EfsunUtils.getPrefix() + ChatColor.YELLOW + "Usage: /efsun [give/ally/info/reload]");
        }
        return true;
    }

    /**
     * args[1] is the item slug, read through EfsunItem.fromSlug, and the optional args[2] is a
     * rarity id that defaults to COMMON.
     */
    private void handleGive(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /efsun give <type> [rarity]");
            return;
        }
        EfsunItem type = EfsunItem.fromSlug(args[1]);
        if (type == null) {
            player.sendMessage(ChatColor.RED + "Error: Invalid efsun type.");
            return;
        }
        // Any IllegalArgumentException in this block is reported as an invalid rarity; if it is
        // raised while the rarity is being resolved, no item has been given yet.
        try {
            EfsunUtils.Rarity rarity = (args.length > 2) ? EfsunUtils.Rarity.valueOfId(args[2]) : EfsunUtils.Rarity.COMMON;
            // An item that finds no room in a full inventory drops at the player's feet.
            player.getInventory().addItem(EfsunUtils.createItem(type, rarity)).values()
                    .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
            // The confirmation reads as the localized item name followed by the rarity in
            // parentheses, for example "<item> (<rarity>)", and replaces %item% in item-received.
            String prettyName = EfsunUtils.getLocalizedItemName(type) + " (" + EfsunUtils.getLocalizedRarityName(rarity)
                    + ")";
            player.sendMessage(EfsunUtils.getPrefix()
                    + EfsunUtils.getMessage("item-received").replace("%item%", prettyName));
        } catch (IllegalArgumentException e) {
            player.sendMessage(ChatColor.RED + "Error: Invalid rarity.");
        }
    }

    /**
     * "list" needs only two arguments, while add and remove need a third argument naming a player
     * who is online.
     */
    private void handleAlly(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(ChatColor.YELLOW + "/efsun ally <add/remove/list> [name]");
            return;
        }

        FileConfiguration data = EfsunSistemi.getInstance().getDataManager().getPlayerData(player.getUniqueId());
        // This list is edited in place and passed back to updateAllies, which is the only step
        // here that stores a change.
        List<String> allies = data.getStringList("allies");

        if (args[1].equalsIgnoreCase("list")) {
            // An empty list shows "None"; otherwise stored UUIDs are joined with ", " after being
            // turned into names.
            String list = allies.isEmpty() ? "None"
                    : allies.stream().map(uuid -> {
                        // An online player's name is used first, and the offline-player lookup
                        // covers allies who are not connected.
                        Player p = Bukkit.getPlayer(UUID.fromString(uuid));
                        return p != null ? p.getName() : Bukkit.getOfflinePlayer(UUID.fromString(uuid)).getName();
                    }).collect(Collectors.joining(", "));
            player.sendMessage(EfsunUtils.getMessage("ally-list").replace("%list%", ChatColor.YELLOW + list));
        } else if (args.length > 2) {
            // The target is found by exact online name, so an ally who is offline cannot be added
            // or removed from here.
            Player target = Bukkit.getPlayer(args[2]);
            if (target == null) {
                player.sendMessage(EfsunUtils.getMessage("target-not-found"));
                return;
            }
            if (target.equals(player)) {
                player.sendMessage(ChatColor.RED + "You cannot add yourself.");
                return;
            }

            if (args[1].equalsIgnoreCase("add")) {
                // The UUID check stops duplicates, so adding the same player twice leaves the list
                // and the stored data unchanged.
                if (!allies.contains(target.getUniqueId().toString())) {
                    allies.add(target.getUniqueId().toString());
                    EfsunSistemi.getInstance().getDataManager().updateAllies(player, allies);
                    player.sendMessage(EfsunUtils.getPrefix() + EfsunUtils.getMessage("ally-added")
                            .replace("%player%", ChatColor.YELLOW + target.getName()));
                } else {
                    player.sendMessage(ChatColor.RED + "Already an ally.");
                }
            } else if (args[1].equalsIgnoreCase("remove")) {
                // List.remove returns false when the UUID is absent, so data is written only when
                // an entry was actually removed.
                if (allies.remove(target.getUniqueId().toString())) {
                    EfsunSistemi.getInstance().getDataManager().updateAllies(player, allies);
                    player.sendMessage(EfsunUtils.getPrefix() + EfsunUtils.getMessage("ally-removed")
                            .replace("%player%", ChatColor.YELLOW + target.getName()));
                } else {
                    player.sendMessage(ChatColor.RED + "Not in ally list.");
                }
            }
        }
    }

    /**
     * The inventory has 54 slots, six rows of nine, and slot 49 (bottom row, middle) is kept for
     * the close button.
     */
    private void openMainMenu(Player player) {
        String title = ChatColor.translateAlternateColorCodes('&',
                EfsunSistemi.getInstance().getConfig().getString("menu.title"));
        Inventory inv = Bukkit.createInventory(null, 54, title);
        FileConfiguration data = EfsunSistemi.getInstance().getDataManager().getPlayerData(player.getUniqueId());

        // The filler material name comes from config and defaults to a gray pane; the display name
        // " " shows a blank tooltip.
        ItemStack filler = new ItemStack(Material.valueOf(
                EfsunSistemi.getInstance().getConfig().getString("menu.filler-material", "GRAY_STAINED_GLASS_PANE")));
        ItemMeta meta = filler.getItemMeta();
        meta.setDisplayName(" ");
        filler.setItemMeta(meta);

        List<Integer> allowedSlots = EfsunUtils.getSlots();
        // Every slot that is neither usable nor 49 gets filler; for example, if getSlots returned
        // [10, 11], then 51 slots are filled and 10, 11 and 49 are left free.
        for (int i = 0; i < 54; i++) {
            if (!allowedSlots.contains(i) && i != 49)
                inv.setItem(i, filler);
        }

        // Saved items are restored from "items.slot<n>" only for usable slots, and slots with
        // nothing saved stay empty.
        for (Integer slot : allowedSlots) {
            ItemStack saved = data.getItemStack("items.slot" + slot);
            if (saved != null)
                inv.setItem(slot, saved);
        }
        // The close button is set last, so it occupies slot 49 even if that slot appears in the
        // usable list.
        inv.setItem(49, createSimpleItem(Material.BARRIER, ChatColor.RED + "Close"));
        player.openInventory(inv);
    }

    private void openInfoMenu(Player player) {
        String title = ChatColor.translateAlternateColorCodes('&',
                EfsunSistemi.getInstance().getConfig().getString("menu.info-title", "&8Efsun Info Menu"));
        Inventory inv = Bukkit.createInventory(null, 54, title);

        ItemStack border = createSimpleItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // The four loops draw the top row (0–8), the bottom row (45–53), the left column (0, 9, …,
        // 45) and the right column (8, 17, …, 53); corner slots are simply set twice.
        for (int i = 0; i < 9; i++)
            inv.setItem(i, border);
        for (int i = 45; i < 54; i++)
            inv.setItem(i, border);
        for (int i = 0; i < 54; i += 9)
            inv.setItem(i, border);
        for (int i = 8; i < 54; i += 9)
            inv.setItem(i, border);

        // These are columns 1–7 of rows 1–3, plus slot 37. Items follow enum order, so the 20
        // constants run from POWER_RING at 10 to MINER_SPIRIT at 33, leaving 34 and 37 empty.
        int[] slots = { 10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37 };
        int slotIndex = 0;
        for (EfsunItem item : EfsunItem.values()) {
            if (slotIndex >= slots.length)
                break;
            inv.setItem(slots[slotIndex++], EfsunUtils.createInfoItem(item));
        }

        // The close button replaces the bottom-border pane at slot 49.
        inv.setItem(49, createSimpleItem(Material.BARRIER, ChatColor.RED + "Close"));
        player.openInventory(inv);
    }

    private ItemStack createSimpleItem(Material m, String name) {
        ItemStack item = new ItemStack(m);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Each completion list is filtered by a lower-cased prefix of what has been typed, so "Gi"
        // still suggests "give".
        if (args.length == 1) {
            return Arrays.asList("give", "ally", "reload", "info").stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        if (args.length == 2) {
            if (args[0].equalsIgnoreCase("give")) {
                return Arrays.stream(EfsunItem.values())
                        .map(EfsunItem::getSlug)
                        .filter(s -> s.startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
            if (args[0].equalsIgnoreCase("ally")) {
                return Arrays.asList("add", "remove", "list").stream()
                        .filter(s -> s.startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }
        if (args.length == 3) {
            // Rarity names are offered in lower case, the form the give handler passes on to
            // Rarity.valueOfId.
            if (args[0].equalsIgnoreCase("give")) {
                return Arrays.stream(EfsunUtils.Rarity.values())
                        .map(Enum::name)
                        .map(String::toLowerCase)
                        .filter(s -> s.startsWith(args[2].toLowerCase()))
                        .collect(Collectors.toList());
            }
            if (args[0].equalsIgnoreCase("ally")) {
                // Online player names are matched case-insensitively for the ally target.
                return Bukkit.getOnlinePlayers().stream()
                        .map(OfflinePlayer::getName)
                        .filter(s -> s.toLowerCase().startsWith(args[2].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }
        // An empty list offers no suggestions, whereas returning null would let Bukkit fall back
        // to suggesting player names.
        return new ArrayList<>();
    }
}
