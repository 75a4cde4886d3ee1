// Stand-in for the Bukkit API: anything that lives in a world.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.Vector;

public interface Entity extends Metadatable, CommandSender {
    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    Vector getVelocity();

    void setVelocity(Vector velocity);

    boolean isOnGround();

    float getFallDistance();

    void setFallDistance(float distance);

    List<Entity> getNearbyEntities(double x, double y, double z);

    boolean isDead();

    boolean isValid();
}
