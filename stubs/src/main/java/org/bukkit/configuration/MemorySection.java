// Stand-in for the Bukkit API: a tree of values addressed by dotted paths, with optional defaults.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public class MemorySection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    protected MemorySection defaults;

    public void setDefaults(MemorySection defaults) {
        this.defaults = defaults;
    }

    /**
     * Gives this section's own keys only, where Bukkit also adds the defaults' keys when
     * copyDefaults is on.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        addKeys(keys, "", map, deep);
        return keys;
    }

    private static void addKeys(Set<String> keys, String prefix, Map<?, ?> section, boolean deep) {
        for (Map.Entry<?, ?> e : section.entrySet()) {
            keys.add(prefix + e.getKey());
            if (deep && e.getValue() instanceof Map) addKeys(keys, prefix + e.getKey() + ".", (Map<?, ?>) e.getValue(), true);
        }
    }

    /** True when the path holds a value here or in the defaults. */
    public boolean contains(String path) {
        return get(path) != null;
    }

    public Object get(String path) {
        Object value = get(path, null);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public Object get(String path, Object def) {
        Object current = map;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map)) return def;
            current = ((Map<?, ?>) current).get(part);
        }
        return current == null ? def : current;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.get(parts[i]);
            if (!(next instanceof Map)) section.put(parts[i], next = new LinkedHashMap<String, Object>());
            section = (Map<String, Object>) next;
        }
        if (value == null) section.remove(parts[parts.length - 1]);
        else section.put(parts[parts.length - 1], readValue(value));
    }

    /** Copies sections and turns serialized item maps ("==" key) back into items. */
    protected static Object readValue(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new LinkedHashMap<>();
        ((Map<?, ?>) value).forEach((k, v) -> copy.put(String.valueOf(k), readValue(v)));
        // Any map with a "==" key becomes an ItemStack, where Bukkit deserializes the class that
        // key names.
        return copy.containsKey("==") ? ItemStack.deserialize(copy) : copy;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public int getInt(String path, int def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public double getDouble(String path, double def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, def);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            // Turns every non-null element into text, where Bukkit keeps only strings and
            // primitive wrappers and drops maps or lists.
            for (Object value : values) if (value != null) list.add(value.toString());
        }
        return list;
    }

    public ItemStack getItemStack(String path) {
        return get(path) instanceof ItemStack item ? item : null;
    }
}
