/*
 * Fires Bukkit events straight through call and reads what the listeners changed: the damage left
 * on the event, health, velocity, the particles the world records, and chat messages. Victims sit
 * at small x distances from the attacker. A non-living item frame checks that hit effects do not
 * need a living victim.
 */
package me.jalvafen.efsun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import me.jalvafen.efsun.EfsunUtils.Rarity;
import me.jalvafen.efsun.items.EfsunItem;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import standin.StandInEntity;
import standin.StandInLiving;
import standin.StandInPlayer;

class EffectTest extends StandInTest {

    /**
     * Returns the damage left on an ENTITY_ATTACK event after call has dispatched it, so the value
     * includes each efsun's change.
     */
    private double hit(Entity damager, Entity victim, double damage) {
        return call(new EntityDamageByEntityEvent(damager, victim, DamageCause.ENTITY_ATTACK, damage)).getDamage();
    }

    /** An entity that takes hits but is not living. */
    private Entity itemFrame(double x) {
        return new StandInEntity(server, EntityType.ITEM_FRAME, "Item Frame", UUID.randomUUID(), new Location(server.world, x, 64, 0));
    }

    @Test
    void powerRingAddsAndDefenseNecklaceCuts() {
        StandInPlayer alice = at("alice", 0);
        StandInPlayer bob = at("bob", 1);
        StandInLiving zombie = mob(EntityType.ZOMBIE, 2);
        // Without efsuns, 5 stays 5. The epic ring adds 3, giving 8, and the legendary necklace
        // takes 2 off a hit of 8.
        assertEquals(5, hit(alice, zombie, 5));
        wear(alice, efsun(EfsunItem.POWER_RING, Rarity.EPIC));
        wear(bob, efsun(EfsunItem.DEFENSE_NECKLACE, Rarity.LEGENDARY));
        assertEquals(8, hit(alice, zombie, 5));
        assertEquals(6, hit(zombie, bob, 8));
    }

    @Test
    void vampireFangHealsTheAttackerByChance() {
        StandInPlayer alice = at("alice", 0);
        StandInLiving zombie = mob(EntityType.ZOMBIE, 2);
        wear(alice, efsun(EfsunItem.VAMPIRE_FANG, Rarity.COMMON));
        alice.setHealth(10);
        // At a value of 100 every hit triggers, adding 1 damage (5 to 6) and healing 1 (10 to 11);
        // at -1 none does. The heal works on the item frame too, and the two heals leave 8 heart
        // particles.
        plugin.getConfig().set("efsuns.VAMPIRE_FANG.values.COMMON", 100);
        assertEquals(6, hit(alice, zombie, 5));
        assertEquals(11, alice.getHealth());
        assertEquals(6, hit(alice, itemFrame(2), 5));
        assertEquals(12, alice.getHealth());
        assertEquals(8, Collections.frequency(server.world.particles, Particle.HEART));
        plugin.getConfig().set("efsuns.VAMPIRE_FANG.values.COMMON", -1);
        assertEquals(5, hit(alice, zombie, 5));
        assertEquals(12, alice.getHealth());
    }

    @Test
    void ironFistKnocksBackAddsDamageAndSmokesForASecond() {
        StandInPlayer alice = at("alice", 0);
        StandInLiving zombie = mob(EntityType.ZOMBIE, 2);
        wear(alice, efsun(EfsunItem.IRON_FIST, Rarity.RARE));
        // Rare adds 2, taking 5 to 7, and sets the victim's velocity to 0.5 up and 0.4 along z.
        assertEquals(7, hit(alice, zombie, 5));
        Vector knockback = zombie.getVelocity();
        assertEquals(0, knockback.getX(), 1e-9);
        assertEquals(0.5, knockback.getY(), 1e-9);
        assertEquals(0.4, knockback.getZ(), 1e-9);
        server.tick(40);
        // Counted 40 ticks on, the smoke totals 21 particles.
        assertEquals(21, Collections.frequency(server.world.particles, Particle.SMOKE_NORMAL));
    }

