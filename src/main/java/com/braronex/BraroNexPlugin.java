/*
 * Starts the plugin in a fixed order: configuration first, then the services that need no
 * database, then the datastore and the services built on it, then listeners, commands, modules,
 * the placeholder expansion and metrics. Database-backed services are created only when
 * DatabaseManager.initialise() returns true; otherwise their fields stay null and their accessors
 * return null, so callers check isDatabaseReady() or the returned value. onDisable stops things in
 * roughly the reverse order, with a null guard on each step because enabling may have stopped
 * partway or run without a database. Other classes reach every shared object through this
 * instance's accessors.
 */
package com.braronex;

import com.braronex.api.BraroNexApi;
import com.braronex.command.BraroNexCommand;
import com.braronex.command.ReportCommand;
import com.braronex.config.ConfigManager;
import com.braronex.config.MessageService;
import com.braronex.database.Database;
import com.braronex.database.DatabaseManager;
import com.braronex.gui.MenuListener;
import com.braronex.hook.HookManager;
import com.braronex.listener.EconomyListener;
import com.braronex.listener.PlayerConnectionListener;
import com.braronex.listener.PlayerStateListener;
import com.braronex.metrics.MetricsService;
import com.braronex.module.Module;
import com.braronex.module.ModuleManager;
import com.braronex.module.builtin.DeveloperModule;
import com.braronex.module.builtin.EconomyModule;
import com.braronex.module.builtin.LogsModule;
import com.braronex.module.builtin.PlayerModule;
import com.braronex.module.builtin.PunishmentModule;
import com.braronex.module.builtin.ReportsModule;
import com.braronex.module.builtin.SchedulerModule;
import com.braronex.module.builtin.ServerModule;
import com.braronex.placeholder.BraroNexExpansion;
import com.braronex.scheduler.TaskExecutor;
import com.braronex.service.AltDetectionService;
import com.braronex.service.BackupService;
import com.braronex.service.ChatFilterService;
import com.braronex.service.EconomyService;
import com.braronex.service.EscalationService;
import com.braronex.service.FreezeService;
import com.braronex.service.LogService;
import com.braronex.service.NoteService;
import com.braronex.service.NotificationService;
import com.braronex.service.PlayerDataService;
import com.braronex.service.PunishmentService;
import com.braronex.service.RankGuardService;
import com.braronex.service.ReportService;
import com.braronex.service.SchedulerService;
import com.braronex.service.ServerMetricsService;
import com.braronex.service.SnapshotService;
import com.braronex.service.StateService;
import com.braronex.storage.EconomyDao;
import com.braronex.storage.LogDao;
import com.braronex.storage.NoteDao;
import com.braronex.storage.PlayerDataDao;
import com.braronex.storage.PunishmentDao;
import com.braronex.storage.ReportDao;
import com.braronex.storage.ScheduledTaskDao;
import com.braronex.storage.SnapshotDao;
import com.braronex.storage.SyncDao;
import com.braronex.sync.SyncBridge;
import com.braronex.sync.SyncService;
import com.braronex.util.CooldownRegistry;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * BraroNex entry point: loads the configuration, connects the datastore, builds the services and wires
 * listeners, commands, modules, placeholders and metrics. Services backed by the database are
 * {@code null} when it is unavailable.
 */
public final class BraroNexPlugin extends JavaPlugin {

    /**
     * Final and created with the instance, so cooldowns() works even before onEnable runs.
     */
    private final CooldownRegistry cooldowns = new CooldownRegistry();
    private ConfigManager configManager;
    private MessageService messageService;
    private TaskExecutor tasks;
    private BraroNexApi api;
    private HookManager hookManager;
    private DatabaseManager databaseManager;
    private ModuleManager moduleManager;
    private MetricsService metricsService;

