/*
 * Runs repeatedly and applies each online player's equipped efsun effects. Every run increments
 * one shared tick counter, and the periodic work is gated on that counter being divisible by a
 * period. For each equipped item, the type and rarity enum names are read from its tags and turned
 * into a numeric value, which handleAura uses. handleAura either heals the wearer, heals allies in
 * a fixed area, or applies effects to players within a range that depends on the type. Ally status
 * comes from the wearer's stored "allies" list, and a player always counts as their own ally.
 */
package me.jalvafen.efsun.tasks;

import java.util.ArrayList;
import java.util.List;

import me.jalvafen.efsun.EfsunSistemi;
import me.jalvafen.efsun.EfsunUtils;
import me.jalvafen.efsun.items.EfsunItem;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class AuraTask extends BukkitRunnable {

    /**
     * The counter is shared by all players, so every player's periodic effects fire on the same
     * runs.
     */
    private int tick = 0;

    @Override
    public void run() {
        tick++;
        // On the run after 1,000,000 the counter becomes 0. Zero is divisible by every period, so
        // all periodic effects fire on that run.
        if (tick > 1000000) tick = 0;

        for (Player player : Bukkit.getOnlinePlayers()) {
            FileConfiguration data = EfsunSistemi.getInstance().getDataManager().getPlayerData(player.getUniqueId());
            ItemStack[] equipped = EfsunUtils.getEquippedItems(player);
            
            // Stats are refreshed on every 40th run, before this run's auras are applied.
            if (tick % 40 == 0) EfsunUtils.updatePlayerStats(player);
            
            for (ItemStack item : equipped) {
                if (item == null || !item.hasItemMeta()) continue;
                String typeStr = item.getItemMeta().getPersistentDataContainer().get(EfsunUtils.TYPE_KEY, PersistentDataType.STRING);
                String rarityStr = item.getItemMeta().getPersistentDataContainer().get(EfsunUtils.RARITY_KEY, PersistentDataType.STRING);
                if (typeStr == null || rarityStr == null) continue;

                // valueOf throws IllegalArgumentException for names not in the enums, so such an
                // item is skipped and the other items are still handled.
                try {
                    EfsunItem type = EfsunItem.valueOf(typeStr);
                    EfsunUtils.Rarity rarity = EfsunUtils.Rarity.valueOf(rarityStr);
                    double val = EfsunUtils.getEfsunValue(type, rarity);
                    handleAura(player, type, val, data);
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    private void handleAura(Player player, EfsunItem type, double val, FileConfiguration data) {
        // On runs where tick is divisible by the period (default 3), the wearer heals by val,
        // capped at max health. Example: health 18, max 20, val 4 gives 20. The heart appears only
        // when healing took place.
        if (type == EfsunItem.HEALTH_REGEN) {
            int periodSeconds = EfsunSistemi.getInstance().getConfig().getInt("efsuns.HEALTH_REGEN.period-seconds", 3);
            if (tick % periodSeconds == 0) {
                if (player.getHealth() < player.getMaxHealth()) {
                    player.setHealth(Math.min(player.getMaxHealth(), player.getHealth() + val));
                    if (EfsunUtils.isEffectsEnabled(type)) player.spawnParticle(Particle.HEART, player.getLocation().add(0, 1.5, 0), 1);
                }
            }
            return;
        }

        // The area is a box with half-size 8 around the wearer. Allies in it, the wearer included,
        // are healed, and their particles appear even at full health. The ring step of π/12 places
        // 24 particles on a radius of 8.
        if (type == EfsunItem.AREA_REGEN) {
            int period = EfsunSistemi.getInstance().getConfig().getInt("efsuns.AREA_REGEN.period-seconds", 2);
            if (tick % period == 0) {
                double range = 8.0;
                List<Player> targets = new ArrayList<>();
                targets.add(player);
                for (Entity e : player.getNearbyEntities(range, range, range)) {
                    if (e instanceof Player) targets.add((Player) e);
                }
                for (Player target : targets) {
                    if (isAlly(player, target, data)) {
                        if (target.getHealth() < target.getMaxHealth()) {
                            target.setHealth(Math.min(target.getMaxHealth(), target.getHealth() + val));
                        }
                        if (EfsunUtils.isEffectsEnabled(type)) {
                            target.spawnParticle(Particle.VILLAGER_HAPPY, target.getLocation().add(0, 1, 0), 3, 0.2, 0.5, 0.2, 0);
                        }
                    }
                }
                if (EfsunUtils.isEffectsEnabled(type)) {
                    for (double angle = 0; angle < Math.PI * 2; angle += Math.PI / 12) {
                        double x = Math.cos(angle) * range;
                        double z = Math.sin(angle) * range;
                        player.getWorld().spawnParticle(Particle.VILLAGER_HAPPY, player.getLocation().add(x, 0.1, z), 1, 0, 0, 0, 0);
                    }
                }
            }
            return;
        }

        // The three listed auras use val as their range. DOOM_FLOWER reads its range from config
        // by rarity name, defaulting to 5. Any other type keeps range 0 and returns.
        double range = 0;
        if (type == EfsunItem.SLOWNESS_AURA || type == EfsunItem.BLINDNESS_AURA || type == EfsunItem.HEAVEN_FLOWER) {
            range = val;
        } else if (type == EfsunItem.DOOM_FLOWER) {
            // Only the value reaches handleAura, so the rarity is looked up again from the
            // equipped items.
            String rarityStr = getRarityOfItem(player, type);
            range = EfsunSistemi.getInstance().getConfig().getDouble("efsuns.DOOM_FLOWER.range-values." + rarityStr, 5.0);
        }
        
        if (range <= 0) return;
        List<Player> targets = new ArrayList<>();
        targets.add(player);
        // getNearbyEntities searches a box with half-size range, not a sphere, so corner targets
        // can be farther than range. The wearer is added first so the switch can handle
        // self-targeting.
        for (Entity e : player.getNearbyEntities(range, range, range)) {
            if (e instanceof Player) targets.add((Player) e);
        }
        for (Player target : targets) {
            boolean isAlly = isAlly(player, target, data);
            switch (type) {
                // Only allies other than the wearer get these effects. The configured levels are
                // counted from 1, so 1 is subtracted to get the potion amplifier. The effects are
                // applied again on every run while the target stays in range.
                case HEAVEN_FLOWER:
                    if (isAlly && !target.getUniqueId().equals(player.getUniqueId())) {
                        int rLvl = EfsunSistemi.getInstance().getConfig().getInt("efsuns.HEAVEN_FLOWER.regen-level", 1) - 1;
                        int sLvl = EfsunSistemi.getInstance().getConfig().getInt("efsuns.HEAVEN_FLOWER.speed-level", 2) - 1;
                        target.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, rLvl));
                        target.addPotionEffect(new PotionEffect(PotionEffectType.SATURATION, 200, 0));
                        target.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, sLvl));
                        if (EfsunUtils.isEffectsEnabled(type)) {
                            target.getWorld().spawnParticle(Particle.END_ROD, target.getLocation().add(0, 1, 0), 3, 0.3, 0.5, 0.3, 0.01);
                            if (tick % 20 == 0) target.getWorld().spawnParticle(Particle.VILLAGER_HAPPY, target.getLocation().add(0, 2, 0), 2, 0.2, 0.2, 0.2, 0);
                        }
                    }
                    break;
                // Only non-allies are slowed. When effects are on, every 40th run draws 12 smoke
                // particles (step π/6) on a circle of the aura radius.
                case SLOWNESS_AURA:
                    if (!isAlly) target.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 40, 0));
                    if (EfsunUtils.isEffectsEnabled(type) && tick % 40 == 0) {
                        for (double angle = 0; angle < Math.PI * 2; angle += Math.PI / 6) {
                            double x = Math.cos(angle) * range;
                            double z = Math.sin(angle) * range;
                            player.getWorld().spawnParticle(Particle.SMOKE_NORMAL, player.getLocation().add(x, 0.1, z), 1, 0, 0, 0, 0);
                        }
                    }
                    break;
                // Works like SLOWNESS_AURA but gives blindness and draws squid-ink particles.
                case BLINDNESS_AURA:
                    if (!isAlly) target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 0));
                    if (EfsunUtils.isEffectsEnabled(type) && tick % 40 == 0) {
                        for (double angle = 0; angle < Math.PI * 2; angle += Math.PI / 6) {
                            double x = Math.cos(angle) * range;
                            double z = Math.sin(angle) * range;
                            player.getWorld().spawnParticle(Particle.SQUID_INK, player.getLocation().add(x, 0.1, z), 1, 0, 0, 0, 0);
                        }
                    }
                    break;
                // On each run, every non-ally in range takes val damage and gets blindness,
                // slowness, hunger (amplifier 2) and wither (amplifier 1). The blindness and
                // slowness levels come from config, counted from 1.
                case DOOM_FLOWER:
                    if (!isAlly) {
                        int bLvl = EfsunSistemi.getInstance().getConfig().getInt("efsuns.DOOM_FLOWER.blindness-level", 2) - 1;
                        int sLvl = EfsunSistemi.getInstance().getConfig().getInt("efsuns.DOOM_FLOWER.slowness-level", 3) - 1;
                        target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 60, bLvl));
                        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 60, sLvl));
                        target.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 100, 2));
                        target.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 40, 1));
                        target.damage(val);
                        if (EfsunUtils.isEffectsEnabled(type)) {
                            target.getWorld().spawnParticle(Particle.DRAGON_BREATH, target.getLocation().add(0, 1, 0), 5, 0.3, 0.5, 0.3, 0.02);
                            target.getWorld().spawnParticle(Particle.SMOKE_NORMAL, target.getLocation().add(0, 1, 0), 3, 0.2, 0.2, 0.2, 0.01);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Returns the rarity tag of the first equipped item whose type tag matches. "YAYGIN" is the
     * result when none matches.
     */
    private String getRarityOfItem(Player p, EfsunItem type) {
        for (ItemStack item : EfsunUtils.getEquippedItems(p)) {
            if (item == null || !item.hasItemMeta()) continue;
            String t = item.getItemMeta().getPersistentDataContainer().get(EfsunUtils.TYPE_KEY, PersistentDataType.STRING);
            if (type.name().equals(t)) return item.getItemMeta().getPersistentDataContainer().get(EfsunUtils.RARITY_KEY, PersistentDataType.STRING);
        }
        return "YAYGIN";
    }

    /**
     * Only the wearer's own allies list is checked, not the target's. Entries are compared as UUID
     * strings.
     */
    private boolean isAlly(Player player, Player target, FileConfiguration data) {
        if (player.getUniqueId().equals(target.getUniqueId())) return true;
        List<String> allies = data.getStringList("allies");
        return allies.contains(target.getUniqueId().toString());
    }
}
