package me.jalvafen.efsun;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import me.jalvafen.efsun.items.EfsunItem;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInLiving;
import standin.StandInPlayer;
import standin.StandInServer;

/** Loads the plug-in from target/classes by its plugin.yml into a fresh stand-in server. */
abstract class StandInTest {
    @TempDir
    Path root;
    StandInServer server;
    EfsunSistemi plugin;

    @BeforeEach
    void start() {
        server = new StandInServer(root.toFile());
        plugin = (EfsunSistemi) server.load(new File("target/classes"));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    File dataFile(String path) {
        return new File(plugin.getDataFolder(), path);
    }

    /** Sets values in the data folder's config.yml before the server starts again. */
    void restartWithConfig(Object... pathsAndValues) throws IOException {
        // Stops first; start then builds a new server over the same temporary root, so the edited
        // config.yml is still there for the new plug-in.
        stop();
        File file = dataFile("config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        // Arguments come as path, value pairs: ("a.b", 3) sets one path, and an odd count fails
        // with ArrayIndexOutOfBoundsException on the last path.
        for (int i = 0; i < pathsAndValues.length; i += 2) config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        config.save(file);
        start();
    }

    StandInPlayer at(String name, double x) {
        StandInPlayer player = server.join(name);
        // Only x varies, so players at 0 and 5 stand 5 blocks apart.
        player.teleport(new Location(server.world, x, 64, 0));
        return player;
    }

    StandInLiving mob(EntityType type, double x) {
        return (StandInLiving) server.world.spawnEntity(new Location(server.world, x, 64, 0), type);
    }

    void run(CommandSender sender, String line) {
        server.dispatchCommand(sender, line);
    }

    <T extends Event> T call(T event) {
        server.callEvent(event);
        return event;
    }

    /** Whether the plug-in cancels a fall's damage to the player. */
    boolean fallCancelled(StandInPlayer player) {
        // A fall of 4 damage; call hands back the same event, so its cancelled flag can be read.
        return call(new EntityDamageEvent(player, DamageCause.FALL, 4)).isCancelled();
    }

    static String last(List<String> messages) {
        // Strips colour codes from the newest message; an empty list throws
        // IndexOutOfBoundsException.
        return ChatColor.stripColor(messages.get(messages.size() - 1));
    }

    static String last(StandInPlayer player) {
        return last(player.messages);
    }

    static ItemStack efsun(EfsunItem type, EfsunUtils.Rarity rarity) {
        return EfsunUtils.createItem(type, rarity);
    }

    /** Saves these efsuns, and no others, as worn in the player file, as closing the menu does. */
    void wear(StandInPlayer player, ItemStack... items) {
        // Arrays.copyOf pads with nulls to one entry per slot, so passing one item leaves every
        // later slot empty; the ally list is saved empty.
        plugin.getDataManager().savePlayerData(player, Arrays.copyOf(items, EfsunUtils.getSlots().size()), List.of());
    }
}
