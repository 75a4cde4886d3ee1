/*
 * Provides static helpers that build, tag, read and apply the plugin's items. An item's identity
 * lives in two persistent-data tags that hold the EfsunItem and Rarity enum names. createItem
 * writes these tags, isEfsun checks them, and updatePlayerStats reads them back from the items
 * that getEquippedItems loads through the DataManager. Strengths come from
 * efsuns.<TYPE>.values.<RARITY> in the config and visible text comes from the LanguageManager,
 * both read on every call. getSlots defines the slot layout that both saving and lookup rely on.
 */
package me.jalvafen.efsun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.jalvafen.efsun.items.EfsunItem;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class EfsunUtils {

    /**
     * These keys are built when the class first loads, so nothing may touch this class before
     * onEnable has assigned the plugin instance.
     */
    public static final NamespacedKey TYPE_KEY = new NamespacedKey(EfsunSistemi.getInstance(), "efsun_type");
    public static final NamespacedKey RARITY_KEY = new NamespacedKey(EfsunSistemi.getInstance(), "efsun_rarity");

    /**
     * Each rarity pairs an ampersand colour code, which is translated when names and lore are
     * built, with a lowercase id used for the rarities.<id> language key.
     */
    public enum Rarity {
        COMMON("&7", "common"),
        RARE("&9", "rare"),
        EPIC("&5", "epic"),
        LEGENDARY("&6", "legendary");

        private final String color;
        private final String id;

        Rarity(String color, String id) {
            this.color = color;
            this.id = id;
        }

        public String getColor() {
            return color;
        }

        public String getId() {
            return id;
        }

        /**
         * Matches either the lowercase id or the enum name, ignoring case. Unknown or null input
         * throws IllegalArgumentException.
         */
        public static Rarity valueOfId(String id) {
            for (Rarity r : values()) {
                if (r.id.equalsIgnoreCase(id) || r.name().equalsIgnoreCase(id)) return r;
            }
            throw new IllegalArgumentException("Unknown rarity: " + id);
        }
    }

    /**
     * Builds a tagged item whose display name uses the rarity colour and whose lore holds the
     * category, rarity and formatted value. Only the two data tags identify the item later, since
     * the lore is display only. If the material has no meta, the bare item is returned without
     * tags.
     */
    public static ItemStack createItem(EfsunItem type, Rarity rarity) {
        ItemStack item = new ItemStack(type.getMaterial());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        String localizedName = getLocalizedItemName(type);
        String displayName = ChatColor.translateAlternateColorCodes('&', rarity.getColor() + localizedName);

        meta.setDisplayName(displayName);

        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Category: " + ChatColor.YELLOW + type.getCategory());
        lore.add(ChatColor.GRAY + "Rarity: " + ChatColor.translateAlternateColorCodes('&', rarity.getColor() + getLocalizedRarityName(rarity)));
        lore.add("");

        lore.add(ChatColor.GRAY + getLocalizedItemLorePrefix(type) + ": " + ChatColor.GREEN + formatValWithUnits(type, rarity));

        // These four types fire on a trigger key, so their lore adds a usage hint naming that key.
        if (type == EfsunItem.WIND_WINGS || type == EfsunItem.DOUBLE_JUMP || type == EfsunItem.BLACK_HOLE_CRYSTAL || type == EfsunItem.INVISIBILITY_CLOAK) {
            lore.add(ChatColor.DARK_RED + getLocalizedUsageInfo(type));
        }

        lore.add("");
        lore.add(ChatColor.DARK_GRAY + "Enchanted Efsun Item");
        meta.setLore(lore);

        meta.getPersistentDataContainer().set(TYPE_KEY, PersistentDataType.STRING, type.name());
        meta.getPersistentDataContainer().set(RARITY_KEY, PersistentDataType.STRING, rarity.name());
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack createInfoItem(EfsunItem type) {
        ItemStack item = new ItemStack(type.getMaterial());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        meta.setDisplayName(ChatColor.GOLD + getLocalizedItemName(type));
        List<String> lore = new ArrayList<>();

        List<String> configLore = EfsunSistemi.getInstance().getConfig().getStringList("efsuns." + type.name() + ".info-lore");

        double chance = EfsunSistemi.getInstance().getConfig().getDouble("efsuns." + type.name() + ".drop-chance", 0.5);
        // Uses the same whole-number rule as formatValRaw, and a missing drop-chance reads as 0.5.
        String chanceStr = (chance == (long) chance) ? String.format("%d", (long) chance) : String.format("%.1f", chance);

        // %period% is always read from the AREA_REGEN entry, whatever item is being described.
        int period = EfsunSistemi.getInstance().getConfig().getInt("efsuns.AREA_REGEN.period-seconds", 2);

        // Each configured lore line has every placeholder replaced before its colour codes are
        // translated. Lines without placeholders pass through unchanged.
        for (String line : configLore) {
            String processed = line
                    .replace("%val_common%", formatValRaw(type, Rarity.COMMON))
                    .replace("%val_rare%", formatValRaw(type, Rarity.RARE))
                    .replace("%val_epic%", formatValRaw(type, Rarity.EPIC))
                    .replace("%val_legendary%", formatValRaw(type, Rarity.LEGENDARY))
                    .replace("%drop_chance%", chanceStr)
                    .replace("%period%", String.valueOf(period));
            lore.add(ChatColor.translateAlternateColorCodes('&', processed));
        }

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private static String formatValRaw(EfsunItem type, Rarity r) {
        double val = getEfsunValue(type, r);
        // Whole numbers print without decimals and others with one decimal. For example, 3.0 gives
        // "3" and 1.75 rounds to "1.8", using the default locale's decimal separator.
        return (val == (long) val) ? String.format("%d", (long) val) : String.format("%.1f", val);
    }

    /**
     * Picks a unit for each type. The four heart types get a fixed English suffix, most others
     * fill %val% in a localized units.* message, and unlisted types get the bare number. Example:
     * SPEED_RING with value 2 fills units.level with "2".
     */
    private static String formatValWithUnits(EfsunItem type, Rarity r) {
        String valStr = formatValRaw(type, r);
        return switch (type) {
            case HEALTH_REGEN, AREA_REGEN, VAMPIRE_FANG, DOOM_FLOWER -> valStr + " hearts";
            case POWER_RING, IRON_FIST -> getMessage("units.damage").replace("%val%", valStr);
            case SPEED_RING, LEAP_BRACELET, MINER_SPIRIT -> getMessage("units.level").replace("%val%", valStr);
            case DEFENSE_NECKLACE -> getMessage("units.protection").replace("%val%", valStr);
            case WIND_WINGS, INVISIBILITY_CLOAK -> getMessage("units.second").replace("%val%", valStr);
            case BLACK_HOLE_CRYSTAL, SLOWNESS_AURA, BLINDNESS_AURA, HEAVEN_FLOWER ->
                    getMessage("units.block").replace("%val%", valStr);
            case DOUBLE_JUMP -> getMessage("units.power").replace("%val%", valStr);
            case SKY_STRIKE -> getMessage("units.damage-block").replace("%val%", valStr);
            default -> valStr;
        };
    }

    /**
     * Applies Speed, Jump Boost and Haste at the highest equipped value of each. Values are
     * truncated to int, so 2.9 counts as 2, and -1 means no item of that kind is equipped. Items
     * whose tags no longer name a valid type or rarity are skipped silently by the empty catch.
     */
    public static void updatePlayerStats(Player player) {
        ItemStack[] equipped = getEquippedItems(player);

        int maxSpeed = -1;
        int maxJump = -1;
        int maxHaste = -1;
        
        for (ItemStack item : equipped) {
            if (item == null || !item.hasItemMeta()) continue;
            try {
                String typeStr = item.getItemMeta().getPersistentDataContainer().get(TYPE_KEY, PersistentDataType.STRING);
                String rarityStr = item.getItemMeta().getPersistentDataContainer().get(RARITY_KEY, PersistentDataType.STRING);
                if (typeStr == null || rarityStr == null) continue;

                EfsunItem type = EfsunItem.valueOf(typeStr);
                Rarity rarity = Rarity.valueOf(rarityStr);
                double val = getEfsunValue(type, rarity);

                switch (type) {
                    case SPEED_RING -> maxSpeed = Math.max(maxSpeed, (int) val);
                    case LEAP_BRACELET -> maxJump = Math.max(maxJump, (int) val);
                    case MINER_SPIRIT -> maxHaste = Math.max(maxHaste, (int) val);
                    default -> {
                    }
                }
            } catch (Exception e) {
            }
        }

        // All three effects are processed on every call, so an effect whose item was removed is
        // cleared as well.
        applyPotionIfBetter(player, PotionEffectType.SPEED, maxSpeed);
        applyPotionIfBetter(player, PotionEffectType.JUMP, maxJump);
        applyPotionIfBetter(player, PotionEffectType.FAST_DIGGING, maxHaste);
    }

    /**
     * Effects added here last Integer.MAX_VALUE ticks, and any effect lasting over 1,000,000 ticks
     * is treated as one of them. The amplifier is level minus one, so a value of 3 gives amplifier
     * 2, which is effect level III.
     */
    private static void applyPotionIfBetter(Player player, PotionEffectType type, int level) {
        // No item for this effect: drop only the long-lasting effect this plugin applied
        if (level < 0) {
            PotionEffect current = player.getPotionEffect(type);
            if (current != null && current.getDuration() > 1000000) {
                player.removePotionEffect(type);
            }
            return;
        }

        PotionEffect current = player.getPotionEffect(type);
        // A stronger infinite effect left by a higher-rarity item is dropped, so the lower level
        // applies.
        if (current != null && current.getAmplifier() > (level - 1) && current.getDuration() > 1000000) {
            player.removePotionEffect(type);
            current = null;
        }
        // Adds the effect when none remains, when the current one is weaker, or when the current
        // one is timed, such as one from a potion. Example: value 2 with a current infinite
        // amplifier 1 is left alone, while a current infinite amplifier 0 is upgraded.
        if (current == null || current.getAmplifier() < (level - 1) || current.getDuration() < 1000000) {
            player.addPotionEffect(new PotionEffect(type, Integer.MAX_VALUE, level - 1, false, false));
        }
    }

    /**
     * Reads equipped items from the player's saved file, not from an open inventory. The array
     * follows getSlots order, and empty slots or a missing file give null entries.
     */
    public static ItemStack[] getEquippedItems(Player p) {
        List<Integer> slots = getSlots();
        ItemStack[] items = new ItemStack[slots.size()];
        FileConfiguration data = EfsunSistemi.getInstance().getDataManager().getPlayerData(p.getUniqueId());
        for (int i = 0; i < slots.size(); i++) items[i] = data.getItemStack("items.slot" + slots.get(i));
        return items;
    }

    /**
     * A missing value falls back to 1.0, so an unconfigured item still acts at level 1.
     */
    public static double getEfsunValue(EfsunItem type, Rarity rarity) {
        String path = "efsuns." + type.name() + ".values." + rarity.name();
        return EfsunSistemi.getInstance().getConfig().getDouble(path, 1.0);
    }

    public static String getLocalizedItemName(EfsunItem type) {
        return getMessage("items." + type.name());
    }

    private static String getLocalizedItemLorePrefix(EfsunItem type) {
        return switch (type) {
            case POWER_RING -> getMessage("lore.damage");
            case SPEED_RING -> getMessage("lore.speed");
            case DEFENSE_NECKLACE -> getMessage("lore.defense");
            case WIND_WINGS -> getMessage("lore.glide");
            case INVISIBILITY_CLOAK -> getMessage("lore.duration");
            case BLACK_HOLE_CRYSTAL, SLOWNESS_AURA, BLINDNESS_AURA, HEAVEN_FLOWER ->
                    getMessage("lore.range");
            case DOUBLE_JUMP -> getMessage("lore.power");
            default -> getMessage("lore.effect");
        };
    }

    private static String getLocalizedUsageInfo(EfsunItem type) {
        String key = getFriendlyKey(type);
        if (type == EfsunItem.WIND_WINGS || type == EfsunItem.DOUBLE_JUMP)
            return getMessage("lore.usage-air").replace("%key%", key);
        return getMessage("lore.usage-general").replace("%key%", key);
    }

    public static String getLocalizedRarityName(Rarity rarity) {
        return getMessage("rarities." + rarity.getId());
    }

    public static String getPrefix() {
        return ChatColor.translateAlternateColorCodes('&', EfsunSistemi.getInstance().getConfig().getString("prefix", "&6[&eEfsun&6]&f "));
    }

    public static int getConfigInt(String path) {
        // Paths are relative to efsuns, and a missing int or double reads as 0.
        return EfsunSistemi.getInstance().getConfig().getInt("efsuns." + path);
    }

    public static double getConfigDouble(String path) {
        return EfsunSistemi.getInstance().getConfig().getDouble("efsuns." + path);
    }

    public static String getMessage(String path) {
        return EfsunSistemi.getInstance().getLanguageManager().getMessage(path);
    }

    /**
     * Maps menu.slot-amount to inventory slot numbers centred on slot 13; for example, 4 gives 10,
     * 12, 14 and 16. Any amount outside 1 to 6 falls back to the three-slot layout. Saved items
     * are keyed by these numbers, so changing the amount changes which stored slots are read.
     */
    public static List<Integer> getSlots() {
        int amount = EfsunSistemi.getInstance().getConfig().getInt("menu.slot-amount", 3);
        List<Integer> slots = new ArrayList<>();
        switch (amount) {
            case 1 -> slots.add(13);
            case 2 -> slots.addAll(Arrays.asList(12, 14));
            case 3 -> slots.addAll(Arrays.asList(11, 13, 15));
            case 4 -> slots.addAll(Arrays.asList(10, 12, 14, 16));
            case 5 -> slots.addAll(Arrays.asList(11, 12, 13, 14, 15));
            case 6 -> slots.addAll(Arrays.asList(10, 11, 12, 14, 15, 16));
            default -> slots.addAll(Arrays.asList(11, 13, 15));
        }
        return slots;
    }

    public static boolean isEffectsEnabled(EfsunItem type) {
        // Effects count as enabled when the key is absent.
        return EfsunSistemi.getInstance().getConfig().getBoolean("efsuns." + type.name() + ".effects", true);
    }

    /**
     * Turns a trigger-key action name into a readable label for lore. A missing key gives an empty
     * string, and unknown names are shown exactly as configured.
     */
    public static String getFriendlyKey(EfsunItem type) {
        String key = EfsunSistemi.getInstance().getConfig().getString("efsuns." + type.name() + ".trigger-key");
        if (key == null) return "";
        return switch (key.toUpperCase()) {
            case "RIGHT_CLICK" -> "Right Click";
            case "LEFT_CLICK" -> "Left Click";
            case "SNEAK" -> "Sneak (Shift)";
            case "JUMP" -> "Jump (Space)";
            case "SWAP_HAND" -> "Swap Hand (F)";
            case "DROP" -> "Drop (Q)";
            default -> key;
        };
    }

    /**
     * Only the type tag is required here, not the rarity tag.
     */
    public static boolean isEfsun(ItemStack item) {
        return item != null && item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(TYPE_KEY, PersistentDataType.STRING);
    }

    /**
     * A configured trigger-key is compared with the action name, ignoring case. Without one, each
     * key-triggered type has a built-in default, for example SNEAK for WIND_WINGS, and every other
     * type never matches.
     */
    public static boolean checkKey(EfsunItem type, String actionName) {
        String key = EfsunSistemi.getInstance().getConfig().getString("efsuns." + type.name() + ".trigger-key");
        if (key == null || key.isEmpty()) {
            return switch (type) {
                case WIND_WINGS -> "SNEAK".equalsIgnoreCase(actionName);
                case INVISIBILITY_CLOAK, SHIELD_EARRING -> "RIGHT_CLICK".equalsIgnoreCase(actionName);
                case BLACK_HOLE_CRYSTAL -> "SWAP_HAND".equalsIgnoreCase(actionName);
                case DOUBLE_JUMP -> "JUMP".equalsIgnoreCase(actionName);
                default -> false;
            };
        }
        return key.equalsIgnoreCase(actionName);
    }
}
