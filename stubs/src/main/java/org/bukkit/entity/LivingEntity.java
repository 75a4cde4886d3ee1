// Stand-in for the Bukkit API: a mob or player, with health and potion effects.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity {
    double getHealth();

    void setHealth(double health);

    @Deprecated
    double getMaxHealth();

    void damage(double amount);

    boolean addPotionEffect(PotionEffect effect);

    PotionEffect getPotionEffect(PotionEffectType type);

    void removePotionEffect(PotionEffectType type);

    Player getKiller();

    EntityEquipment getEquipment();
}
