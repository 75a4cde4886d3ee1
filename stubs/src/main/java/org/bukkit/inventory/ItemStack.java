// Stand-in for the Bukkit API: a stack of one material, with optional metadata.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class ItemStack implements Cloneable, ConfigurationSerializable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy: changes count once given back with setItemMeta. Null for air. */
    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : Bukkit.getItemFactory().getItemMeta(type);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        // Always true in this stub; Bukkit returns false when the meta does not fit the material.
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    /** Type, amount, display name, lore and string data, as written to a YAML file. */
    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        // The class key is put in here, where Bukkit's serializer adds it itself; amount is also
        // written even when it is 1, which Bukkit leaves out.
        result.put("==", "org.bukkit.inventory.ItemStack");
        result.put("type", type.name());
        result.put("amount", amount);
        if (meta != null) {
            Map<String, Object> metaMap = new LinkedHashMap<>();
            if (meta.hasDisplayName()) metaMap.put("display-name", meta.getDisplayName());
            if (meta.getLore() != null) metaMap.put("lore", meta.getLore());
            PersistentDataContainer data = meta.getPersistentDataContainer();
            Map<String, Object> values = new LinkedHashMap<>();
            for (NamespacedKey key : data.getKeys()) values.put(key.toString(), data.get(key, PersistentDataType.STRING));
            if (!values.isEmpty()) metaMap.put("data", values);
            result.put("meta", metaMap);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> args) {
        ItemStack item = new ItemStack(Material.valueOf((String) args.get("type")), ((Number) args.getOrDefault("amount", 1)).intValue());
        if (args.get("meta") instanceof Map<?, ?> metaMap) {
            ItemMeta meta = item.getItemMeta();
            if (metaMap.get("display-name") != null) meta.setDisplayName((String) metaMap.get("display-name"));
            if (metaMap.get("lore") != null) meta.setLore((List<String>) metaMap.get("lore"));
            if (metaMap.get("data") instanceof Map<?, ?> values) {
                values.forEach((k, v) -> meta.getPersistentDataContainer().set(NamespacedKey.fromString((String) k), PersistentDataType.STRING, (String) v));
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && serialize().equals(other.serialize());
    }

    @Override
    public int hashCode() {
        return serialize().hashCode();
    }

    @Override
    public String toString() {
        return "ItemStack" + serialize();
    }
}