    @Test
    void skyStrikeAddsFallDamageAndSparesTheNextFall() {
        StandInPlayer alice = at("alice", 0);
        StandInLiving zombie = mob(EntityType.ZOMBIE, 2);
        wear(alice, efsun(EfsunItem.SKY_STRIKE, Rarity.EPIC));
        // Standing hits get no bonus and grant no fall protection.
        assertEquals(10, hit(alice, zombie, 10));
        assertFalse(fallCancelled(alice));
        alice.setFallDistance(10);
        // A 10 block fall adds 3 at epic, and the protection then spares exactly one fall.
        assertEquals(13, hit(alice, zombie, 10), 1e-9);
        assertEquals("Sky Strike! +3.0 damage after 10 blocks", last(alice));
        assertTrue(fallCancelled(alice));
        assertFalse(fallCancelled(alice));
        alice.setFallDistance(100);
        // 100 blocks add 15, not the 30 that ten times the 10 block bonus would give.
        assertEquals(25, hit(alice, zombie, 10), 1e-9);
        // Forty ticks after the 100 block hit no cancelled fall remains, and the bonus then works
        // against the item frame as well.
        server.tick(40);
        assertFalse(fallCancelled(alice));
        alice.setFallDistance(10);
        assertEquals(13, hit(alice, itemFrame(2), 10), 1e-9);
        assertTrue(fallCancelled(alice));
    }

    @Test
    void warriorSpiritBuffsAfterTheRequiredKills() {
        StandInPlayer alice = at("alice", 0);
        wear(alice, efsun(EfsunItem.WARRIOR_SPIRIT, Rarity.RARE));
        // Each kill fires a death event with alice as the killer. The buff is absent before each
        // of the first three kills and present after the third.
        for (int kill = 1; kill <= 3; kill++) {
            assertNull(alice.getPotionEffect(PotionEffectType.INCREASE_DAMAGE));
            StandInLiving pig = mob(EntityType.PIG, 2);
            pig.setKiller(alice);
            call(new EntityDeathEvent(pig, new ArrayList<>()));
        }
        // Rare gives 300 ticks of strength, with resistance and speed at amplifier 0.
        assertEquals(300, alice.getPotionEffect(PotionEffectType.INCREASE_DAMAGE).getDuration());
        assertEquals(0, alice.getPotionEffect(PotionEffectType.DAMAGE_RESISTANCE).getAmplifier());
        assertEquals(0, alice.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        assertEquals("[Efsun] Warrior Spirit awakened!", last(alice));
    }

    @Test
    void aHostileMobDropsOneEfsunAndTellsThoseNearAndTheKiller() {
        // Every drop chance is zeroed and the power ring's is set to 100, so any drop must be a
        // power ring.
        for (EfsunItem type : EfsunItem.values()) plugin.getConfig().set("efsuns." + type.name() + ".drop-chance", 0);
        plugin.getConfig().set("efsuns.POWER_RING.drop-chance", 100);
        StandInPlayer killer = at("killer", 30);
        StandInPlayer near = at("near", 15);
        StandInPlayer far = at("far", 60);
        StandInLiving pig = mob(EntityType.PIG, 0);
        // A pig with no killer sends no message to the nearby player.
        call(new EntityDeathEvent(pig, new ArrayList<>()));
        assertTrue(near.messages.isEmpty());

        StandInLiving zombie = mob(EntityType.ZOMBIE, 0);
        zombie.setKiller(killer);
        call(new EntityDeathEvent(zombie, new ArrayList<>()));
        List<Item> drops = server.world.getEntities().stream().filter(e -> e instanceof Item).map(e -> (Item) e).toList();
        assertEquals(1, drops.size());
        assertEquals("POWER_RING", drops.get(0).getItemStack().getItemMeta().getPersistentDataContainer().get(EfsunUtils.TYPE_KEY, PersistentDataType.STRING));
        // The player 15 blocks away and the killer 30 blocks away hear of the drop; the player at
        // 60 does not.
        assertEquals("[Efsun] Zombie dropped Power Ring!", last(near));
        assertEquals("[Efsun] Zombie dropped Power Ring!", last(killer));
        assertTrue(far.messages.isEmpty());
    }

    @Test
    void minerSpiritSparksWhenABlockBreaks() {
        StandInPlayer alice = at("alice", 0);
        call(new BlockBreakEvent(server.world.getBlockAt(1, 64, 0), alice));
        assertFalse(server.world.particles.contains(Particle.FIREWORKS_SPARK));
        wear(alice, efsun(EfsunItem.MINER_SPIRIT, Rarity.COMMON));
        call(new BlockBreakEvent(server.world.getBlockAt(1, 64, 0), alice));
        // With the spirit worn, one break adds exactly one spark.
        assertEquals(List.of(Particle.FIREWORKS_SPARK), server.world.particles);
    }
}
