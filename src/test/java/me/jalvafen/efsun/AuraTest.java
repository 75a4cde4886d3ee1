/*
 * Checks the periodic aura effects. Players are placed along the x axis with at, an owner is
 * equipped, the server clock is advanced, and then health and potion effects are read. Each
 * expectation is pinned to the exact tick of a run, and the tick just before it serves as the
 * negative check.
 */
package me.jalvafen.efsun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import me.jalvafen.efsun.EfsunUtils.Rarity;
import me.jalvafen.efsun.items.EfsunItem;

import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** AuraTask runs 20 ticks after enabling, then every 20 ticks. */
class AuraTest extends StandInTest {

    private StandInPlayer owner;

    /**
     * The allies must already be placed with at, because the ally command refuses a name that is
     * not online.
     */
    private void ownerWears(EfsunItem type, Rarity rarity, String... allies) {
        owner = at("owner", 0);
        wear(owner, efsun(type, rarity));
        for (String ally : allies) run(owner, "efsun ally add " + ally);
    }

    @Test
    void healthRegenHealsTheOwnerEveryPeriodUpToMaxHealth() {
        ownerWears(EfsunItem.HEALTH_REGEN, Rarity.RARE);
        owner.setHealth(10);
        // Rare regen heals 2 on tick 60, the third run, and nothing before it.
        server.tick(59);
        assertEquals(10, owner.getHealth());
        server.tick(1);
        assertEquals(12, owner.getHealth());
        // 19 plus 2 would be 21, so this checks that healing stops at the maximum of 20.
        owner.setHealth(19);
        server.tick(60);
        assertEquals(20, owner.getHealth());
    }

    @Test
    void areaRegenHealsTheOwnerAndAlliesWithinEight() {
        StandInPlayer ally = at("ally", 5);
        StandInPlayer farAlly = at("farally", 9);
        StandInPlayer stranger = at("stranger", 5);
        ownerWears(EfsunItem.AREA_REGEN, Rarity.EPIC, "ally", "farally");
        for (StandInPlayer p : new StandInPlayer[] { owner, ally, farAlly, stranger }) p.setHealth(10);
        // The epic area heal lands on tick 80, the fourth run.
        server.tick(79);
        assertEquals(10, owner.getHealth());
        server.tick(1);
        assertEquals(12, owner.getHealth());
        assertEquals(12, ally.getHealth());
        // The ally at 9 is past eight blocks and the stranger at 5 is not an ally, so both keep
        // 10.
        assertEquals(10, farAlly.getHealth());
        assertEquals(10, stranger.getHealth());
    }

    @Test
    void slownessAndBlindnessAurasSpareTheOwnerAndAllies() {
        StandInPlayer ally = at("ally", 2);
        StandInPlayer enemy = at("enemy", 2);
        // The enemy at 2 is reached and the player at 4 is not, so the common radius lies between
        // those two distances.
        StandInPlayer outside = at("outside", 4);
        owner = at("owner", 0);
        wear(owner, efsun(EfsunItem.SLOWNESS_AURA, Rarity.COMMON), efsun(EfsunItem.BLINDNESS_AURA, Rarity.COMMON));
        run(owner, "efsun ally add ally");
        server.tick(20);
        assertNotNull(enemy.getPotionEffect(PotionEffectType.SLOW));
        assertNotNull(enemy.getPotionEffect(PotionEffectType.BLINDNESS));
        for (StandInPlayer p : new StandInPlayer[] { owner, ally, outside }) {
            assertNull(p.getPotionEffect(PotionEffectType.SLOW));
            assertNull(p.getPotionEffect(PotionEffectType.BLINDNESS));
        }
    }

    @Test
    void heavenFlowerBlessesAlliesInRangeButNotTheOwner() {
        StandInPlayer ally = at("ally", 4);
        StandInPlayer stranger = at("stranger", 2);
        ownerWears(EfsunItem.HEAVEN_FLOWER, Rarity.COMMON, "ally");
        server.tick(20);
        assertEquals(0, ally.getPotionEffect(PotionEffectType.REGENERATION).getAmplifier());
        assertEquals(0, ally.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        assertNotNull(ally.getPotionEffect(PotionEffectType.SATURATION));
        // The owner wears the flower yet gets no regeneration, and the stranger at 2 misses out
        // for not being an ally.
        assertNull(owner.getPotionEffect(PotionEffectType.REGENERATION));
        assertNull(stranger.getPotionEffect(PotionEffectType.REGENERATION));
    }

    @Test
    void doomFlowerHurtsNonAlliesWithinItsRarityRange() {
        StandInPlayer ally = at("ally", 4);
        StandInPlayer enemy = at("enemy", 4);
        StandInPlayer outside = at("outside", 6);
        ownerWears(EfsunItem.DOOM_FLOWER, Rarity.EPIC, "ally");
        server.tick(20);
        assertEquals(0, enemy.getPotionEffect(PotionEffectType.BLINDNESS).getAmplifier());
        assertEquals(1, enemy.getPotionEffect(PotionEffectType.SLOW).getAmplifier());
        assertNotNull(enemy.getPotionEffect(PotionEffectType.HUNGER));
        assertNotNull(enemy.getPotionEffect(PotionEffectType.WITHER));
        // The epic flower deals 2 damage, 20 to 18, while the player at 6 is outside its range.
        assertEquals(18, enemy.getHealth());
        for (StandInPlayer p : new StandInPlayer[] { owner, ally, outside }) {
            assertEquals(20, p.getHealth());
            assertNull(p.getPotionEffect(PotionEffectType.WITHER));
        }
    }

    @Test
    void statsAreRefreshedEveryFortyRuns() {
        ownerWears(EfsunItem.SPEED_RING, Rarity.RARE);
        // Tick 800 is the fortieth run (20 plus 39 times 20), so speed first appears there, at
        // amplifier 1 for rare.
        server.tick(799);
        assertNull(owner.getPotionEffect(PotionEffectType.SPEED));
        server.tick(1);
        assertEquals(1, owner.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        // After switching to a common ring, the next refresh 800 ticks on lowers the amplifier to
        // 0.
        wear(owner, efsun(EfsunItem.SPEED_RING, Rarity.COMMON));
        server.tick(800);
        assertEquals(0, owner.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
    }
}
