package com.braronex.service;

import com.braronex.BraroNexPlugin;
import com.braronex.api.NotificationProvider;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Zips the plugin data folder into a timestamped archive in the configured backup directory.
 */
public final class BackupService {
    private final BraroNexPlugin plugin;

    public BackupService(@NotNull BraroNexPlugin plugin) {
        this.plugin = plugin;
    }

    public void runBackup() {
        // Zipping runs off the main thread. Both notifications are handed back through
        // tasks().sync, because the in-game provider sends chat and sounds to players.
        plugin.tasks().async(() -> {
            try {
                Path zip = performBackup();
                plugin.tasks().sync(() -> plugin.notificationService().dispatch(
                        "backup", "<green>Backup complete",
                        "<gray>Saved to <white>" + zip.getFileName(),
                        NotificationProvider.Notification.Severity.INFO));
            } catch (IOException ex) {
                plugin.getLogger().warning("Backup failed: " + ex.getMessage());
                plugin.tasks().sync(() -> plugin.notificationService().dispatch(
                        "backup", "<red>Backup failed",
                        "<gray>" + ex.getMessage(),
                        NotificationProvider.Notification.Severity.CRITICAL));
            }
        });
    }

    private Path performBackup() throws IOException {
        String dirName = plugin.configManager().main().getString("backup.directory", "backups");
        // The backup directory is resolved inside the data folder, so the walk below reaches it;
        // that is why visitFile skips it. An absolute directory name replaces the data folder path
        // entirely.
        Path backupDir = plugin.getDataFolder().toPath().resolve(dirName);
        Files.createDirectories(backupDir);

        // The stamp has one-second resolution. Two backups started in the same second target the
        // same file name, and newOutputStream truncates the existing file.
        String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss"));
        Path zip = backupDir.resolve("braronex-backup-" + stamp + ".zip");
        Path source = plugin.getDataFolder().toPath();

        // The archive being written lives in backupDir, so the skip rule also keeps it out of
        // itself.
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zip))) {
            Files.walkFileTree(source, new SimpleFileVisitor<>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    if (file.startsWith(backupDir) || file.toString().endsWith("-journal")) return FileVisitResult.CONTINUE; // never re-zip backups or SQLite's journal
                    // Entry names are relative to the data folder, so the archive mirrors the
                    // folder layout.
                    zos.putNextEntry(new ZipEntry(source.relativize(file).toString()));
                    Files.copy(file, zos);
                    zos.closeEntry();
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
                    // Any other unreadable file aborts the whole walk. The IOException then
                    // reaches runBackup, which reports it as CRITICAL.
                    if (file.toString().endsWith("-journal")) return FileVisitResult.CONTINUE; // SQLite's journal comes and goes
                    throw exc;
                }
            });
        }
        plugin.getLogger().info("Created backup: " + zip.getFileName());
        return zip;
    }
}
