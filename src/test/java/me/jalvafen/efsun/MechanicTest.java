/*
 * Fires player events for the active efsuns and steps the server clock to follow their timers. It
 * covers gliding, double jumps, invisibility, the black hole pull and the shield cooldown, along
 * with the listeners that block placing, eating and totems, and the move handler that grants
 * flight and trails. Checks read flags the listeners set, such as allow-flight, flying, visibility
 * and fall cancellation, both when they are set and when a tick or landing clears them.
 */
package me.jalvafen.efsun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.jalvafen.efsun.EfsunUtils.Rarity;
import me.jalvafen.efsun.items.EfsunItem;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import standin.StandInLiving;
import standin.StandInPlayer;

class MechanicTest extends StandInTest {

    private void move(StandInPlayer player) {
        // The event goes half a block along x and z from where the player stands; the player's own
        // location is not changed.
        call(new PlayerMoveEvent(player, player.getLocation(), player.getLocation().add(0.5, 0, 0.5)));
    }

    private static void assertVelocity(double x, double y, double z, Vector velocity) {
        // Adding 0.0 turns -0.0 into 0.0, because List.equals compares boxed Doubles, whose equals
        // tells the two zeros apart.
        assertEquals(List.of(x, y, z), List.of(velocity.getX() + 0.0, velocity.getY() + 0.0, velocity.getZ() + 0.0));
    }

    @Test
    void windWingsGlideInTheAirUntilLandingOrTheirSeconds() {
        StandInPlayer alice = at("alice", 0);
        wear(alice, efsun(EfsunItem.WIND_WINGS, Rarity.COMMON));
        alice.setOnGround(false);
        // Sneaking while off the ground starts a common glide of 3 seconds, with flight and fall
        // protection.
        call(new PlayerToggleSneakEvent(alice, true));
        assertTrue(alice.isFlying());
        assertEquals("Wind Wings: gliding for 3 seconds.", last(alice));
        assertTrue(fallCancelled(alice));
        // With allow-flight cleared, a move during the glide grants it again.
        alice.setAllowFlight(false);
        move(alice);
        assertTrue(alice.getAllowFlight());
        call(new PlayerToggleSneakEvent(alice, true));
        // The second sneak is refused, with the cooldown text beginning at 29 although no ticks
        // have passed.
        assertTrue(last(alice).startsWith("Still on cooldown: 29"));
        alice.setOnGround(true);
        // Landing ends the glide within 20 ticks, clearing both flying and allow-flight.
        server.tick(20);
        assertFalse(alice.isFlying());
        assertFalse(alice.getAllowFlight());

        StandInPlayer bob = at("bob", 0);
        wear(bob, efsun(EfsunItem.WIND_WINGS, Rarity.COMMON));
        bob.setOnGround(false);
        call(new PlayerToggleSneakEvent(bob, true));
        // Bob is still flying on tick 59 and no longer on tick 61, so the glide ends after about
        // 60 ticks.
        server.tick(59);
        assertTrue(bob.isFlying());
        server.tick(2);
        assertFalse(bob.isFlying());
        server.tick(70);
        // Fall protection outlasts the glide while bob stays airborne, and it clears one tick
        // after landing.
        assertTrue(fallCancelled(bob));
        bob.setOnGround(true);
        server.tick(1);
        assertFalse(fallCancelled(bob));
    }

