/*
 * Turns items tagged as efsun into abilities and passive effects. Clicks, sneaking, hand swaps,
 * drops and a second space press while airborne are mapped to trigger names. handleTrigger reads
 * each equipped item's stored type, and when EfsunUtils.checkKey accepts the trigger,
 * executeEffect checks a per-player cooldown, starts the ability and records a new cooldown.
 * Abilities run as repeating scheduler tasks that share three in-memory UUID sets (fall immunity,
 * invisible players, active wind wings) with the damage, join, quit and move handlers, which read
 * and clear them. Other handlers block placing, consuming, dropping or totem use of these items
 * and replace the shield cooldown after an axe hit.
 */
package me.jalvafen.efsun.listeners;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.jalvafen.efsun.EfsunSistemi;
import me.jalvafen.efsun.EfsunUtils;
import me.jalvafen.efsun.items.EfsunItem;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class MechanicListener implements Listener {

    /**
     * Key is the player UUID, an underscore and the effect name; the value is the epoch
     * millisecond at which the cooldown ends. Entries are only overwritten by setCooldown and are
     * never removed in this class.
     */
    private final Map<String, Long> cooldowns = new HashMap<>();
    /**
     * Players whose FALL damage onDamageInvis cancels. Wind wings and double jump add entries,
     * their follow-up tasks remove them, and onQuit clears them.
     */
    private final Set<UUID> fallDamageImmunity = new HashSet<>(); 
    /**
     * Players hidden by the invisibility cloak. revealPlayer removes an entry and shows the player
     * again, and onJoin hides every listed player from each newcomer.
     */
    private final Set<UUID> invisiblePlayers = new HashSet<>();
    
    // Wind Wings Durumu Takibi
    private final Set<UUID> windWingsActive = new HashSet<>();
    // =========================================================================
    // ETKİNLİK YAKALAMA (TRIGGERS)
    // =========================================================================

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Physical actions such as pressure plates return here, before both the trigger and the
        // item check.
        if (event.getAction() == Action.PHYSICAL) return;
        String trigger = "";
        // The substring test covers both the AIR and the BLOCK form of each click; for example
        // RIGHT_CLICK_BLOCK becomes RIGHT_CLICK.
        if (event.getAction().name().contains("RIGHT")) trigger = "RIGHT_CLICK";
        else if (event.getAction().name().contains("LEFT")) trigger = "LEFT_CLICK";
        
        // The trigger is tested against every equipped item, not only the one in hand, because
        // handleTrigger scans all equipped slots.
        if (!trigger.isEmpty()) handleTrigger(event.getPlayer(), trigger, event);

        // This runs after the trigger, so the ability still fires, but a tagged ender eye,
        // experience bottle or firework rocket is not thrown or launched by its vanilla use.
        if (event.getItem() != null && EfsunUtils.isEfsun(event.getItem())) {
            Material m = event.getItem().getType();
            if (m == Material.ENDER_EYE || m == Material.EXPERIENCE_BOTTLE || m == Material.FIREWORK_ROCKET) event.setCancelled(true);
        }
    }

    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        // Only the start of sneaking counts. Releasing the key fires this event with isSneaking
        // false, and that case is ignored.
        if (event.isSneaking()) handleTrigger(event.getPlayer(), "SNEAK", event);
    }

    @EventHandler
    public void onSwap(PlayerSwapHandItemsEvent event) {
        // The vanilla swap is cancelled for every player, whether or not any equipped item uses
        // SWAP_HAND.
        event.setCancelled(true);
        handleTrigger(event.getPlayer(), "SWAP_HAND", event);
    }
    
    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        // A drop is blocked only when the dropped stack is tagged and some equipped item answers
        // to DROP. Otherwise the item drops normally.
        if (EfsunUtils.isEfsun(event.getItemDrop().getItemStack()) && hasEfsunWithTrigger(event.getPlayer(), "DROP")) {
            event.setCancelled(true);
            // The dropped stack need not be the item bound to DROP; every equipped item that
            // answers to DROP fires.
            handleTrigger(event.getPlayer(), "DROP", event);
        }
    }
    
    // Çift Zıplama: SPACE tuşu tespiti
    @EventHandler
    public void onToggleFlight(PlayerToggleFlightEvent event) {
        Player p = event.getPlayer();
        // Creative and spectator flight is left untouched.
        if (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR) return;
        
        // For survival players this event needs allowFlight to be on, which onMoveEffects grants
        // on landing to holders of a JUMP item. Cancelling it and revoking flight turns the second
        // space press into the jump ability instead of flight.
        if (hasEfsunWithTrigger(p, "JUMP")) {
            event.setCancelled(true);
            // With flight revoked, the player must land again before onMoveEffects re-enables it,
            // so the jump can fire only once per airtime.
            p.setAllowFlight(false);
            p.setFlying(false);
            handleTrigger(p, "JUMP", event);
        }
    }

    // =========================================================================
    // ANA TETİKLEYİCİ (HANDLER)
    // =========================================================================

    private void handleTrigger(Player player, String triggerName, Event originalEvent) {
        ItemStack[] equipped = EfsunUtils.getEquippedItems(player);

        // Each item is handled on its own. A second item of the same type is stopped by the
        // cooldown that executeEffect has just set for the first, for the four types that set one.
        for (ItemStack item : equipped) {
            if (item == null || !item.hasItemMeta()) continue;
            
            EfsunItem type = null;
            // A missing tag, or a stored name that matches no EfsunItem constant, leaves type null
            // and the item is skipped.
            try {
                String typeStr = item.getItemMeta().getPersistentDataContainer().get(EfsunUtils.TYPE_KEY, PersistentDataType.STRING);
                if(typeStr != null) type = EfsunItem.valueOf(typeStr);
            } catch (Exception e) {}

            if (type != null && EfsunUtils.checkKey(type, triggerName)) {
                executeEffect(player, type, item);
            }
        }
    }

    /**
     * Returns true at the first equipped item whose type answers to the trigger. Any failure while
     * reading an item's tag is swallowed and that item is skipped.
     */
    private boolean hasEfsunWithTrigger(Player p, String trigger) {
         for(ItemStack item : EfsunUtils.getEquippedItems(p)) {
             if(item == null) continue;
             try {
                 String typeStr = item.getItemMeta().getPersistentDataContainer().get(EfsunUtils.TYPE_KEY, PersistentDataType.STRING);
                 if(typeStr == null) continue;
                 EfsunItem type = EfsunItem.valueOf(typeStr);
                 if(EfsunUtils.checkKey(type, trigger)) return true;
             } catch (Exception e) {}
         }
         // No equipped items, or none that answers, gives false.
         return false;
    }

    // =========================================================================
    // EFEKT MERKEZİ (EXECUTE EFFECT)
    // =========================================================================

    private void executeEffect(Player p, EfsunItem type, ItemStack item) {
        EfsunUtils.Rarity rarity;
        try {
            // Enum.valueOf throws on a missing or unknown rarity. The effect is then dropped
            // without a message and without starting a cooldown.
            String rStr = item.getItemMeta().getPersistentDataContainer().get(EfsunUtils.RARITY_KEY, PersistentDataType.STRING);
            rarity = EfsunUtils.Rarity.valueOf(rStr);
        } catch (Exception e) { return; }

        // The meaning of val depends on the type: seconds of flight for wind wings, seconds hidden
        // for the cloak, a power multiplier for double jump and a pull range for the black hole.
        double val = EfsunUtils.getEfsunValue(type, rarity);
        // The cooldown is in seconds, read from efsuns.<TYPE>.cooldown, with 10 when the key is
        // absent.
        int cooldown = EfsunSistemi.getInstance().getConfig().getInt("efsuns." + type.name() + ".cooldown", 10);

        // The check comes before the effect. While the cooldown runs, the player only sees the
        // remaining time and nothing else happens.
        if (checkCooldown(p, type.name(), cooldown)) return;

        // Types without a case here do nothing, and unless they appear in the list below they set
        // no cooldown.
        switch (type) {
            // A glide that did not start (on the ground) records no cooldown.
            case WIND_WINGS: activateWindWings(p, val); if (!windWingsActive.contains(p.getUniqueId())) return; break;
            case DOUBLE_JUMP: activateDoubleJump(p, val); break;
            case INVISIBILITY_CLOAK: activateInvisibility(p, val, cooldown); break;
            // The body is empty and SHIELD_EARRING is not in the cooldown list, so its effect
            // comes only from onShieldDisable.
            case SHIELD_EARRING: activateShieldBoost(p); break; 
            case BLACK_HOLE_CRYSTAL: activateBlackHole(p, val); break;
        }
        
        // Cooldown yalnızca bu efekt türleri için ayarlanır
        if (type == EfsunItem.WIND_WINGS || type == EfsunItem.DOUBLE_JUMP || type == EfsunItem.INVISIBILITY_CLOAK || type == EfsunItem.BLACK_HOLE_CRYSTAL) {
            // The cooldown is recorded after the effect starts. For example, a cooldown of 10 set
            // at time T ms expires at T + 10000.
            setCooldown(p, type.name(), cooldown);
        }
    }

    // =========================================================================
    // 1. RÜZGAR KANATLARI
    // =========================================================================
    private void activateWindWings(Player p, double duration) {
        // Activation is refused on the ground. A repeat call during a running flight does not
        // start a second task.
        if (p.isOnGround() || windWingsActive.contains(p.getUniqueId())) return;
        
        // Uçuş/Düşme bloklaması için flag'ları ayarla
        windWingsActive.add(p.getUniqueId());
        // Immunity starts with the flight and lasts past its end, until the cleanup task below
        // sees the player land.
        fallDamageImmunity.add(p.getUniqueId());

        // Allow Flight'ı açarak uçuşu başlat
        p.setAllowFlight(true);
        // setFlying requires allowFlight to be on, hence the order of these two calls.
        p.setFlying(true);
        
        // Başlangıç fırlatma hızı
        Vector launch = p.getLocation().getDirection().normalize().multiply(1.5).setY(0.8); 
        // The look direction is scaled to 1.5 and its Y is then replaced with 0.8, whatever the
        // pitch. Looking straight down gives (0, -1.5, 0), which becomes (0, 0.8, 0), a straight
        // hop up.
        p.setVelocity(launch);
        
        // The duration is truncated for display, so 7.9 seconds shows as 7.
        sendActionBar(p, EfsunUtils.getMessage("windwings-active").replace("%time%", String.valueOf((int)duration)));
        p.playSound(p.getLocation(), Sound.ITEM_ELYTRA_FLYING, 1f, 1f);

        new BukkitRunnable() {
            // ticks counts server ticks elapsed. It rises by 2 each run to match the 2-tick
            // period, and maxTicks is seconds × 20; for example, 5 seconds gives 100 ticks, which
            // is 50 runs.
            int ticks = 0;
            final int maxTicks = (int)(duration * 20);

            @Override
            public void run() {
                // Landing only ends the flight once ticks exceeds 15, which is from the ninth run
                // (ticks 16) on. Going offline or reaching maxTicks ends it at once.
                if (!p.isOnline() || (p.isOnGround() && ticks > 15) || ticks >= maxTicks) {
                    // Bitiş Logic'i
                    windWingsActive.remove(p.getUniqueId()); // Anahtarı kaldır
                    p.setFlying(false);
                    
                    // Sadece Creative değilse FlyMode'u kapat
                    p.setAllowFlight(p.getGameMode() == GameMode.CREATIVE);
                    // The looping elytra sound started at launch and on every twentieth tick is
                    // stopped with the flight.
                    p.stopSound(Sound.ITEM_ELYTRA_FLYING);
                    
                    // Düşme hasarı bağışıklığını kaldır (3 saniye tolerans)
                    new BukkitRunnable() {
                        // This task first runs 60 ticks after the flight ends and then every tick.
                        // It removes immunity at the first tick the player is on the ground or
                        // offline.
                        public void run() {
                            // From 60 ticks after the flight ends, immunity is removed on the
                            // first tick the player is on the ground or offline.
                            if (p.isOnGround() || !p.isOnline()) {
                                fallDamageImmunity.remove(p.getUniqueId());
                                cancel();
                            }
                        }
                    }.runTaskTimer(EfsunSistemi.getInstance(), 60L, 1L); // 60 tick = 3 saniye
                    
                    // The cleanup task is already scheduled, so the flight task can stop.
                    cancel();
                    return;
                }

                // Uçuş mekaniği: Hafifçe ileri ve hafifçe yukarı itiş (Kontrollü Uçuş)
                Vector dir = p.getLocation().getDirection();
                // Bukkit's Vector.multiply changes dir itself and returns it, so vel and dir are
                // one object. The getY calls below therefore read 0.6 times the pitch component.
                Vector vel = dir.multiply(0.6); // İleri hızı ayarla
                
                // Oyuncu aşağı bakıyorsa yavaşça alçal, yukarı bakıyorsa sınırlı yüksel
                if (dir.getY() < 0) {
                    // Descent is half the scaled Y, floored at -0.2. A 30° downward look (Y about
                    // -0.5, scaled -0.3) gives -0.15, and a look straight down (-0.6 scaled) is
                    // capped at -0.2.
                    vel.setY(Math.max(dir.getY() * 0.5, -0.2)); // Düşme hızını hafif sınırla
                } else {
                    // Climb is 0.8 times the scaled Y plus 0.1, capped at 0.5. A Y of 0.5 (scaled
                    // 0.3) gives 0.34, and straight up (0.6 scaled) gives 0.58, capped to 0.5.
                    vel.setY(Math.min(dir.getY() * 0.8 + 0.1, 0.5)); // Yükselme hızını sınırla
                }
                
                // The velocity is overwritten on every run, so the player steers by looking
                // around.
                p.setVelocity(vel);
                
                // Uçuş sesi ve partikül efekti
                if (ticks % 20 == 0) p.playSound(p.getLocation(), Sound.ITEM_ELYTRA_FLYING, 0.5f, 1f);
                if (EfsunUtils.isEffectsEnabled(EfsunItem.WIND_WINGS)) {
                    p.spawnParticle(Particle.CLOUD, p.getLocation(), 1, 0.1, 0.1, 0.1, 0.01);
                    p.spawnParticle(Particle.END_ROD, p.getLocation(), 1, 0.1, 0.1, 0.1, 0.01);
                }
                
                // This must match the 2-tick period below, or the maxTicks and 15-tick thresholds
                // would measure a different time.
                ticks += 2;
            }
        }.runTaskTimer(EfsunSistemi.getInstance(), 0L, 2L); // Her 2 tickte çalışır
    }

    // =========================================================================
    // 2. ÇİFT ZIPLAMA 
    // =========================================================================
    private void activateDoubleJump(Player p, double powerMultiplier) {
        // Both base speeds come from config, with 0.6 up and 0.4 forward as defaults.
        double baseUp = EfsunSistemi.getInstance().getConfig().getDouble("efsuns.DOUBLE_JUMP.base-up-speed", 0.6);
        double baseFwd = EfsunSistemi.getInstance().getConfig().getDouble("efsuns.DOUBLE_JUMP.base-fwd-speed", 0.4);

        // Yüksek zıplama hissi: Yukarı ve ileri doğru hızlı bir itiş
        Vector v = p.getLocation().getDirection().multiply(baseFwd + (powerMultiplier * 0.2)).setY(baseUp + (powerMultiplier * 0.2));
        
        // With the defaults and a multiplier of 2, the look direction is scaled by 0.4 + 0.4 =
        // 0.8, and Y is then replaced with 0.6 + 0.4 = 1.0 whatever the pitch.
        p.setVelocity(v); 
        p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 1f);
        if (EfsunUtils.isEffectsEnabled(EfsunItem.DOUBLE_JUMP)) {
            p.spawnParticle(Particle.CLOUD, p.getLocation(), 20);
        }
        
        sendActionBar(p, EfsunUtils.getMessage("doublejump-msg"));
        
        // Zıplama sonrası yere inene kadar düşme hasarını engelle.
        fallDamageImmunity.add(p.getUniqueId());
        new BukkitRunnable() {
            int count = 0;
            public void run() { 
                // 10 saniye sonrası veya yere indikten sonra temizle
                if((p.isOnGround() && count > 10) || count++ > 200) { 
                    fallDamageImmunity.remove(p.getUniqueId()); 
                    cancel(); 
                } 
            }
        }.runTaskTimer(EfsunSistemi.getInstance(), 1L, 1L); 
    }

    // =========================================================================
    // 3. GÖRÜNMEZLİK PELERİNİ (Durum Bildiren ActionBar)
    // =========================================================================
    private void activateInvisibility(Player p, double duration, int cooldown) {
        // The duration is truncated to whole seconds, so 4.8 becomes 4, and that value drives both
        // the countdown and the message.
        int durationVal = (int) duration;
        invisiblePlayers.add(p.getUniqueId());
        
        for (Player online : Bukkit.getOnlinePlayers()) {
            // This hides the player only from players online right now. Players who join later are
            // hidden by onJoin.
            online.hidePlayer(EfsunSistemi.getInstance(), p);
        }

        p.playSound(p.getLocation(), Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1f, 1f);
        
        sendActionBar(p, EfsunUtils.getMessage("invisibility-active").replace("%time%", String.valueOf(durationVal)));
        
        // Efekt yayma (Particle)
        if (EfsunUtils.isEffectsEnabled(EfsunItem.INVISIBILITY_CLOAK)) {
             p.getWorld().spawnParticle(Particle.SMOKE_LARGE, p.getLocation().add(0, 1, 0), 30, 0.5, 0.5, 0.5, 0.1);
        }
        
        // ActionBar Sayacı (Kalan Süre Gösterimi)
new BukkitRunnable() {
    // The first run is immediate. With 5 seconds it shows 5, 4, 3, 2 and 1, one second apart, and
    // reveals on the sixth run, five seconds in.
    int timeLeft = durationVal;
    
    @Override
    public void run() {
        // If the player was already revealed by damage or quitting, the set no longer holds the ID
        // and the task stops. revealPlayer is then a no-op because its remove returns false.
        if (!p.isOnline() || !invisiblePlayers.contains(p.getUniqueId())) {
            revealPlayer(p);
            this.cancel();
            return;
        }
        
        if (timeLeft <= 0) {
            revealPlayer(p);
            sendActionBar(p, EfsunUtils.getMessage("invisibility-end"));
            this.cancel();
            return;
        }
        
        // ActionBar güncellemesi: Süre azaltma
        sendActionBar(p, EfsunUtils.getMessage("invisibility-active").replace("%time%", String.valueOf(timeLeft)));
        // Decrementing after the message means the last message shown is 1, never 0.
        timeLeft--;
    }
}.runTaskTimer(EfsunSistemi.getInstance(), 0L, 20L); // Her 1 saniyede bir (20 tick) çalışır.
    }

   /**
    * Empty on purpose; the earring acts only through onShieldDisable when an axe hits a blocking
    * player.
    */
   private void activateShieldBoost(Player p) {
    // Shield Earring pasif çalışır, bkz. onShieldDisable
}

    // =========================================================================
    // 5. DETAYLI KARA DELİK 
    // =========================================================================
    private void activateBlackHole(Player p, double range) {
        // Süre ve Çekme Hızı Konfigürasyonu
        int duration = EfsunSistemi.getInstance().getConfig().getInt("efsuns.BLACK_HOLE_CRYSTAL.active-duration", 5);
        // The active duration defaults to 5 seconds. Pull speed is the magnitude of the velocity
        // given to each pulled entity and defaults to 0.8.
        double pullSpeed = EfsunSistemi.getInstance().getConfig().getDouble("efsuns.BLACK_HOLE_CRYSTAL.pull-speed", 0.8);
        
        sendActionBar(p, EfsunUtils.getMessage("blackhole-active"));
        p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 2f, 0.5f);

        new BukkitRunnable() {
            int ticks = 0; 
            // Five seconds give maxTicks 100; with a step of 5 ticks per run, the task runs 20
            // times.
            final int maxTicks = duration * 20;

            @Override
            public void run() {
                // The closing sound plays only when the task ends while the caster is online or at
                // the time limit, not on every run.
                if (!p.isOnline() || ticks >= maxTicks) { 
                    p.playSound(p.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1f, 1f);
                    cancel(); 
                    return; 
                }

                // Portal partikül efekti
                if (EfsunUtils.isEffectsEnabled(EfsunItem.BLACK_HOLE_CRYSTAL)) {
                    p.getWorld().spawnParticle(Particle.PORTAL, p.getLocation(), 20);
                }
                
                // Her 10 tickte çekim işlemi
                if (ticks % 10 == 0) {
                    // ticks goes 0, 5, 10 and so on, so the pull happens on every second run,
                    // every 10 ticks. The search box reaches range blocks from the caster along
                    // each axis.
                    for (Entity e : p.getNearbyEntities(range, range, range)) {
                        if (e instanceof Player) {
                            Player target = (Player) e;
                            // Players in the caster's stored allies list are skipped.
                            if (target == p || isAlly(p, target)) continue;
                            
                            pullEntity(p, target, pullSpeed);
                            if (EfsunUtils.isEffectsEnabled(EfsunItem.BLACK_HOLE_CRYSTAL)) {
                                target.getWorld().spawnParticle(Particle.SQUID_INK, target.getLocation().add(0,1,0), 5, 0.1, 0.1, 0.1, 0.02);
                            }
                        } else if (e instanceof LivingEntity) {
                            // Non-player living entities are pulled with no ally check. Non-living
                            // entities such as dropped items or arrows are ignored.
                            pullEntity(p, e, pullSpeed);
                             if (EfsunUtils.isEffectsEnabled(EfsunItem.BLACK_HOLE_CRYSTAL)) {
                                e.getWorld().spawnParticle(Particle.SQUID_INK, e.getLocation().add(0,1,0), 5, 0.1, 0.1, 0.1, 0.02);
                            }
                        }
                    }
                }
                // This must match the 5-tick period, so that the ticks % 10 test and maxTicks
                // count real ticks.
                ticks += 5;
            }
        }.runTaskTimer(EfsunSistemi.getInstance(), 0L, 5L); // Her 5 tickte çalışır
    }

    // =========================================================================
    // HASAR KORUMASI VE YAN ETKİLER
    // =========================================================================

    @EventHandler
    public void onDamageInvis(EntityDamageEvent event) {
        // Every damage cause is considered here, including the fall damage that is cancelled
        // below.
        if(event.getEntity() instanceof Player) {
            Player p = (Player) event.getEntity();
            
            // Görünmez olunca hasar alırsa görünürlüğü bozma mekanizması
            if(invisiblePlayers.contains(p.getUniqueId())) {
                // The chance is compared with Math.random() in [0, 1) once per damage event. A
                // value of 1 or more always reveals, and 0 or less never does.
                double chance = EfsunSistemi.getInstance().getConfig().getDouble("efsuns.INVISIBILITY_CLOAK.reveal-on-damage-chance", 0.5);
                if(Math.random() < chance) { 
                    revealPlayer(p); 
                }
            }
            // Çift zıplama / rüzgar kanatları sonrası düşme hasarını engelle
            if (event.getCause() == EntityDamageEvent.DamageCause.FALL && fallDamageImmunity.contains(p.getUniqueId())) {
                 // The reveal roll comes first, so even a fall hit cancelled here can still end
                 // invisibility.
                 event.setCancelled(true);
                 p.spawnParticle(Particle.BLOCK_CRACK, p.getLocation(), 10, Bukkit.createBlockData(Material.WHITE_WOOL));
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) { 
        // revealPlayer shows the player to everyone and clears the entry before the player leaves.
        // Cooldowns are kept across sessions.
        revealPlayer(e.getPlayer()); 
        fallDamageImmunity.remove(e.getPlayer().getUniqueId()); 
        windWingsActive.remove(e.getPlayer().getUniqueId()); // Wind Wings anahtarını temizle
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Players under the invisibility cloak stay hidden from those who join later.
        for (UUID id : invisiblePlayers) {
            // getPlayer returns null when the hidden player is not online, and such entries are
            // skipped.
            Player hidden = Bukkit.getPlayer(id);
            if (hidden != null) e.getPlayer().hidePlayer(EfsunSistemi.getInstance(), hidden);
        }
    }
    
    // =========================================================================
    // YARDIMCI METODLAR (UTILS)
    // =========================================================================

    private double getBestEfsunValue(Player p, EfsunItem targetType) {
        // Reads items from the player's stored data slots, not from the live inventory. It returns
        // the highest value among items of the wanted type, or 0 when there is none, so callers
        // treat > 0 as owning one.
        FileConfiguration data = EfsunSistemi.getInstance().getDataManager().getPlayerData(p.getUniqueId());
        List<Integer> slots = EfsunUtils.getSlots();
        double maxVal = 0;

        for (Integer slot : slots) {
            // The data path is "items.slot" plus the slot number; slot 3 reads items.slot3.
            ItemStack item = data.getItemStack("items.slot" + slot);
            if (item == null || !item.hasItemMeta()) continue;
            
            try {
                String typeStr = item.getItemMeta().getPersistentDataContainer().get(EfsunUtils.TYPE_KEY, PersistentDataType.STRING);
                if(typeStr == null) continue;
                EfsunItem type = EfsunItem.valueOf(typeStr);
                
                if (type == targetType) {
                    String rarityStr = item.getItemMeta().getPersistentDataContainer().get(EfsunUtils.RARITY_KEY, PersistentDataType.STRING);
                    EfsunUtils.Rarity rarity = EfsunUtils.Rarity.valueOf(rarityStr);
                    double val = EfsunUtils.getEfsunValue(targetType, rarity);
                    // If several items share the type, the strongest rarity's value wins.
                    if (val > maxVal) maxVal = val;
                }
            } catch (Exception e) {}
        }
        return maxVal;
    }

    private void pullEntity(Player center, Entity target, double speed) {
        // The vector points from the target to the caster. It is normalized and then scaled, so
        // the pull is equally strong at any distance.
        Vector v = center.getLocation().toVector().subtract(target.getLocation().toVector());
        v.normalize().multiply(speed);
        target.setVelocity(v);
    }

    private void revealPlayer(Player p) {
        // remove returns true only if the player was hidden, so repeat calls neither show the
        // player again nor play the sound.
        if (invisiblePlayers.remove(p.getUniqueId())) { 
            for (Player online : Bukkit.getOnlinePlayers()) {
                online.showPlayer(EfsunSistemi.getInstance(), p);
            }
            p.playSound(p.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 1f); 
        }
    }

    private boolean checkCooldown(Player p, String key, int seconds) {
        // The key combines the UUID and the effect name, so each player has a separate timer for
        // each effect.
        String fullKey = p.getUniqueId() + "_" + key;
        if (cooldowns.containsKey(fullKey)) {
            // Integer division rounds down to whole seconds, so 2999 ms left shows as 0 while
            // still blocking.
            long remaining = cooldowns.get(fullKey) - System.currentTimeMillis();
            if (remaining > 0) {
                sendActionBar(p, EfsunUtils.getMessage("cooldown").replace("%time%", String.valueOf(remaining/1000)));
                return true;
            }
        }
        // A missing or expired entry allows the effect. Expired entries stay in the map until
        // overwritten.
        return false;
    }

    private void setCooldown(Player p, String key, int seconds) {
        // 1000L makes the multiplication use long arithmetic.
        cooldowns.put(p.getUniqueId() + "_" + key, System.currentTimeMillis() + (seconds * 1000L));
    }

    private boolean isAlly(Player p, Player t) {
        // Only the caster's own allies list is consulted, and it must hold UUID strings, so
        // alliance here is one-way.
        return EfsunSistemi.getInstance().getDataManager().getPlayerData(p.getUniqueId()).getStringList("allies").contains(t.getUniqueId().toString());
    }

    private void sendActionBar(Player p, String msg) { 
        // &-style color codes in the configured messages are converted before sending.
        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(org.bukkit.ChatColor.translateAlternateColorCodes('&', msg))); 
    }
    
    @EventHandler
public void onMoveEffects(PlayerMoveEvent event) {
    if (event.getFrom().getBlockX() == event.getTo().getX() && event.getFrom().getBlockZ() == event.getTo().getZ()) return;

    Player p = event.getPlayer();
    
    // 1. Speed Ring Efekti: Hızlı hareket ediyorsa izler bırak
    if (p.isSprinting() && getBestEfsunValue(p, EfsunItem.SPEED_RING) > 0) {
        if (EfsunUtils.isEffectsEnabled(EfsunItem.SPEED_RING)) {
            // Koşuda mavi/hava partiküllerini yay
            p.getWorld().spawnParticle(Particle.REDSTONE, p.getLocation().add(0, 0.1, 0), 1, 0.1, 0, 0.1, new Particle.DustOptions(org.bukkit.Color.AQUA, 0.8f));
        }
    }
    
    // 2. Leap Bracelet Efekti: Havada süzülüyorsa yeşil izler bırak
    if (!p.isOnGround() && getBestEfsunValue(p, EfsunItem.LEAP_BRACELET) > 0) {
        if (EfsunUtils.isEffectsEnabled(EfsunItem.LEAP_BRACELET)) {
            // Havada yeşil partiküllerini yay
            p.getWorld().spawnParticle(Particle.REDSTONE, p.getLocation().add(0, 0.1, 0), 1, 0.1, 0, 0.1, new Particle.DustOptions(org.bukkit.Color.LIME, 0.8f));
        }
    }
    
    // 3. Wind Wings Flight Fix (Hareket Anında Uçuş Durumunu Koru)
    if (p.isOnGround()) {
        // On the ground, players with neither running wings nor a JUMP item lose flight only if
        // this class granted it, as marked by efsun_fly. Players with either one regain
        // allowFlight, so their next space press reaches onToggleFlight.
        if (!windWingsActive.contains(p.getUniqueId()) && !hasEfsunWithTrigger(p, "JUMP")) {
             if (p.hasMetadata("efsun_fly")) {
                p.setAllowFlight(false);
                p.setFlying(false);
                p.removeMetadata("efsun_fly", EfsunSistemi.getInstance());
             }
        } else if (!p.getAllowFlight()) {
             p.setAllowFlight(true);
             // The marker records who received flight here, so flight granted elsewhere is never
             // revoked by the branch above.
             p.setMetadata("efsun_fly", new org.bukkit.metadata.FixedMetadataValue(EfsunSistemi.getInstance(), true));
        }
    }
}

@EventHandler(priority = EventPriority.HIGHEST)
public void onPlayerMoveKickFix(PlayerMoveEvent event) {
     // Wind Wings Aktifken hareket anında yanlışlıkla oyundan kickleme engeli
     if (windWingsActive.contains(event.getPlayer().getUniqueId()) && !event.getPlayer().getAllowFlight()) {
         // HIGHEST runs after most other move handlers, and this keeps allowFlight on for the
         // whole time the wings task is running.
         event.getPlayer().setAllowFlight(true);
     }
}

// Shield Earring Tamir Mekaniği
@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
public void onShieldDisable(EntityDamageByEntityEvent event) {
    // MONITOR with ignoreCancelled means this runs last and only for hits that went through.
    if (!(event.getEntity() instanceof Player)) return;
    
    Player victim = (Player) event.getEntity();
    
    // Oyuncu kalkan kullanıyor mu?
    if (!victim.isBlocking()) return; 

    // Hasar baltadan mı geliyor?
    if (event.getDamager() instanceof LivingEntity) {
        LivingEntity damager = (LivingEntity) event.getDamager();
        ItemStack weapon = damager.getEquipment().getItemInMainHand();
        
        // Any material name containing "_AXE" matches, such as IRON_AXE. Pickaxes do not match,
        // because the AXE in PICKAXE follows a K, not an underscore.
        if (weapon.getType().name().contains("_AXE")) {
            // Shield Earring Oyuncuda Var mı?
            double newCooldownSeconds = getBestEfsunValue(victim, EfsunItem.SHIELD_EARRING);
            
            // The delay of one tick lets the cooldown from this hit be applied first, so
            // setCooldown replaces it instead of being replaced.
            if (newCooldownSeconds > 0) {
                // 1 tick sonra kalkan cooldown'unu Shield Earring süresiyle değiştir
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // Cooldown süresi (saniye * 20) tick (Örn: 7.0 sn -> 140 tick)
                        victim.setCooldown(Material.SHIELD, (int)(newCooldownSeconds * 20));
                        
                        // Actionbar'da Daha Vurgulu Mesaj
                        sendActionBar(victim, EfsunUtils.getMessage("shield-recovered")); 

                        // Ses ve Parçacık Efektleri (Kalkanın Toparlandığını Hissettirmek İçin)
                        victim.playSound(victim.getLocation(), Sound.ITEM_ARMOR_EQUIP_CHAIN, 1f, 2.0f); // Yüksek tonda zırh sesi
                        if (EfsunUtils.isEffectsEnabled(EfsunItem.SHIELD_EARRING)) {
                            // Villager happy efekti, pozitif yenilenme hissi verir
                            victim.getWorld().spawnParticle(Particle.VILLAGER_HAPPY, victim.getLocation().add(0, 1, 0), 10, 0.3, 0.5, 0.3, 0.05);
                        }
                    }
                }.runTaskLater(EfsunSistemi.getInstance(), 1L);
            }
        }
    }
}

