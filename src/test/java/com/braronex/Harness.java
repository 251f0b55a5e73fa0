package com.braronex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import paper.standin.StandInServer;

/** Test helper: BraroNex enabled on a stand-in server in a temporary folder, driven by console lines. */
final class Harness implements AutoCloseable {

    final Path dir;
    private final Set<String> without;
    StandInServer server;
    BraroNexPlugin plugin;

    Harness(@NotNull Path dir, @NotNull String... without) {
        this.dir = dir;
        // Set.of rejects duplicate or null names with an exception, so each excluded plug-in must
        // be named once.
        this.without = Set.of(without);
        start();
    }

    /** Enables a fresh server and plug-in on the same folder. */
    void start() {
        // Plug-ins named in without are absent from this server, as the economy test does with
        // "Vault".
        server = new StandInServer(dir.toFile(), without);
        plugin = server.enablePlugin(BraroNexPlugin.class);
        server.settle();
    }

    /**
     * Restarting on the same folder keeps database and config files, which the persistence tests
     * rely on.
     */
    void restart() {
        server.stop();
        start();
    }

    /** Runs console lines, letting the server settle after each; returns what they printed. */
    @NotNull String run(@NotNull String... lines) {
        // Output is cleared first, so the returned text covers only these lines.
        server.clearOutput();
        for (String line : lines) {
            server.console(line);
            server.settle();
        }
        return String.join("\n", server.output());
    }

    /** Sets a config.yml value, saves it and reloads the plug-in's configuration. */
    void config(@NotNull String path, Object value) {
        plugin.configManager().main().set(path, value);
        // The value is saved before reloadAll, so a reload that rereads config.yml keeps it.
        plugin.configManager().save("config.yml");
        plugin.reloadAll();
    }

    /** Writes a data-folder file before {@link #start()} reads it. */
    static void write(@NotNull Path dir, @NotNull String file, @NotNull String text) throws IOException {
        // createDirectories succeeds if the folder already exists, so several files can be written
        // in turn.
        Path folder = Files.createDirectories(dir.resolve("plugins/BraroNex"));
        // The whole file is replaced, so a later write of config.yml drops earlier keys.
        Files.writeString(folder.resolve(file), text);
    }

    /** Points database.yml at the test MariaDB that .ci/run prepares, with sync on under {@code serverId}. */
    static void mariaDb(@NotNull Path dir, @NotNull String serverId) throws IOException {
        write(dir, "database.yml", "type: mariadb\nmysql:\n  host: 127.0.0.1\n  port: 3306\n"
            + "  database: braronex_test\n  username: braronex\n  password: braronex\n");
        write(dir, "config.yml", "sync:\n  enabled: true\n  server-id: " + serverId + "\n");
    }

    Player player(@NotNull String name) {
        return server.player(name);
    }

    @Override
    public void close() {
        server.stop();
    }
}