    @Test
    void doubleJumpLaunchesOutsideCreativeAndSparesTheFall() {
        StandInPlayer alice = at("alice", 0);
        StandInPlayer bob = at("bob", 0);
        assertFalse(call(new PlayerToggleFlightEvent(alice, true)).isCancelled());
        wear(alice, efsun(EfsunItem.DOUBLE_JUMP, Rarity.RARE));
        wear(bob, efsun(EfsunItem.DOUBLE_JUMP, Rarity.RARE));
        bob.setGameMode(GameMode.CREATIVE);
        assertFalse(call(new PlayerToggleFlightEvent(bob, true)).isCancelled());
        assertVelocity(0, 0, 0, bob.getVelocity());

        alice.setAllowFlight(true);
        alice.setOnGround(false);
        // In survival and in the air, the toggle is cancelled, allow-flight is removed, and a rare
        // jump sets the velocity to 1.0 up and 0.8 along z.
        assertTrue(call(new PlayerToggleFlightEvent(alice, true)).isCancelled());
        assertFalse(alice.getAllowFlight());
        assertVelocity(0, 1.0, 0.8, alice.getVelocity());
        assertEquals("Double jump!", last(alice));
        assertTrue(fallCancelled(alice));
        call(new PlayerToggleFlightEvent(alice, true));
        assertTrue(last(alice).startsWith("Still on cooldown"));
        alice.setOnGround(true);
        server.tick(12);
        assertFalse(fallCancelled(alice));
    }

    @Test
    void invisibilityCloakHidesWithACountdownThenShows() {
        StandInPlayer alice = at("alice", 0);
        StandInPlayer bob = at("bob", 0);
        wear(alice, efsun(EfsunItem.INVISIBILITY_CLOAK, Rarity.COMMON));
        // A right click in the air hides the wearer from other players.
        call(new PlayerInteractEvent(alice, Action.RIGHT_CLICK_AIR, null));
        assertFalse(bob.canSee(alice));
        server.tick(60);
        // On tick 60 the countdown shows one second left while alice is still hidden; on tick 61
        // the cloak ends.
        assertEquals("Invisible: 1 seconds left", last(alice));
        assertFalse(bob.canSee(alice));
        server.tick(1);
        assertTrue(bob.canSee(alice));
        assertEquals("You are visible again.", last(alice));
    }

    @Test
    void damageRevealsByChanceAndQuittingReveals() {
        StandInPlayer alice = at("alice", 0);
        StandInPlayer bob = at("bob", 0);
        StandInPlayer carol = at("carol", 0);
        wear(alice, efsun(EfsunItem.INVISIBILITY_CLOAK, Rarity.LEGENDARY));
        wear(bob, efsun(EfsunItem.INVISIBILITY_CLOAK, Rarity.LEGENDARY));
        call(new PlayerInteractEvent(alice, Action.LEFT_CLICK_AIR, null));
        assertTrue(carol.canSee(alice));
        call(new PlayerInteractEvent(alice, Action.RIGHT_CLICK_BLOCK, null));
        call(new PlayerInteractEvent(bob, Action.RIGHT_CLICK_AIR, null));
        // A left click does not trigger the cloak, but a right click on a block does. With a
        // reveal chance of 0 damage keeps alice hidden; with 1 it reveals her.
        plugin.getConfig().set("efsuns.INVISIBILITY_CLOAK.reveal-on-damage-chance", 0);
        alice.damage(1);
        assertFalse(carol.canSee(alice));
        plugin.getConfig().set("efsuns.INVISIBILITY_CLOAK.reveal-on-damage-chance", 1);
        alice.damage(1);
        assertTrue(carol.canSee(alice));
        // Quitting reveals bob, who was hidden by his own cloak.
        server.quit(bob);
        assertTrue(carol.canSee(bob));
    }

    @Test
    void blackHolePullsNonAlliesForItsDuration() {
        StandInPlayer alice = at("alice", 0);
        StandInPlayer ally = at("ally", 0);
        ally.teleport(new Location(server.world, 0, 64, 3));
        StandInPlayer enemy = at("enemy", -3);
        StandInLiving zombie = mob(EntityType.ZOMBIE, 3);
        StandInLiving distant = mob(EntityType.ZOMBIE, 9);
        wear(alice, efsun(EfsunItem.BLACK_HOLE_CRYSTAL, Rarity.COMMON));
        run(alice, "efsun ally add ally");
        assertTrue(call(new PlayerSwapHandItemsEvent(alice)).isCancelled());
        server.tick(1);
        // After one tick each non-ally in reach is pulled 0.8 toward alice: the zombie at +3 gets
        // -0.8 and the enemy at -3 gets +0.8. The ally and the zombie at 9 stay still.
        assertVelocity(-0.8, 0, 0, zombie.getVelocity());
        assertVelocity(0.8, 0, 0, enemy.getVelocity());
        assertVelocity(0, 0, 0, ally.getVelocity());
        assertVelocity(0, 0, 0, distant.getVelocity());
        server.tick(110);
        zombie.setVelocity(new Vector(0, 0, 0));
        // With its velocity zeroed after 111 ticks, the zombie gets no new pull in the next 20, so
        // the hole has ended by tick 131.
        server.tick(20);
        assertVelocity(0, 0, 0, zombie.getVelocity());
    }

