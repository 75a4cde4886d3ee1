// Stand-in for the Bukkit API: particle kinds (only those in use).
package org.bukkit;

public enum Particle {
    BLOCK_CRACK, CLOUD, DRAGON_BREATH, END_ROD, EXPLOSION_LARGE, FIREWORKS_SPARK, FLAME, HEART, PORTAL, REDSTONE,
    SMOKE_LARGE, SMOKE_NORMAL, SQUID_INK, TOTEM, VILLAGER_HAPPY;

    /** The colour and size of a REDSTONE dust particle; with no renderer, they are not kept. */
    public static class DustOptions {
        public DustOptions(Color color, float size) {
        }
    }
}