// Eşya Yerleştirmeyi Engelle
@EventHandler(priority = EventPriority.LOWEST)
public void onBlockPlace(BlockPlaceEvent event) {
    // LOWEST runs first, so later handlers already see the placement cancelled.
    if (EfsunUtils.isEfsun(event.getItemInHand())) {
        event.setCancelled(true);
        sendActionBar(event.getPlayer(), EfsunUtils.getMessage("cannot-place"));
    }
}

// Eşya Tüketmeyi Engelle (Yemek, İksir vb.)
@EventHandler(priority = EventPriority.LOWEST)
public void onConsume(PlayerItemConsumeEvent event) {
     // Cancelling here keeps the tagged item from being eaten or drunk, and the player is told
     // why.
     if (EfsunUtils.isEfsun(event.getItem())) {
        event.setCancelled(true);
        sendActionBar(event.getPlayer(), EfsunUtils.getMessage("cannot-consume"));
    }
}

// Elde Efsun varken diriliş totemini engelle
@EventHandler(priority = EventPriority.LOWEST)
public void onResurrect(EntityResurrectEvent event) {
    if (event.getEntity() instanceof Player) {
        Player p = (Player) event.getEntity();
        // Oyuncunun elinde Efsun varsa diriliş pes etsin
        if (EfsunUtils.isEfsun(p.getInventory().getItemInMainHand()) || EfsunUtils.isEfsun(p.getInventory().getItemInOffHand())) {
            // Cancelling blocks the totem whenever either hand holds a tagged item, even if the
            // totem sits in the other hand.
            event.setCancelled(true);
        }
    }
}
}