    @Test
    void shieldEarringSetsTheShieldCooldownAfterAnAxeHit() {
        StandInPlayer alice = at("alice", 0);
        StandInLiving zombie = mob(EntityType.ZOMBIE, 1);
        zombie.getEquipment().setItemInMainHand(new ItemStack(Material.IRON_AXE));
        wear(alice, efsun(EfsunItem.SHIELD_EARRING, Rarity.EPIC));
        call(new EntityDamageByEntityEvent(zombie, alice, DamageCause.ENTITY_ATTACK, 5));
        server.tick(1);
        // Without blocking, an axe hit sets no shield cooldown.
        assertEquals(0, alice.getCooldown(Material.SHIELD));
        alice.setBlocking(true);
        call(new EntityDamageByEntityEvent(zombie, alice, DamageCause.ENTITY_ATTACK, 5));
        server.tick(1);
        // While alice is blocking, the epic earring leaves a 40 tick cooldown one tick after the
        // hit.
        assertEquals(40, alice.getCooldown(Material.SHIELD));
        assertEquals("Your shield recovered quickly!", last(alice));
    }

    @Test
    void efsunsCannotBePlacedOrEatenAndStopATotemWhileHeld() {
        StandInPlayer alice = at("alice", 0);
        ItemStack ring = efsun(EfsunItem.POWER_RING, Rarity.COMMON);
        // A normal block places but an efsun does not, and eating an efsun is cancelled. A totem
        // resurrection is cancelled here only when an efsun is in the off hand.
        assertFalse(call(new BlockPlaceEvent(server.world.getBlockAt(1, 64, 0), new ItemStack(Material.STONE), alice)).isCancelled());
        assertTrue(call(new BlockPlaceEvent(server.world.getBlockAt(1, 64, 0), ring, alice)).isCancelled());
        assertEquals("Efsun items cannot be placed.", last(alice));
        assertTrue(call(new PlayerItemConsumeEvent(alice, ring)).isCancelled());
        assertEquals("Efsun items cannot be consumed.", last(alice));
        assertFalse(call(new EntityResurrectEvent(alice)).isCancelled());
        alice.getInventory().setItemInOffHand(ring);
        assertTrue(call(new EntityResurrectEvent(alice)).isCancelled());
    }

    @Test
    void movingGivesFlightToDoubleJumpWearersAndTrails() {
        StandInPlayer alice = at("alice", 0);
        wear(alice, efsun(EfsunItem.DOUBLE_JUMP, Rarity.COMMON), efsun(EfsunItem.SPEED_RING, Rarity.COMMON));
        move(alice);
        // Moving while wearing double jump grants allow-flight and adds the efsun_fly metadata.
        // Walking leaves no trail, but sprinting adds one redstone particle.
        assertTrue(alice.getAllowFlight());
        assertTrue(alice.hasMetadata("efsun_fly"));
        assertTrue(server.world.particles.isEmpty());
        alice.setSprinting(true);
        move(alice);
        assertEquals(List.of(Particle.REDSTONE), server.world.particles);

        // With only a leap bracelet passed to wear, the next move takes flight and the metadata
        // away, and the move in the air adds a second redstone particle.
        wear(alice, efsun(EfsunItem.LEAP_BRACELET, Rarity.COMMON));
        move(alice);
        assertFalse(alice.getAllowFlight());
        assertFalse(alice.hasMetadata("efsun_fly"));
        alice.setOnGround(false);
        move(alice);
        assertEquals(List.of(Particle.REDSTONE, Particle.REDSTONE), server.world.particles);
    }
}
