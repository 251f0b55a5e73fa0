// Stand-in server (for Paper's CraftServer): players, one world, plug-ins, events, services and the console lines.
package paper.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.logging.Level;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;

import io.papermc.paper.event.player.AsyncChatEvent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stand-in server. Constructing one makes it Bukkit's server; the thread that calls {@link #tick()} (at first
 * the constructing one) is the main thread. Everything players see, kicks, sounds, broadcasts and log lines are
 * printed and kept in {@link #output()}.
 */
public final class StandInServer implements Server, PluginManager, ServicesManager {
    final File folder;
    final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    boolean echo;
    volatile boolean stopRequested;
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final Scheduler scheduler = new Scheduler(this);
    private final StandInWorld world = new StandInWorld(this, "world");
    private final Map<UUID, StandInPlayer> known = new ConcurrentHashMap<>();
    private final List<StandInPlayer> online = new CopyOnWriteArrayList<>();
    private final Map<UUID, Map<String, Boolean>> grants = new ConcurrentHashMap<>();
    private final List<PluginEntry> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final List<RegisteredServiceProvider<?>> services = new CopyOnWriteArrayList<>();
    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();
    private final ConsoleSender console = new ConsoleSender();
    private final StandInEconomy economy;
    private volatile Thread mainThread = Thread.currentThread();
    private long currentTick;
    private final long[] tickStarts = new long[15 * 60 * 20];
    private final long[] tickNanos = new long[100];
    private boolean stopped;

    public StandInServer(@NotNull File folder) {
        this(folder, Set.of());
    }

    /** A server in the folder, without the named stand-in plug-ins ({@code Vault}, {@code PlaceholderAPI}). */
    public StandInServer(@NotNull File folder, @NotNull Set<String> without) {
        this.folder = folder;
        Bukkit.setServer(this);
        writeBStatsConfig();
        Set<String> skip = new LinkedHashSet<>();
        without.forEach(name -> skip.add(name.toLowerCase(Locale.ROOT)));
        if (skip.contains("vault")) {
            economy = null;
        } else {
            economy = new StandInEconomy();
            register(Economy.class, economy, addPlugin("Vault", "1.7.3"), ServicePriority.Normal);
        }
        if (!skip.contains("placeholderapi")) {
            addPlugin("PlaceholderAPI", "2.11.6");
        }
    }

    /** bStats would send data on start; there is no network here, so its config says {@code enabled: false}. */
    private void writeBStatsConfig() {
        File config = new File(folder, "plugins/bStats/config.yml");
        try {
            if (!config.exists()) {
                Files.createDirectories(config.getParentFile().toPath());
                Files.writeString(config.toPath(), "enabled: false\n");
            }
        } catch (IOException e) {
            log("server", Level.WARNING, "Could not write " + config, e);
        }
    }

    // ---- test API ----

    /** Every line printed so far. */
    public @NotNull List<String> output() {
        synchronized (output) {
            return List.copyOf(output);
        }
    }

    public void clearOutput() {
        output.clear();
    }

    /** The online player of that name (any case), or null. */
    public @Nullable Player player(@NotNull String name) {
        return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** A bare enabled plug-in entry (e.g. {@code LuckPerms}, for a test that registers a mock service under it). */
    public @NotNull Plugin addPlugin(@NotNull String name) {
        return addPlugin(name, "1.0.0");
    }

    private Plugin addPlugin(String name, String version) {
        try {
            PluginEntry entry = new PluginEntry(this, "name: " + name + "\nversion: " + version + "\nmain: "
                + PluginEntry.Bare.class.getName() + "\n", null);
            load(entry, PluginEntry.Bare.class);
            enable(entry);
            return entry.plugin;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Loads the plug-in from the test classpath (its plugin.yml from the class's loader), then enables it. */
    public <T extends JavaPlugin> @NotNull T enablePlugin(@NotNull Class<T> main) {
        try (InputStream in = main.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("No plugin.yml next to " + main.getName());
            }
            PluginEntry entry = new PluginEntry(this, new String(in.readAllBytes(), StandardCharsets.UTF_8), null);
            T plugin = main.cast(load(entry, main));
            enable(entry);
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load " + main.getName(), e);
        }
    }

    /**
     * Loads every jar in {@code plugins/} (each through its own class loader, which also finds the other plug-ins'
     * classes), after the jars its {@code depend} and {@code softdepend} name, then enables them in that order.
     */
    public void loadPlugins() {
        File[] jars = new File(folder, "plugins").listFiles(f -> f.getName().endsWith(".jar"));
        Map<File, String> ymls = new LinkedHashMap<>();
        Map<String, File> byName = new TreeMap<>();
        Map<File, PluginDescriptionFile> descriptions = new LinkedHashMap<>();
        Arrays.sort(jars == null ? new File[0] : jars);
        for (File jar : jars == null ? new File[0] : jars) {
            try (JarFile file = new JarFile(jar)) {
                var ymlEntry = file.getEntry("plugin.yml");
                if (ymlEntry == null) {
                    throw new IOException("Jar does not contain plugin.yml");
                }
                String yml = new String(file.getInputStream(ymlEntry).readAllBytes(), StandardCharsets.UTF_8);
                PluginDescriptionFile description = new PluginDescriptionFile(new StringReader(yml));
                ymls.put(jar, yml);
                descriptions.put(jar, description);
                byName.put(description.getName(), jar);
            } catch (Exception e) {
                log("server", Level.SEVERE, "Could not load 'plugins/" + jar.getName() + "'", e);
            }
        }
        List<File> order = new ArrayList<>();
        Set<File> seen = new HashSet<>();
        ymls.keySet().forEach(jar -> order(jar, descriptions, byName, seen, order));
        List<PluginEntry> loaded = new ArrayList<>();
        List<JarLoader> loaders = new CopyOnWriteArrayList<>();
        for (File jar : order) {
            try {
                JarLoader loader = new JarLoader(jar.toURI().toURL(), getClass().getClassLoader(), loaders);
                loaders.add(loader);
                PluginEntry entry = new PluginEntry(this, ymls.get(jar), loader);
                load(entry, loader.loadClass(entry.description.getMain()));
                loaded.add(entry);
            } catch (Exception | LinkageError e) {
                log("server", Level.SEVERE, "Could not load 'plugins/" + jar.getName() + "'", e);
            }
        }
        loaded.forEach(this::enable);
    }

    /** Adds {@code jar} to {@code order} after the present jars that it depends or soft-depends on. */
    private static void order(File jar, Map<File, PluginDescriptionFile> descriptions, Map<String, File> byName,
                              Set<File> seen, List<File> order) {
        if (!seen.add(jar)) {
            return;
        }
        PluginDescriptionFile description = descriptions.get(jar);
        for (List<String> names : List.of(description.getDepend(), description.getSoftDepend())) {
            // A depend that names no present jar is skipped and the plug-in still loads, and a
            // cycle is cut by the seen set; Paper refuses a plug-in with a missing hard dependency
            // and reports circular ones.
            names.stream().map(byName::get).filter(d -> d != null)
                .forEach(d -> order(d, descriptions, byName, seen, order));
        }
        order.add(jar);
    }

    /** A plug-in jar's class loader that falls back to the classes of the other plug-in jars, as Paper's does. */
    private static final class JarLoader extends URLClassLoader {
        private final List<JarLoader> all;

        JarLoader(URL jar, ClassLoader parent, List<JarLoader> all) {
            super(new URL[] {jar}, parent);
            this.all = all;
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return own(name);
            } catch (ClassNotFoundException e) {
                for (JarLoader other : all) {
                    if (other != this) {
                        try {
                            return other.own(name);
                        } catch (ClassNotFoundException ignored) {
                            // try the next jar
                        }
                    }
                }
                throw e;
            }
        }

        /** A class of this jar only. */
        private Class<?> own(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
        }
    }

    private JavaPlugin load(PluginEntry entry, Class<?> main) throws ReflectiveOperationException {
        entry.logger.info("Loading server plugin " + entry.fullName());
        JavaPlugin plugin = entry.instantiate(main);
        plugins.add(entry);
        try {
            plugin.onLoad();
        } catch (Throwable t) {
            log("server", Level.SEVERE, "Error initializing plugin " + entry.fullName(), t);
        }
        return plugin;
    }

    private void enable(PluginEntry entry) {
        entry.logger.info("Enabling " + entry.fullName());
        entry.enabled = true;
        try {
            // No PluginEnableEvent fires after onEnable here, nor PluginDisableEvent in disable;
            // Paper's plug-in manager fires both.
            entry.plugin.onEnable();
        } catch (Throwable t) {
            log("server", Level.SEVERE, "Error occurred while enabling " + entry.fullName() + " (Is it up to date?)",
                t);
            disable(entry);
        }
    }

    private void disable(PluginEntry entry) {
        if (!entry.enabled) {
            return;
        }
        entry.logger.info("Disabling " + entry.fullName());
        try {
            entry.plugin.onDisable();
        } catch (Throwable t) {
            log("server", Level.SEVERE, "Error occurred while disabling " + entry.fullName(), t);
        }
        scheduler.cancelTasks(entry.plugin);
        handlers.removeIf(h -> h.plugin == entry.plugin);
        services.removeIf(s -> s.getPlugin() == entry.plugin);
        entry.enabled = false;
    }

    /** Runs one tick on the calling thread, which becomes the main thread. */
    public void tick() {
        mainThread = Thread.currentThread();
        long start = System.nanoTime();
        long tick;
        synchronized (tickStarts) {
            tick = ++currentTick;
            tickStarts[(int) (tick % tickStarts.length)] = start;
        }
        scheduler.tick(tick);
        synchronized (tickStarts) {
            tickNanos[(int) (tick % tickNanos.length)] = System.nanoTime() - start;
        }
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    /** Ticks until no one-shot task (sync or async) is pending and no async task runs; timers do not count. */
    public void settle() {
        try {
            for (int i = 0; i < 200_000; i++) {
                scheduler.awaitIdle(200);
                if (!scheduler.pending()) {
                    return;
                }
                tick();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        throw new IllegalStateException("Tasks are still pending after 200000 ticks");
    }

    long currentTick() {
        synchronized (tickStarts) {
            return currentTick;
        }
    }

    /** Disables the plug-ins (last first), stops the scheduler and disconnects the players. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        print("[server] Stopping the server");
        List<PluginEntry> reverse = new ArrayList<>(plugins);
        Collections.reverse(reverse);
        reverse.forEach(this::disable);
        try {
            scheduler.shutdown();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (StandInPlayer player : online) {
            print("[" + player.getName() + "] (kicked) Server closed");
            player.online = false;
        }
        online.clear();
        for (PluginEntry entry : plugins) {
            if (entry.loader instanceof URLClassLoader loader) {
                try {
                    loader.close();
                } catch (IOException ignored) {
                    // the jar stays open until exit
                }
            }
        }
    }

    // ---- console lines ----

    /** Runs one console line, as the console does ({@code wait N} runs N*20 ticks here). */
    public void console(@NotNull String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) {
            return;
        }
        print("> " + text);
        String[] word = text.split(" +", 3);
        String name = word.length > 1 ? word[1] : "";
        String rest = word.length > 2 ? word[2] : "";
        try {
            switch (word[0].toLowerCase(Locale.ROOT)) {
                case "join" -> join(need(name), rest.isEmpty() ? "127.0.0.1" : rest.split(" ")[0]);
                case "quit" -> quit(online(name));
                case "op" -> {
                    ops.add(offlineId(need(name)));
                    print("[server] Made " + name + " a server operator");
                }
                case "perm" -> {
                    String[] node = need(rest).split(" +");
                    boolean value = node.length < 2 || Boolean.parseBoolean(node[1]);
                    grants.computeIfAbsent(offlineId(name), k -> new ConcurrentHashMap<>())
                        .put(node[0].toLowerCase(Locale.ROOT), value);
                    print("[server] " + name + ": " + node[0] + " = " + value);
                }
                case "cmd" -> dispatchCommand(online(name), need(rest));
                case "chat" -> chat(online(name), need(rest));
                case "view" -> view(online(name));
                case "click" -> click(online(name), need(rest).split(" +"));
                case "close" -> online(name).closeInventory();
                case "give" -> give(online(name), need(rest).split(" +"));
                case "damage" -> damage(online(name), Double.parseDouble(need(rest)));
                case "kill" -> die(online(name));
                case "money" -> money(need(name), Double.parseDouble(need(rest)));
                case "papi" -> papi(online(name), need(rest));
                case "wait" -> tick((int) Math.round(Double.parseDouble(need(name)) * 20));
                case "stop" -> {
                    stop();
                    stopRequested = true;
                }
                default -> dispatchCommand(console, text);
            }
        } catch (IllegalArgumentException e) {
            print("[server] " + e.getMessage());
        } catch (RuntimeException e) {
            log("server", Level.SEVERE, "Could not run '" + text + "'", e);
        }
    }

    private static String need(String argument) {
        if (argument.isEmpty()) {
            throw new IllegalArgumentException("Missing argument; see the console commands in the README");
        }
        return argument;
    }

    private StandInPlayer online(String name) {
        Player player = player(need(name));
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return (StandInPlayer) player;
    }

    /** The offline-mode id of a name: the same for every join. */
    static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void join(String name, String ip) {
        UUID id = offlineId(name);
        if (player(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        InetAddress address;
        try {
            address = InetAddress.getByName(ip);
        } catch (IOException e) {
            throw new IllegalArgumentException("Bad address " + ip);
        }
        // Only the pre-login and join events fire here; Paper also fires PlayerLoginEvent on the
        // main thread between them.
        AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(name, address, id);
        offMain(() -> callEvent(login));
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print("[" + name + "] (refused) " + plain(login.kickMessage()));
            return;
        }
        StandInPlayer player = known.computeIfAbsent(id, k -> new StandInPlayer(this, k, name,
            world.getSpawnLocation()));
        player.name = name;
        player.playedBefore = player.firstPlayed != 0;
        player.firstPlayed = player.playedBefore ? player.firstPlayed : System.currentTimeMillis();
        player.address = new InetSocketAddress(address, 50000 + known.size());
        player.online = true;
        online.add(player);
        PlayerJoinEvent join = new PlayerJoinEvent(player, Component.text(name + " joined the game",
            NamedTextColor.YELLOW));
        callEvent(join);
        if (join.joinMessage() != null) {
            broadcast(join.joinMessage());
        }
    }

    /** Closes the player's inventory, fires the quit event, then removes the player. */
    void quit(StandInPlayer player) {
        player.closeInventory();
        PlayerQuitEvent quit = new PlayerQuitEvent(player, Component.text(player.getName() + " left the game",
            NamedTextColor.YELLOW));
        callEvent(quit);
        online.remove(player);
        player.online = false;
        if (quit.quitMessage() != null) {
            broadcast(quit.quitMessage());
        }
    }

    private void chat(StandInPlayer player, String text) {
        Set<Audience> viewers = new LinkedHashSet<>(online);
        viewers.add(console);
        AsyncChatEvent chat = new AsyncChatEvent(player, viewers, Component.text(text));
        offMain(() -> {
            callEvent(chat);
            if (!chat.isCancelled()) {
                // The line is built here and the event's renderer is never used, so a plug-in's
                // setRenderer has no effect; Paper renders each viewer's line through that
                // renderer.
                Component line = Component.text("<" + player.getName() + "> ").append(chat.message());
                chat.viewers().forEach(viewer -> viewer.sendMessage(line));
            }
        });
    }

    /** Runs the work on a thread of its own and waits for it (for the async events). */
    private void offMain(Runnable work) {
        Thread thread = new Thread(work, "Async event thread");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void view(StandInPlayer player) {
        InventoryView view = player.getOpenInventory();
        print("[" + player.getName() + "] (view) " + plain(view.title()));
        Inventory top = view.getTopInventory();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null) {
                continue;
            }
            StringBuilder line = new StringBuilder("  " + slot + " " + item.getType() + " x" + item.getAmount());
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.displayName() != null) {
                line.append(" \"").append(plain(meta.displayName())).append('"');
            }
            if (meta != null && meta.lore() != null) {
                meta.lore().forEach(lore -> line.append(" | ").append(plain(lore)));
            }
            print(line.toString());
        }
    }

    private void click(StandInPlayer player, String[] args) {
        int slot = Integer.parseInt(args[0]);
        ClickType type = args.length > 1 ? ClickType.valueOf(args[1].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
        InventoryView view = player.getOpenInventory();
        if (view.getInventory(slot) == null) {
            throw new IllegalArgumentException("No slot " + slot + " in " + player.getName() + "'s view");
        }
        callEvent(new InventoryClickEvent(view, slot, type));
    }

    private void give(StandInPlayer player, String[] args) {
        Material material = Material.matchMaterial(args[0]);
        if (material == null || material == Material.AIR) {
            throw new IllegalArgumentException("Unknown material " + args[0]);
        }
        int amount = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        int left = player.getInventory().addItem(new ItemStack(material, amount)).values().stream()
            .mapToInt(ItemStack::getAmount).sum();
        print("[server] Gave " + (amount - left) + " " + material + " to " + player.getName());
    }

    private void damage(StandInPlayer player, double amount) {
        EntityDamageEvent event = new EntityDamageEvent(player, amount);
        callEvent(event);
        if (event.isCancelled()) {
            print("[server] Damage to " + player.getName() + " was cancelled");
            return;
        }
        player.setHealth(Math.max(0, player.getHealth() - amount));
        print("[server] " + player.getName() + " has " + player.getHealth() + " health");
        if (player.getHealth() <= 0) {
            die(player);
        }
    }

    /** Fires the death event, broadcasts its message, and respawns the player. */
    private void die(StandInPlayer player) {
        PlayerDeathEvent death = new PlayerDeathEvent(player, Component.text(player.getName() + " died"));
        callEvent(death);
        if (death.deathMessage() != null) {
            broadcast(death.deathMessage());
        }
        // The player respawns at once and no PlayerRespawnEvent fires; on Paper a dead player
        // respawns only when the client asks, and that event fires then.
        player.respawn();
    }

    private void money(String name, double amount) {
        if (economy == null) {
            throw new IllegalArgumentException("Vault is not installed");
        }
        economy.setBalance(offlineId(name), amount);
        print("[server] " + name + "'s balance is " + economy.format(amount));
    }

    private void papi(StandInPlayer player, String text) {
        if (!isPluginEnabled("PlaceholderAPI")) {
            throw new IllegalArgumentException("PlaceholderAPI is not installed");
        }
        print("[papi] " + PlaceholderAPI.setPlaceholders(player, text));
    }

    // ---- output ----

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    void print(String line) {
        output.add(line);
        if (echo) {
            System.out.println(line);
        }
    }

    /** Prints {@code [source] LEVEL message}, then the exception and the first lines of its stack trace. */
    void log(String source, Level level, String message, @Nullable Throwable thrown) {
        print("[" + source + "] " + level.getName() + " " + message);
        if (thrown != null) {
            print("  " + thrown);
            Arrays.stream(thrown.getStackTrace()).limit(5).forEach(frame -> print("    at " + frame));
        }
    }

    // ---- permissions ----

    /** A player's permissions: plugin.yml defaults, then what {@code perm} granted (children follow parents). */
    Map<String, Boolean> permissions(StandInPlayer player) {
        boolean op = player.isOp();
        Map<String, Boolean> out = new TreeMap<>();
        for (PluginEntry entry : plugins) {
            if (entry.enabled) {
                entry.permissions.forEach((node, props) -> {
                    String def = String.valueOf(props.get("default") == null ? "op" : props.get("default"))
                        .toLowerCase(Locale.ROOT);
                    boolean value = switch (def) {
                        case "true" -> true;
                        case "false" -> false;
                        case "not op", "notop", "!op", "not_op" -> !op;
                        default -> op;
                    };
                    if (value || op) {
                        grant(out, node, true, 0);
                    }
                });
            }
        }
        grants.getOrDefault(player.getUniqueId(), Map.of()).forEach((node, value) -> grant(out, node, value, 0));
        return out;
    }

    private void grant(Map<String, Boolean> out, String node, boolean value, int depth) {
        out.put(node, value);
        for (PluginEntry entry : plugins) {
            if (depth < 8 && entry.permissions.getOrDefault(node, Map.of()).get("children") instanceof Map<?, ?> kids) {
                kids.forEach((kid, on) -> grant(out, String.valueOf(kid).toLowerCase(Locale.ROOT),
                    value == !Boolean.FALSE.equals(on), depth + 1));
            }
        }
    }

    // ---- Server ----

    @Override
    public @NotNull String getName() {
        return "Paper stand-in";
    }

    @Override
    public @NotNull String getVersion() {
        return "stand-in 1.0.0 (MC: " + getMinecraftVersion() + ")";
    }

    @Override
    public @NotNull String getBukkitVersion() {
        return getMinecraftVersion() + "-R0.1-SNAPSHOT";
    }

    @Override
    public @NotNull String getMinecraftVersion() {
        return "1.21.4";
    }

    @Override
    public boolean getOnlineMode() {
        // Fixed at false here; Paper reads online-mode from server.properties.
        return false;
    }

    @Override
    public @NotNull Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online);
    }

    @Override
    public int getMaxPlayers() {
        // Fixed at 20 here; Paper reads max-players from server.properties.
        return 20;
    }

    @Override
    public @Nullable Player getPlayer(@NotNull UUID id) {
        StandInPlayer player = known.get(id);
        return player != null && player.online ? player : null;
    }

    /** The online player of that name, else the one whose name starts with it (the shortest). */
    @Override
    public @Nullable Player getPlayer(@NotNull String name) {
        Player exact = getPlayerExact(name);
        String prefix = name.toLowerCase(Locale.ROOT);
        return exact != null ? exact : online.stream()
            .filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(prefix))
            .min(Comparator.comparingInt(p -> p.getName().length())).orElse(null);
    }

    @Override
    public @Nullable Player getPlayerExact(@NotNull String name) {
        return player(name);
    }

    /** A player seen before (online or not), else one that has never played. */
    @Override
    public @NotNull OfflinePlayer getOfflinePlayer(@NotNull UUID id) {
        StandInPlayer player = known.get(id);
        return player != null ? player : new Unknown(id);
    }

    @Override
    public @NotNull PluginManager getPluginManager() {
        return this;
    }

    @Override
    public @NotNull ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public @NotNull BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public @NotNull List<World> getWorlds() {
        return List.of(world);
    }

    @Override
    public @Nullable World getWorld(@NotNull String name) {
        // The name must match exactly, case included; Paper's getWorld ignores case.
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public @NotNull ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** Runs a plug-in command (name or alias); an unknown one answers "Unknown command.". Main thread only. */
    @Override
    public boolean dispatchCommand(@NotNull CommandSender sender, @NotNull String commandLine) {
        if (!isPrimaryThread()) {
            throw new IllegalStateException("Command Dispatched Async: " + commandLine);
        }
        // Only plug-in commands resolve here, and a label of the form plugin:command is not split;
        // Paper's command map also holds the built-in Bukkit, Paper and vanilla commands and
        // accepts such prefixed labels.
        String[] parts = commandLine.strip().replaceFirst("^/", "").split(" ", -1);
        String label = parts[0].toLowerCase(Locale.ROOT);
        PluginCommand command = plugins.stream().filter(e -> e.enabled).map(e -> e.commands.get(label))
            .filter(c -> c != null).findFirst().orElse(null);
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return false;
        }
        return command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Prints {@code [broadcast] text} and sends the message to every online player. */
    @Override
    public int broadcast(@NotNull Component message) {
        print("[broadcast] " + plain(message));
        online.forEach(p -> p.sendMessage(message));
        return online.size() + 1;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public @NotNull Inventory createInventory(@Nullable InventoryHolder owner, int size, @NotNull Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54");
        }
        return new StandInInventory(size, owner, title);
    }

    /** Ticks per second over the last 1, 5 and 15 minutes of measured ticks (at most 20). */
    @Override
    public double @NotNull [] getTPS() {
        synchronized (tickStarts) {
            return new double[] {tps(60), tps(300), tps(900)};
        }
    }

    private double tps(int seconds) {
        int count = (int) Math.min(currentTick, tickStarts.length);
        if (count < 2) {
            return 20;
        }
        long last = tickStarts[(int) (currentTick % tickStarts.length)];
        int n = 1;
        long first = last;
        while (n < count) {
            long start = tickStarts[(int) ((currentTick - n) % tickStarts.length)];
            if (last - start > seconds * 1_000_000_000L) {
                break;
            }
            first = start;
            n++;
        }
        return n < 2 || last == first ? 20 : Math.min(20, (n - 1) * 1e9 / (last - first));
    }

    /** Milliseconds per tick over the last 100 ticks. */
    @Override
    public double getAverageTickTime() {
        synchronized (tickStarts) {
            int count = (int) Math.min(currentTick, tickNanos.length);
            return count == 0 ? 0 : Arrays.stream(tickNanos).limit(count).sum() / 1e6 / count;
        }
    }

    @Override
    public @NotNull Spigot spigot() {
        return new Spigot() {
            /** There is no start script to restart with: the console stops, as Paper does without one. */
            @Override
            public void restart() {
                print("[server] Restart requested: stopping");
                stopRequested = true;
            }
        };
    }

    // ---- PluginManager ----

    @Override
    public @Nullable Plugin getPlugin(@NotNull String name) {
        return plugins.stream().filter(e -> e.description.getName().equalsIgnoreCase(name)).map(e -> e.plugin)
            .findFirst().orElse(null);
    }

    @Override
    public @NotNull Plugin @NotNull [] getPlugins() {
        return plugins.stream().map(e -> e.plugin).toArray(Plugin[]::new);
    }

    @Override
    public boolean isPluginEnabled(@NotNull String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    /** Registers the listener's {@code @EventHandler} methods, kept in priority order. */
    @Override
    public void registerEvents(@NotNull Listener listener, @NotNull Plugin plugin) {
        if (!plugin.isEnabled()) {
            // This throws IllegalStateException; Paper throws IllegalPluginAccessException with
            // the same message.
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1 && !method.isBridge()
                && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(listener, method, handler.priority(), handler.ignoreCancelled(), plugin));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** Calls the handlers; async events only off the main thread, the others only on it (as Paper checks). */
    @Override
    public void callEvent(@NotNull Event event) {
        if (event.isAsynchronous() == isPrimaryThread()) {
            throw new IllegalStateException(event.getClass().getSimpleName() + " may only be triggered "
                + (event.isAsynchronous() ? "asynchronously." : "synchronously."));
        }
        for (Handler handler : handlers) {
            if (!handler.method.getParameterTypes()[0].isInstance(event) || !handler.plugin.isEnabled()
                || handler.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                log("server", Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to "
                    + handler.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A registered event handler method. */
    private record Handler(Listener listener, Method method, EventPriority priority, boolean ignoreCancelled,
                           Plugin plugin) {
    }

    // ---- ServicesManager ----

    @Override
    public <T> void register(@NotNull Class<T> service, @NotNull T provider, @NotNull Plugin plugin,
                             @NotNull ServicePriority priority) {
        // No ServiceRegisterEvent fires here, nor ServiceUnregisterEvent when disable removes a
        // plug-in's services; Paper's services manager fires both.
        services.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable RegisteredServiceProvider<T> getRegistration(@NotNull Class<T> service) {
        return (RegisteredServiceProvider<T>) services.stream()
            .filter(s -> s.getService() == service)
            .max(Comparator.comparing(RegisteredServiceProvider::getPriority)).orElse(null);
    }

    @Override
    public <T> @Nullable T load(@NotNull Class<T> service) {
        RegisteredServiceProvider<T> registration = getRegistration(service);
        return registration == null ? null : registration.getProvider();
    }

    /** The expansions registered with the PlaceholderAPI stand-in, by lower-case identifier. */
    public @NotNull Map<String, PlaceholderExpansion> placeholderExpansions() {
        return expansions;
    }

    /** The console: everything sent to it prints as {@code [console] text}. */
    private final class ConsoleSender implements ConsoleCommandSender {
        @Override
        public void sendMessage(@NotNull Component message) {
            print("[console] " + plain(message));
        }

        @Override
        public void sendMessage(@NotNull String message) {
            sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
        }

        @Override
        public @NotNull String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public void setOp(boolean value) {
            throw new UnsupportedOperationException("The console is always op");
        }

        @Override
        public boolean hasPermission(@NotNull String name) {
            return true;
        }

        @Override
        public @NotNull Set<PermissionAttachmentInfo> getEffectivePermissions() {
            return Set.of();
        }
    }

    /** A player never seen here. */
    private record Unknown(UUID getUniqueId) implements OfflinePlayer {
        @Override
        public @Nullable String getName() {
            return null;
        }

        @Override
        public boolean isOnline() {
            return false;
        }

        @Override
        public @Nullable Player getPlayer() {
            return null;
        }

        @Override
        public boolean hasPlayedBefore() {
            return false;
        }

        @Override
        public boolean isOp() {
            return false;
        }
    }
}
