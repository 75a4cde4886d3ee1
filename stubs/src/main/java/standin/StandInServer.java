// Stand-in server: loads a plug-in, keeps players and one world, hands events to listeners and runs
// scheduled tasks tick by tick. No game, no physics: the host (the console or a test) moves things.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements Server, PluginManager, BukkitScheduler, ItemFactory {
    private static final Logger LOG = Logger.getLogger("Server");

    private final File root;
    public final StandInWorld world = new StandInWorld(this);
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private final File userCacheFile;
    private final YamlConfiguration userCache;
    private final JavaPluginLoader loader = new JavaPluginLoader(this);
    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Registration> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int lastTaskId;
    /** When set, what players and the console receive is printed (the console start sets it). */
    public boolean echo;

    /** What the console received, in order, colour codes kept. */
    public final List<String> consoleMessages = new ArrayList<>();
    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            consoleMessages.add(message);
            if (echo) System.out.println("[console] " + ChatColor.stripColor(message));
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            // Always true, even for permissions whose default is false, which Bukkit's console, an
            // operator, lacks.
            return true;
        }
    };

    /** A server whose plug-ins live in root/plugins and that remembers names in root/usercache.yml. */
    public StandInServer(File root) {
        this.root = root;
        userCacheFile = new File(root, "usercache.yml");
        userCache = YamlConfiguration.loadConfiguration(userCacheFile);
        Bukkit.setServer(this);
    }

    /** Loads the plug-in from its jar or class folder by plugin.yml and enables it. */
    public Plugin load(File jar) {
        Plugin plugin = loader.loadPlugin(jar);
        plugins.add(plugin);
        InputStream description = plugin.getResource("plugin.yml");
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(new InputStreamReader(description, StandardCharsets.UTF_8));
        // Permission names hold dots, so the section is read as the map it is.
        if (yml.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((name, p) -> permissionDefaults.put((String) name, String.valueOf(((Map<?, ?>) p).get("default"))));
        }
        loader.enablePlugin(plugin);
        return plugin;
    }

    public void stop() {
        // Tasks and listeners stay registered after this: the plugin arguments of scheduling and
        // registerEvents are ignored, so nothing ties them to a plug-in as Bukkit does when
        // disabling.
        plugins.forEach(loader::disablePlugin);
        plugins.clear();
    }

    boolean permissionDefault(String name, boolean op) {
        return switch (permissionDefaults.getOrDefault(name, "op").toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            // Only these spellings are known: a default such as notop or !operator, which Bukkit
            // reads as not-op, gives op here; a missing default, stored as the string null, also
            // gives op, as in Bukkit.
            case "not op", "!op" -> !op;
            default -> op;
        };
    }

    /** The online player of that name, who joins (offline-mode UUID) if not online yet. */
    public StandInPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInPlayer player = players.computeIfAbsent(id, key -> new StandInPlayer(this, name, key));
        if (!player.online) {
            player.online = true;
            world.entities.add(player);
            userCache.set(id.toString(), name);
            try {
                userCache.save(userCacheFile);
            } catch (IOException e) {
                LOG.log(Level.WARNING, "Could not save " + userCacheFile, e);
            }
            callEvent(new PlayerJoinEvent(player, name + " joined the game"));
        }
        return player;
    }

    public void quit(StandInPlayer player) {
        // The open menu is not closed and no InventoryCloseEvent is raised, unlike a quit in
        // Bukkit.
        callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
        player.online = false;
        world.entities.remove(player);
    }

    @Override
    public Player getPlayer(UUID id) {
        StandInPlayer player = players.get(id);
        return player != null && player.online ? player : null;
    }

    @Override
    public Player getPlayer(String name) {
        for (StandInPlayer player : getOnlinePlayers()) if (player.getName().equalsIgnoreCase(name)) return player;
        // The first prefix match in join order wins; Bukkit picks the match whose name is closest
        // in length.
        for (StandInPlayer player : getOnlinePlayers()) if (player.getName().toLowerCase().startsWith(name.toLowerCase())) return player;
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        if (players.containsKey(id)) return players.get(id);
        String name = userCache.getString(id.toString());
        return new OfflinePlayer() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public UUID getUniqueId() {
                return id;
            }

            @Override
            public boolean isOnline() {
                return false;
            }
        };
    }

    @Override
    public List<StandInPlayer> getOnlinePlayers() {
        return players.values().stream().filter(p -> p.online).toList();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner argument is ignored; Bukkit keeps it as the inventory's holder.
        return new StandInInventory(size, title);
    }

    @Override
    public BlockData createBlockData(Material material) {
        return new BlockData() {
        };
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        return material == Material.AIR ? null : new StandInItemMeta();
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        for (Plugin plugin : plugins) {
            PluginCommand command = ((JavaPlugin) plugin).getCommand(parts[0].toLowerCase());
            if (command != null) return command.execute(sender, parts[0], args);
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ItemFactory getItemFactory() {
        return this;
    }

    @Override
    public File getWorldContainer() {
        return root;
    }

    // Events: handlers run in priority order, those with ignoreCancelled skipped once cancelled.

    private record Registration(Listener listener, Method method, EventHandler info) {
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found, where Bukkit also registers non-public @EventHandler
        // methods declared in the listener class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Registration(listener, method, info));
            }
        }
        handlers.sort(Comparator.comparing(r -> r.info().priority()));
    }

    @Override
    public void callEvent(Event event) {
        for (Registration r : List.copyOf(handlers)) {
            if (!r.method().getParameterTypes()[0].isInstance(event)) continue;
            if (r.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                r.method().invoke(r.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                LOG.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + r.method(), e.getCause());
            }
        }
    }

    // Scheduler: a task first runs `delay` ticks on (at least one), then every `period` ticks.

    private final class Task implements BukkitTask {
        private final int id = ++lastTaskId;
        private final Runnable runnable;
        private final long period;
        private long due;
        private boolean cancelled;

        Task(Runnable runnable, long delay, long period) {
            this.runnable = runnable;
            this.period = period;
            this.due = currentTick + Math.max(1, delay);
            tasks.add(this);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return new Task(task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period repeats every tick here; Bukkit's scheduler turns only 0 into 1 and
        // runs a task with a negative period once.
        return new Task(task, delay, Math.max(1, period));
    }

    public long getCurrentTick() {
        return currentTick;
    }

    /** Advances the server by that many ticks, running the tasks that fall due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : List.copyOf(tasks)) {
                if (task.cancelled || task.due > currentTick) continue;
                if (task.period > 0) task.due += task.period;
                else task.cancelled = true;
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    LOG.log(Level.WARNING, "Task #" + task.id + " threw an exception", e);
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }
}
