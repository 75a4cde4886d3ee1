// Stand-in server: the one world: its entities, dropped items and blocks. No renderer: particles
// are only listed, sounds go nowhere.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Holds entities in a list that spawnEntity and dropItemNaturally add to, and records particles
 * without showing them.
 */
public class StandInWorld implements World {
    private final StandInServer server;
    final List<Entity> entities = new ArrayList<>();
    /** Every particle spawned, in order. */
    public final List<Particle> particles = new ArrayList<>();

    StandInWorld(StandInServer server) {
        this.server = server;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    /** A mob of that type, named as the game names it ("Zombified Piglin"). */
    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        StringBuilder name = new StringBuilder();
        for (String word : type.name().toLowerCase().split("_")) name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        StandInLiving mob = new StandInLiving(server, type, name.toString(), UUID.randomUUID(), location);
        entities.add(mob);
        return mob;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        Location location = new Location(this, x, y, z);
        return new Block() {
            @Override
            public World getWorld() {
                return StandInWorld.this;
            }

            @Override
            public Location getLocation() {
                return location.clone();
            }
        };
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack stack) {
        StandInServer owner = server;
        class Dropped extends StandInEntity implements Item {
            Dropped() {
                super(owner, EntityType.DROPPED_ITEM, "Item", UUID.randomUUID(), location);
            }

            @Override
            public ItemStack getItemStack() {
                return stack;
            }
        }
        Item item = new Dropped();
        entities.add(item);
        return item;
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count) {
        // Unlike Bukkit, which shows particles to nearby players, only the type is kept; location,
        // count and other arguments are ignored.
        particles.add(particle);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
        particles.add(particle);
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        particles.add(particle);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, T data) {
        particles.add(particle);
    }

    /**
     * Plays nothing, unlike Bukkit, which sends the sound to nearby players.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }
}
