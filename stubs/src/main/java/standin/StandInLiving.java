// Stand-in server: a mob: health, potion effects, its killer and what it holds.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInLiving extends StandInEntity implements LivingEntity {
    private double health = 20;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private Player killer;
    protected final StandInInventory equipment = new StandInInventory(41, null);

    public StandInLiving(StandInServer server, EntityType type, String name, UUID id, Location location) {
        super(server, type, name, id, location);
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth());
        this.health = health;
        // Health 0 only sets the dead flag; no death event or drops follow, unlike Bukkit.
        dead = health <= 0;
    }

    @Override
    public double getMaxHealth() {
        // Fixed at 20, where Bukkit follows the entity's max-health attribute.
        return 20;
    }

    /** Raises an EntityDamageEvent (cause CUSTOM) and takes what it leaves. */
    @Override
    public void damage(double amount) {
        EntityDamageEvent event = new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount);
        server.callEvent(event);
        // No armour, resistance or invulnerability ticks reduce the damage here, unlike Bukkit.
        if (!event.isCancelled()) setHealth(Math.max(0, health - event.getDamage()));
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    /** Set by the host: the player who dealt the last blow. */
    public void setKiller(Player killer) {
        this.killer = killer;
    }

    @Override
    public EntityEquipment getEquipment() {
        return equipment;
    }
}
