// Stand-in for the Bukkit API: kinds of potion effect (only those in use).
package org.bukkit.potion;

public abstract class PotionEffectType {
    /**
     * Each constant here holds only a name; Bukkit's have keys and lookup methods.
     */
    public static final PotionEffectType SPEED = of("speed"), SLOW = of("slowness"), FAST_DIGGING = of("haste"),
            INCREASE_DAMAGE = of("strength"), JUMP = of("jump_boost"), REGENERATION = of("regeneration"),
            DAMAGE_RESISTANCE = of("resistance"), BLINDNESS = of("blindness"), HUNGER = of("hunger"),
            WITHER = of("wither"), SATURATION = of("saturation");

    private final String name;

    protected PotionEffectType(String name) {
        this.name = name;
    }

    private static PotionEffectType of(String name) {
        return new PotionEffectType(name) {
        };
    }

    @Override
    public String toString() {
        return name;
    }
}
