/*
 * A fixed catalogue of efsun items, each with a display name, an icon Material, a category label
 * and a lower-case slug. The command class parses the type argument of "give" with fromSlug and
 * offers the slugs in tab completion. It also places info items in declaration order, so
 * reordering the constants moves them in the info menu.
 */
package me.jalvafen.efsun.items;

import org.bukkit.Material;

public enum EfsunItem {
    POWER_RING("Power Ring", Material.GOLD_NUGGET, "Ring", "powerring"),
    SPEED_RING("Speed Ring", Material.GOLD_NUGGET, "Ring", "speedring"),
    DEFENSE_NECKLACE("Defense Necklace", Material.IRON_NUGGET, "Necklace", "defensenecklace"),
    LEAP_BRACELET("Leap Bracelet", Material.EMERALD, "Bracelet", "leapbracelet"),
    SHIELD_EARRING("Shield Earring", Material.DIAMOND, "Earring", "shieldearring"),
    WIND_WINGS("Wind Wings", Material.FEATHER, "Wing", "windwings"),
    DOUBLE_JUMP("Double Jump", Material.RABBIT_FOOT, "Boots", "doublejump"),
    SLOWNESS_AURA("Slowness Aura", Material.SOUL_SAND, "Aura", "slownessaura"),
    BLINDNESS_AURA("Blindness Aura", Material.INK_SAC, "Aura", "blindnessaura"),
    HEALTH_REGEN("Health Regeneration", Material.GOLDEN_APPLE, "Charm", "healthregen"),
    AREA_REGEN("Area Regeneration", Material.BEACON, "Totem", "arearegen"),
    INVISIBILITY_CLOAK("Invisibility Cloak", Material.GLASS_BOTTLE, "Cloak", "invisibilitycloak"),
    WARRIOR_SPIRIT("Warrior Spirit", Material.GOLDEN_SWORD, "Spirit", "warriorspirit"),
    IRON_FIST("Iron Fist", Material.IRON_INGOT, "Fist", "ironfist"),
    SKY_STRIKE("Sky Strike", Material.TOTEM_OF_UNDYING, "Totem", "skystrike"),
    DOOM_FLOWER("Doom Flower", Material.WITHER_ROSE, "Flower", "doomflower"),
    HEAVEN_FLOWER("Heaven Flower", Material.LILY_OF_THE_VALLEY, "Flower", "heavenflower"),
    VAMPIRE_FANG("Vampire Fang", Material.GHAST_TEAR, "Fang", "vampirefang"),
    BLACK_HOLE_CRYSTAL("Black Hole Crystal", Material.ENDER_EYE, "Crystal", "blackholecrystal"),
    MINER_SPIRIT("Miner Spirit", Material.GOLDEN_PICKAXE, "Spirit", "minerspirit");

    /**
     * All four values are set once in the constructor; several constants share a category, such as
     * "Ring", "Aura" and "Totem", but each slug is distinct.
     */
    private final String name, category, slug;
    private final Material material;

    EfsunItem(String name, Material material, String category, String slug) {
        this.name = name;
        this.material = material;
        this.category = category;
        this.slug = slug;
    }

    public String getName() {
        return name;
    }

    public Material getMaterial() {
        return material;
    }

    public String getCategory() {
        return category;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * The lookup scans the constants linearly and ignores case, so "PowerRing" returns POWER_RING.
     * It returns null for an unknown or null slug, because equalsIgnoreCase(null) is false.
     */
    public static EfsunItem fromSlug(String slug) {
        for (EfsunItem item : values())
            if (item.slug.equalsIgnoreCase(slug))
                return item;
        return null;
    }
}