    private NotificationService notificationService;
    private FreezeService freezeService;
    private StateService stateService;
    private ChatFilterService chatFilterService;
    private EscalationService escalationService;
    private RankGuardService rankGuardService;
    private AltDetectionService altDetectionService;
    private BackupService backupService;
    private ServerMetricsService serverMetricsService;

    private PunishmentService punishmentService;
    private ReportService reportService;
    private NoteService noteService;
    private SnapshotService snapshotService;
    private SchedulerService schedulerService;
    private EconomyService economyService;
    private LogService logService;
    private PlayerDataService playerDataService;
    private SyncService syncService;
    private SyncBridge syncBridge;

    @Override
    public void onEnable() {
        // Must come before everything else: ConfigManager's getters return null until reload() has
        // filled its map, and MessageService and debug() read through them.
        configManager = new ConfigManager(this);
        configManager.reload();
        messageService = new MessageService(this);
        tasks = new TaskExecutor(this);
        api = new BraroNexApi();
        // HookManager resolves the optional integrations in its constructor, so they are looked up
        // once here and not again on reload.
        hookManager = new HookManager(this);

        notificationService = new NotificationService(this);
        freezeService = new FreezeService(this);
        stateService = new StateService(this);
        chatFilterService = new ChatFilterService(this);
        escalationService = new EscalationService(this);
        rankGuardService = new RankGuardService(this);
        altDetectionService = new AltDetectionService(this);
        backupService = new BackupService(this);
        serverMetricsService = new ServerMetricsService(this);

        databaseManager = new DatabaseManager(this);
        // On a false result no DAO or database-backed service is created, and the rest of enabling
        // goes on without them.
        if (databaseManager.initialise()) {
            // One Database instance is shared by every DAO built below.
            Database db = databaseManager.database();
            punishmentService = new PunishmentService(this, new PunishmentDao(db));
            reportService = new ReportService(this, new ReportDao(db));
            noteService = new NoteService(this, new NoteDao(db));
            snapshotService = new SnapshotService(this, new SnapshotDao(db));
            schedulerService = new SchedulerService(this, new ScheduledTaskDao(db));
            economyService = new EconomyService(this, new EconomyDao(db));
            logService = new LogService(this, new LogDao(db));
            playerDataService = new PlayerDataService(this, new PlayerDataDao(db));
            syncService = new SyncService(this, new SyncDao(db));
            // The bridge wraps the sync service created on the line above, so the two must be
            // built in this order.
            syncBridge = new SyncBridge(this, syncService);
        }

        // Runs with or without a database, so notifications have their default provider in both
        // cases.
        notificationService.registerDefaultProvider();
        // Also guards against the null fields when initialise() failed; if initialise() succeeded
        // but isReady() is false, the services exist but none of them is started.
        if (isDatabaseReady()) {
            // The bridge's handlers are registered before syncService.start() is called.
            syncBridge.registerHandlers();
            syncService.start();
            logService.start();
            schedulerService.start();
            // Expired snapshots are pruned once per enable, not on a timer here.
            snapshotService.pruneExpired();
        }

        // Listeners and commands are registered only after the services exist, so they can look
        // them up through the accessors.
        PluginManager plugins = getServer().getPluginManager();
        plugins.registerEvents(new PlayerConnectionListener(this), this);
        plugins.registerEvents(new PlayerStateListener(this), this);
        plugins.registerEvents(new EconomyListener(this), this);
        plugins.registerEvents(new MenuListener(), this);
        // Both commands must be declared in plugin.yml, because getCommand returns null for an
        // undeclared name.
        getCommand("braronex").setExecutor(new BraroNexCommand(this));
        getCommand("report").setExecutor(new ReportCommand(this));

        // All modules are registered before enableAll() runs, so enabling sees the full set.
        moduleManager = new ModuleManager(this);
        moduleManager.register(new PlayerModule(this));
        moduleManager.register(new ReportsModule(this));
        moduleManager.register(new PunishmentModule(this));
        moduleManager.register(new EconomyModule(this));
        moduleManager.register(new ServerModule(this));
        moduleManager.register(new LogsModule(this));
        moduleManager.register(new SchedulerModule(this));
        moduleManager.register(new DeveloperModule(this));
        moduleManager.enableAll();

        // The expansion is registered only when the PlaceholderAPI hook reports it is present.
        if (hookManager.placeholderApi().isAvailable()) {
            new BraroNexExpansion(this).register();
        }
        // Metrics start last, after everything else has been set up.
        metricsService = new MetricsService(this);
        metricsService.start();
    }

