// Stand-in server: an entity: where it is, how it moves, what plug-ins attached to it.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class StandInEntity implements Entity {
    protected final StandInServer server;
    private final UUID id;
    private final EntityType type;
    private final String name;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean onGround = true;
    private float fallDistance;
    protected boolean dead;
    private final Map<String, MetadataValue> metadata = new HashMap<>();

    public StandInEntity(StandInServer server, EntityType type, String name, UUID id, Location location) {
        this.server = server;
        this.type = type;
        this.name = name;
        this.id = id;
        this.location = location;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location location) {
        // Always succeeds and raises no teleport event, where Bukkit's teleport can return false
        // and fires PlayerTeleportEvent for players.
        this.location = location.clone();
        return true;
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public boolean isOnGround() {
        return onGround;
    }

    /** Set by the host: there is no physics. */
    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    @Override
    public float getFallDistance() {
        return fallDistance;
    }

    @Override
    public void setFallDistance(float distance) {
        fallDistance = distance;
    }

    /** The other entities of the world in a box of those half-sizes around this one. */
    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity e : server.world.getEntities()) {
            Location l = e.getLocation();
            // Distances are measured between positions, not between bounding boxes as in Bukkit.
            if (e != this && Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z) nearby.add(e);
        }
        return nearby;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        return !dead && server.world.getEntities().contains(this);
    }

    @Override
    public void setMetadata(String key, MetadataValue value) {
        // One value per key: Bukkit keeps one value per owning plug-in, while here a second
        // plug-in's value replaces the first.
        metadata.put(key, value);
    }

    @Override
    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    @Override
    public void removeMetadata(String key, Plugin owningPlugin) {
        if (metadata.containsKey(key) && metadata.get(key).getOwningPlugin() == owningPlugin) metadata.remove(key);
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public boolean hasPermission(String name) {
        // Always false; Bukkit would still grant permissions whose default is true.
        return false;
    }
}
