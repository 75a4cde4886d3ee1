// Stand-in for the Bukkit API: an RGB colour.
package org.bukkit;

public final class Color {
    public static final Color RED = new Color(0xFF0000);
    public static final Color AQUA = new Color(0x00FFFF);
    public static final Color LIME = new Color(0x00FF00);

    /** With no renderer, the value is not kept. */
    private Color(int rgb) {
    }
}