    @Override
    public void onDisable() {
        // Modules stop first while the services they use are still running; the database manager
        // shuts down last, after every service built on it.
        if (moduleManager != null) moduleManager.disableAll();
        if (schedulerService != null) schedulerService.shutdown();
        if (syncService != null) syncService.shutdown();
        if (logService != null) logService.shutdown();
        if (metricsService != null) metricsService.shutdown();
        if (databaseManager != null) databaseManager.shutdown();
    }

    /** Re-reads every configuration file, the chat filter, the escalation ladder and the modules. */
    public void reloadAll() {
        // Configuration files are re-read before the chat filter, the escalation ladder and the
        // modules are reloaded.
        configManager.reload();
        chatFilterService.reload();
        escalationService.reload();
        // Each registered module is reloaded through the manager by its id.
        for (Module module : moduleManager.all()) {
            moduleManager.reload(module.id());
        }
    }

    /** Logs a message when {@code debug} is on in config.yml. */
    public void debug(@NotNull String message) {
        // The flag is read on every call, so turning debug on or off takes effect after
        // reloadAll() without a restart.
        if (configManager.main().getBoolean("debug", false)) {
            getLogger().info("[debug] " + message);
        }
    }

    /**
     * False before onEnable has created the manager, and also when the manager exists but reports
     * it is not ready.
     */
    public boolean isDatabaseReady() {
        return databaseManager != null && databaseManager.isReady();
    }

    public @NotNull ConfigManager configManager() { return configManager; }

    public @NotNull MessageService messageService() { return messageService; }

    public @NotNull TaskExecutor tasks() { return tasks; }

    public @NotNull BraroNexApi api() { return api; }

    public @NotNull HookManager hookManager() { return hookManager; }

    public @NotNull CooldownRegistry cooldowns() { return cooldowns; }

    public @NotNull DatabaseManager databaseManager() { return databaseManager; }

    public @NotNull ModuleManager moduleManager() { return moduleManager; }

    public @NotNull NotificationService notificationService() { return notificationService; }

    public @NotNull FreezeService freezeService() { return freezeService; }

    public @NotNull StateService stateService() { return stateService; }

    public @NotNull ChatFilterService chatFilterService() { return chatFilterService; }

    public @NotNull EscalationService escalationService() { return escalationService; }

    public @NotNull RankGuardService rankGuardService() { return rankGuardService; }

    public @NotNull AltDetectionService altDetectionService() { return altDetectionService; }

    public @NotNull BackupService backupService() { return backupService; }

    public @NotNull ServerMetricsService serverMetricsService() { return serverMetricsService; }

    /**
     * From here down, each getter returns null when the database was unavailable at startup.
     */
    public @Nullable PunishmentService punishmentService() { return punishmentService; }

    public @Nullable ReportService reportService() { return reportService; }

    public @Nullable NoteService noteService() { return noteService; }

    public @Nullable SnapshotService snapshotService() { return snapshotService; }

    public @Nullable SchedulerService schedulerService() { return schedulerService; }

    public @Nullable EconomyService economyService() { return economyService; }

    public @Nullable LogService logService() { return logService; }

    public @Nullable PlayerDataService playerDataService() { return playerDataService; }

    public @Nullable SyncService syncService() { return syncService; }

    public @Nullable SyncBridge syncBridge() { return syncBridge; }
}
