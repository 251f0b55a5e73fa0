// Stand-in server (for Paper's plug-in loader): one loaded plug-in, its plugin.yml, logger and commands.
package paper.standin;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.Yaml;

/** A plug-in as the server knows it; {@link JavaPlugin} reads its fields. */
public final class PluginEntry {
    private static final ThreadLocal<PluginEntry> CONSTRUCTING = new ThreadLocal<>();

    public final StandInServer server;
    public final PluginDescriptionFile description;
    public final File dataFolder;
    public final Logger logger;
    /** Commands by lower-case name and alias. */
    public final Map<String, PluginCommand> commands = new HashMap<>();
    /** plugin.yml's permissions by lower-case name: their properties (default, children). */
    final Map<String, Map<?, ?>> permissions = new HashMap<>();
    final @Nullable ClassLoader loader;
    public volatile boolean enabled;
    JavaPlugin plugin;

    PluginEntry(@NotNull StandInServer server, @NotNull String pluginYml, @Nullable ClassLoader loader) {
        this.server = server;
        this.description = new PluginDescriptionFile(new StringReader(pluginYml));
        this.loader = loader;
        this.dataFolder = new File(server.folder, "plugins/" + description.getName());
        // Permissions stay as raw plugin.yml maps in this stub, whereas Bukkit builds Permission
        // objects from them and registers those with the plugin manager.
        if (new Yaml().load(pluginYml) instanceof Map<?, ?> yml && yml.get("permissions") instanceof Map<?, ?> perms) {
            perms.forEach((k, v) -> permissions.put(String.valueOf(k).toLowerCase(Locale.ROOT),
                v instanceof Map<?, ?> m ? m : Map.of()));
        }
        String name = description.getName();
        SimpleFormatter formatter = new SimpleFormatter();
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (isLoggable(record)) {
                    server.log(name, record.getLevel(), formatter.formatMessage(record), record.getThrown());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /** The entry of the plug-in being constructed on this thread (for {@link JavaPlugin}'s constructor). */
    public static @NotNull PluginEntry constructing() {
        PluginEntry entry = CONSTRUCTING.get();
        if (entry == null) {
            throw new IllegalStateException("Plug-ins are made by the stand-in server (enablePlugin or loadPlugins)");
        }
        return entry;
    }

    /** Makes the plug-in object, then its commands. */
    JavaPlugin instantiate(@NotNull Class<?> main) throws ReflectiveOperationException {
        CONSTRUCTING.set(this);
        try {
            plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        } finally {
            CONSTRUCTING.remove();
        }
        // Only usage, permission and aliases are copied from plugin.yml here. Bukkit's command
        // parser also sets the description and permission message, which these commands leave
        // unset.
        description.getCommands().forEach((name, props) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            if (props.get("usage") != null) {
                command.setUsage(String.valueOf(props.get("usage")));
            }
            if (props.get("permission") != null) {
                command.setPermission(String.valueOf(props.get("permission")));
            }
            Object aliases = props.get("aliases");
            command.setAliases(aliases instanceof List<?> list ? list.stream().map(String::valueOf).toList()
                : aliases == null ? List.of() : List.of(String.valueOf(aliases)));
            command.getAliases().forEach(alias -> commands.put(alias.toLowerCase(Locale.ROOT), command));
            commands.put(name.toLowerCase(Locale.ROOT), command);
        });
        return plugin;
    }

    String fullName() {
        return description.getName() + " v" + description.getVersion();
    }

    /** A plug-in entry with no code of its own (Vault, PlaceholderAPI, or one a test adds). */
    static final class Bare extends JavaPlugin {
    }
}
