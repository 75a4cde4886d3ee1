// Stand-in for the Bukkit API: a world and what lies in it.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    List<Entity> getEntities();

    Entity spawnEntity(Location location, EntityType type);

    Block getBlockAt(int x, int y, int z);

    Item dropItemNaturally(Location location, ItemStack item);

    void spawnParticle(Particle particle, Location location, int count);

    <T> void spawnParticle(Particle particle, Location location, int count, T data);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, T data);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
