// Stand-in for the Bukkit API: a "namespace:key" identifier.
package org.bukkit;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String namespace, key;

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(), key.toLowerCase());
    }

    private NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey fromString(String string) {
        int colon = string.indexOf(':');
        // Takes any text as it is, where Bukkit checks the characters and gives null for an
        // invalid key.
        return colon < 0 ? new NamespacedKey("minecraft", string) : new NamespacedKey(string.substring(0, colon), string.substring(colon + 1));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
