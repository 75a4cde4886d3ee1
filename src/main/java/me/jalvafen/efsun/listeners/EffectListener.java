/*
 * Applies the effects of special items that each player keeps in numbered slots of their saved
 * data. Combat, death, block-break and fall events are routed to handlers that read those slot
 * items, decode each one's type and rarity from persistent data tags, and change damage, health,
 * velocity or potion effects. Mob deaths can also roll a new item to drop. Two pieces of state
 * live across events: per-player kill counters, and a set of players whose next fall damage is
 * cancelled after a sky strike.
 */
package me.jalvafen.efsun.listeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import me.jalvafen.efsun.EfsunSistemi;
import me.jalvafen.efsun.EfsunUtils;
import me.jalvafen.efsun.EfsunUtils.Rarity;
import me.jalvafen.efsun.items.EfsunItem;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class EffectListener implements Listener {

    /**
     * One generator is shared by the drop rolls and the vampire-fang chance roll.
     */
    private final Random random = new Random();
    /**
     * Counts warrior-spirit kills per player since that player's last buff. An entry is reset to
     * zero when the buff fires and is kept in memory for as long as this listener exists.
     */
    private final Map<UUID, Integer> killCounts = new HashMap<>();

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player p = event.getPlayer();

        // The particle is the item's only effect, so the equipment scan is skipped entirely when
        // its effects are turned off.
        if (!EfsunUtils.isEffectsEnabled(EfsunItem.MINER_SPIRIT)) {
            return;
        }

        // The loop breaks on the first match, so a block break gives one burst even if several
        // equipped items carry this type.
        for (ItemStack item : EfsunUtils.getEquippedItems(p)) {
            if (item == null) {
                continue;
            }
            EfsunItem type = getType(item);
            if (type == EfsunItem.MINER_SPIRIT) {
                // The offset of 0.5 on each axis moves the burst from the block's corner to its
                // centre.
                event.getBlock().getWorld().spawnParticle(Particle.FIREWORKS_SPARK,
                        event.getBlock().getLocation().add(0.5, 0.5, 0.5), 5, 0.2, 0.2, 0.2, 0.02);
                break;
            }
        }
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        // The two checks are independent, so a player hitting a player runs both handlers on the
        // same event. The attacker's changes come first and the victim's reduction applies to the
        // result: 10 base, +3 from a power ring gives 13, and a 20% necklace then gives 10.4.
        if (event.getDamager() instanceof Player) {
            Player attacker = (Player) event.getDamager();
            handleAttackerEffects(attacker, event);
        }
        if (event.getEntity() instanceof Player) {
            Player victim = (Player) event.getEntity();
            handleVictimEffects(victim, event);
        }
    }

    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        // getKiller is null when no player made the kill, and instanceof rejects null.
        if (event.getEntity().getKiller() instanceof Player) {
            Player killer = event.getEntity().getKiller();
            handleKillEffects(killer);
        }
        // Drops are rolled on every death of a listed mob, even when no player killed it.
        handleMobDrops(event);
    }

    private void handleMobDrops(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();

        // Only the listed hostile mob types can drop items; every other type returns here.
        switch (entity.getType()) {
            case ZOMBIE:
            case SKELETON:
            case SPIDER:
            case CAVE_SPIDER:
            case CREEPER:
            case ENDERMAN:
            case WITCH:
            case SLIME:
            case PHANTOM:
            case DROWNED:
            case HUSK:
            case STRAY:
            case BLAZE:
            case WITHER_SKELETON:
            case ZOMBIFIED_PIGLIN:
            case PIGLIN:
            case PIGLIN_BRUTE:
            case MAGMA_CUBE:
            case GHAST:
            case PILLAGER:
            case VINDICATOR:
            case EVOKER:
            case RAVAGER:
            case GUARDIAN:
            case ELDER_GUARDIAN:
                break;
            default:
                return;
        }

        // Each item type is rolled on its own, with the configured chance read as a percent. The
        // default of 0.5 means about 0.5%, and a chance of 2 passes when nextDouble*100 is at most
        // 2. At most one item drops, picked evenly from the types that passed.
        List<EfsunItem> possibleDrops = new ArrayList<>();
        for (EfsunItem item : EfsunItem.values()) {
            double chance = EfsunSistemi.getInstance().getConfig().getDouble("efsuns." + item.name() + ".drop-chance", 0.5);
            // A zero or negative chance takes the type out of the roll.
            if (chance <= 0) continue;

            if ((random.nextDouble() * 100) <= chance) {
                possibleDrops.add(item);
            }
        }

        if (possibleDrops.isEmpty()) {
            return;
        }

        EfsunItem selectedItem = possibleDrops.get(random.nextInt(possibleDrops.size()));
        // Rarity weights are about 50% common, 30% rare, 15% epic and 5% legendary. For example, a
        // roll of 87.3 falls past 80 but not past 95, so it gives EPIC.
        double rarityRoll = random.nextDouble() * 100;
        Rarity rarity;
        if (rarityRoll <= 50) rarity = Rarity.COMMON;
        else if (rarityRoll <= 80) rarity = Rarity.RARE;
        else if (rarityRoll <= 95) rarity = Rarity.EPIC;
        else rarity = Rarity.LEGENDARY;

        ItemStack drop = EfsunUtils.createItem(selectedItem, rarity);
        entity.getWorld().dropItemNaturally(entity.getLocation(), drop);

        // The set removes duplicates, so a killer standing within 20 blocks gets the message only
        // once.
        Set<Player> recipients = new HashSet<>();
        for (Entity e : entity.getNearbyEntities(20, 20, 20)) {
            if (e instanceof Player) recipients.add((Player) e);
        }
        // The killer is told even when they are farther away than the 20-block search box.
        if (entity.getKiller() != null) recipients.add(entity.getKiller());

        // %rarity% is filled with the rarity's color value, not its name.
        String rawMsg = EfsunUtils.getPrefix() + EfsunUtils.getMessage("mob-dropped-item")
                .replace("%entity%", entity.getName())
                .replace("%rarity%", rarity.getColor())
                .replace("%item%", EfsunUtils.getLocalizedItemName(selectedItem));

        // Color codes are converted after the placeholders are filled, so '&' codes inside the
        // substituted values are converted as well.
        String msg = ChatColor.translateAlternateColorCodes('&', rawMsg);
        for (Player p : recipients) {
            p.sendMessage(msg);
        }
    }

    private void handleKillEffects(Player killer) {
        // Effects come from the player's saved slot items, not from what they are holding or
        // wearing.
        ItemStack[] items = getActiveItems(killer);
        for (ItemStack item : items) {
            if (item == null || !item.hasItemMeta()) continue;

            EfsunItem type = getType(item);
            Rarity rarity = getRarity(item);
            
            if (type == EfsunItem.WARRIOR_SPIRIT && rarity != null) {
                UUID id = killer.getUniqueId();
                // The counter goes up once for each matching slot item, so two warrior-spirit
                // items add 2 for each kill.
                killCounts.put(id, killCounts.getOrDefault(id, 0) + 1);
                FileConfiguration config = EfsunSistemi.getInstance().getConfig();
                int requiredKills = config.getInt("efsuns.WARRIOR_SPIRIT.required-kills", 3);
                // With required-kills at 3, the third counted kill triggers the buff and sets the
                // counter back to 0.
                if (killCounts.get(id) >= requiredKills) {
                    killCounts.put(id, 0);
                    // The configured value is a duration in seconds, converted at 20 ticks per
                    // second: 15.0 gives 300 ticks.
                    double duration = config.getDouble("efsuns.WARRIOR_SPIRIT.values." + rarity.name(), 20.0);
                    int ticks = (int) (duration * 20);

                    // Each tier adds to the effects of the tier below it. Rare adds resistance,
                    // epic raises every effect to level II, and legendary also adds regeneration.
                    switch (rarity) {
                        case COMMON:
                            killer.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, ticks, 0)); // Amplifier 0 = Strength I
                            killer.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, ticks, 0));
                            break;
                        case RARE:
                            killer.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, ticks, 0));
                            killer.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, ticks, 0));
                            killer.addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, ticks, 0));
                            break;
                        case EPIC:
                            killer.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, ticks, 1)); // Amplifier 1 = Strength II
                            killer.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, ticks, 1));
                            killer.addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, ticks, 1));
                            break;
                        case LEGENDARY:
                            killer.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, ticks, 1));
                            killer.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, ticks, 1));
                            killer.addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, ticks, 1));
                            killer.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, ticks, 1));
                            break;
                    }

                    killer.playSound(killer.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.5f, 1f);
                    killer.sendMessage(EfsunUtils.getPrefix() + EfsunUtils.getMessage("warrior-spirit-active"));
                }
            }
        }
    }

    /**
     * Shared between the sky-strike hit and onFallDamage. An entry is added on a strike and
     * removed by the first fall damage it cancels, or by the 40-tick timer, whichever comes first.
     */
    private final Set<UUID> skyStrikeImmunity = new HashSet<>();

    @EventHandler
    public void onFallDamage(EntityDamageEvent event) {
        // Only one fall is cancelled per entry, because the entry is removed as soon as it is
        // used.
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL && event.getEntity() instanceof Player) {
            if (skyStrikeImmunity.contains(event.getEntity().getUniqueId())) {
                event.setCancelled(true);
                skyStrikeImmunity.remove(event.getEntity().getUniqueId());
            }
        }
    }

    private void handleAttackerEffects(Player attacker, EntityDamageByEntityEvent event) {
        ItemStack[] items = getActiveItems(attacker);
        for (ItemStack item : items) {
            if (item == null || !item.hasItemMeta()) continue;

            EfsunItem type = getType(item);
            Rarity rarity = getRarity(item);
            // Slot items without a readable type or rarity tag are skipped.
            if (type == null || rarity == null) continue;

            // The meaning of val depends on the type: a flat damage bonus for the power ring, a
            // percent chance for the vampire fang, a knockback scale for the iron fist, and a
            // percent per block fallen for the sky strike.
            double val = EfsunUtils.getEfsunValue(type, rarity);

            switch (type) {
                case POWER_RING:
                    // The bonus damage always applies; the effects toggle only controls the
                    // particles.
                    event.setDamage(event.getDamage() + val);
                    if (EfsunUtils.isEffectsEnabled(type)) {
                        event.getEntity().getWorld().spawnParticle(Particle.REDSTONE, event.getEntity().getLocation().add(0, 1, 0), 10, 0.3, 0.3, 0.3,
                                new Particle.DustOptions(Color.RED, 1));
                    }
                    break;
                case VAMPIRE_FANG:
                    // val is a percent chance, so a val of 25 heals on roughly one hit in four.
                    if ((random.nextDouble() * 100) <= val) {
                        FileConfiguration conf = EfsunSistemi.getInstance().getConfig();
                        double heal = conf.getDouble("efsuns.VAMPIRE_FANG.heal-per-hit", 1.0);
                        // Healing is capped at max health, and the same amount is also added to
                        // the damage dealt.
                        attacker.setHealth(Math.min(attacker.getMaxHealth(), attacker.getHealth() + heal));
                        event.setDamage(event.getDamage() + heal);
                        attacker.playSound(attacker.getLocation(), Sound.ENTITY_WITCH_DRINK, 0.5f, 1f);
                        
                        if (EfsunUtils.isEffectsEnabled(type)) {
                            Entity victim = event.getEntity();
                            Location start = victim.getLocation().add(0, 1, 0);
                            Location end = attacker.getLocation().add(0, 1, 0);
                            // Hearts are placed every 0.5 blocks from the victim toward the
                            // attacker, so a gap of 3 blocks gives 6 hearts. When both points
                            // match, the distance is 0 and the loop never runs.
                            Vector dir = end.toVector().subtract(start.toVector()).normalize();
                            for (double i =0; i < start.distance(end); i += 0.5) {
                                victim.getWorld().spawnParticle(Particle.HEART, start.clone().add(dir.clone().multiply(i)), 1, 0,0,0,0);
                            }
                        }
                    }
                    break;
                case IRON_FIST:
                    if (event.getEntity() instanceof LivingEntity) {
                        LivingEntity victim = (LivingEntity) event.getEntity();
                        // The look direction is scaled by val*0.1, and its vertical part is then
                        // replaced with 0.5. Looking up or down therefore shrinks the horizontal
                        // push. The result replaces the victim's velocity instead of adding to it.
                        Vector v = attacker.getLocation().getDirection().normalize().multiply(val * 0.1).setY(0.5);
                        victim.setVelocity(v);
                        FileConfiguration conf = EfsunSistemi.getInstance().getConfig();
                        // This extra damage comes from config alone and does not depend on rarity.
                        double extra = conf.getDouble("efsuns.IRON_FIST.extra-damage", 2.0);
                        event.setDamage(event.getDamage() + extra);

                        victim.getWorld().spawnParticle(Particle.EXPLOSION_LARGE, victim.getLocation(), 2);
                        
                        victim.getWorld().spawnParticle(Particle.BLOCK_CRACK, victim.getLocation(), 20, Bukkit.createBlockData(Material.IRON_BLOCK));
                        attacker.playSound(attacker.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.0f, 1.0f);

                        // Continuous smoke
                        new BukkitRunnable() {
                            // The task runs every tick starting one tick later. It spawns smoke
                            // while count is 0 through 20, which is 21 times, and stops early if
                            // the victim dies or becomes invalid.
                            int count = 0;
                            @Override
                            public void run() {
                                if (count > 20 || victim.isDead() || !victim.isValid()) {
                                    cancel();
                                    return;
                                }
                                victim.getWorld().spawnParticle(Particle.SMOKE_NORMAL, victim.getLocation(), 5, 0.1, 0.1, 0.1, 0.05);
                                victim.getWorld().spawnParticle(Particle.BLOCK_CRACK, victim.getLocation(), 2, Bukkit.createBlockData(Material.IRON_BLOCK));
                                count++;
                            }
                        }.runTaskTimer(EfsunSistemi.getInstance(), 1L, 1L);
                    }
                    break;
                case SKY_STRIKE:
                    float fallDistance = attacker.getFallDistance();
                    // A fall distance above one block means the attacker is falling while they
                    // strike.
                    if (fallDistance > 1.0f) {
                        FileConfiguration conf = EfsunSistemi.getInstance().getConfig();
                        int maxH = conf.getInt("efsuns.SKY_STRIKE.max-height-limit", 50);
                        double effectiveHeight = Math.min(maxH, fallDistance);
                        // extraPercent is a fraction, not a percent. With val 2, a 10-block fall
                        // and a limit of 50, it is 0.2, so 8 damage becomes 9.6. Falls longer than
                        // the limit count as the limit.
                        double extraPercent = (val * effectiveHeight) / 100.0;
                        double extraDamage = event.getDamage() * extraPercent;
                        event.setDamage(event.getDamage() + extraDamage);
                        Entity victim = event.getEntity();
                        
                        victim.getWorld().spawnParticle(Particle.TOTEM, victim.getLocation(), 30);
                        victim.getWorld().spawnParticle(Particle.FLAME, victim.getLocation(), 20);
                        victim.getWorld().spawnParticle(Particle.EXPLOSION_LARGE, victim.getLocation(), 15);
                        victim.getWorld().playSound(victim.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1f, 1f);
                        
                        // The action bar shows the bonus to one decimal place and the fall
                        // distance cut down to whole blocks.
                        attacker.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                                TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&',
                                        EfsunUtils.getMessage("sky-strike-hit")
                                                .replace("%damage%", String.format("%.1f", extraDamage))
                                                .replace("%blocks%", String.valueOf((int) fallDistance)))));

                        // Cancels the attacker's next fall damage for 40 ticks
                        skyStrikeImmunity.add(attacker.getUniqueId());
                        // Removes the immunity if no fall damage used it within 40 ticks, so it
                        // cannot cancel a later, unrelated fall.
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                skyStrikeImmunity.remove(attacker.getUniqueId());
                            }
                        }.runTaskLater(EfsunSistemi.getInstance(), 40L);
                    }
                    break;
            }
        }
    }

    private void handleVictimEffects(Player victim, EntityDamageByEntityEvent event) {
        ItemStack[] items = getActiveItems(victim);
        for (ItemStack item : items) {
            if (item == null || !item.hasItemMeta()) continue;

            EfsunItem type = getType(item);
            Rarity rarity = getRarity(item);

            // Only defense necklaces act here. Their reduction multiplies the damage, so val 20
            // gives ×0.8, and two such necklaces give ×0.64.
            if (type == EfsunItem.DEFENSE_NECKLACE && rarity != null) {
                double val = EfsunUtils.getEfsunValue(type, rarity);
                event.setDamage(event.getDamage() * (1.0 - (val / 100.0)));
                if (EfsunUtils.isEffectsEnabled(type))
                    victim.getWorld().spawnParticle(Particle.REDSTONE, victim.getLocation().add(0, 1, 0), 8, 0.4, 0.4, 0.4,
                            new Particle.DustOptions(Color.AQUA, 1));
            }
        }
    }

    /**
     * Items come back in the order of the configured slots. An empty slot gives a null entry,
     * which every caller skips.
     */
    private ItemStack[] getActiveItems(Player p) {
        List<Integer> slots = EfsunUtils.getSlots();
        List<ItemStack> list = new ArrayList<>();
        FileConfiguration data = EfsunSistemi.getInstance().getDataManager().getPlayerData(p.getUniqueId());
        for (int s : slots) list.add(data.getItemStack("items.slot" + s));
        return list.toArray(new ItemStack[0]);
    }

    /**
     * Any failure gives null: no meta, a missing tag (null passed to valueOf), or a name that is
     * not a known type.
     */
    private EfsunItem getType(ItemStack item) {
        try {
            return EfsunItem.valueOf(item.getItemMeta().getPersistentDataContainer().get(EfsunUtils.TYPE_KEY, PersistentDataType.STRING));
        } catch (Exception e) { return null; }
    }

    /**
     * Works the same way as getType, but reads the rarity tag and returns null on any failure.
     */
    private Rarity getRarity(ItemStack item) {
        try {
            return Rarity.valueOf(item.getItemMeta().getPersistentDataContainer().get(EfsunUtils.RARITY_KEY, PersistentDataType.STRING));
        } catch (Exception e) { return null; }
    }
}
