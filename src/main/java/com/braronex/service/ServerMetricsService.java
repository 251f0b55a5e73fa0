package com.braronex.service;

import com.braronex.BraroNexPlugin;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.OperatingSystemMXBean;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.jetbrains.annotations.NotNull;

/**
 * Zbiera żywy wskaźnik stanu serwera: TPS/MSPT oraz pamięć i obciążenie
 * procesora. Czyta bezpośrednio ze źródeł JVM/Bukkit.
 */
public final class ServerMetricsService {

    private final BraroNexPlugin plugin;
    private final MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
    private final OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();

    public ServerMetricsService(@NotNull BraroNexPlugin plugin) {
        this.plugin = plugin;
    }

    /** TPS na uśrednieniu 1/5/15 min. */
    @NotNull
    public double[] tps() {
        return Bukkit.getServer().getTPS();
    }

    /** Wartość dla pierwszego uśrednienia (1 min), ograniczona do 20. */
    public double tps1m() {
        double[] tps = tps();
        // An empty array reports 20. Values are capped at 20, so 20.3 shows as 20.0.
        return tps.length == 0 ? 20.0 : Math.min(20.0, tps[0]);
    }

    /** Średni czas tiku w milisekundach. */
    public double mspt() {
        return Bukkit.getServer().getAverageTickTime();
    }

    /** Aktualnie używana pamięć sterty JVM w megabajtach. */
    public long usedMemoryMb() {
        // Integer division truncates to whole MiB: 1,572,864 bytes gives 1.
        return memoryBean.getHeapMemoryUsage().getUsed() / (1024 * 1024);
    }

    /** Maksymalne przydzielenie pamięci JVM w megabajtach. */
    public long maxMemoryMb() {
        long max = memoryBean.getHeapMemoryUsage().getMax();
        // MemoryUsage.getMax returns -1 when undefined, so Runtime.maxMemory is used instead.
        return max < 0 ? Runtime.getRuntime().maxMemory() / (1024 * 1024) : max / (1024 * 1024);
    }

    /** Aktualnie przydzielona pamięć JVM w megabajtach. */
    public long allocatedMemoryMb() {
        return Runtime.getRuntime().totalMemory() / (1024 * 1024);
    }

    /** Średnie obciążenie systemu 1 min; wartość ujemna gdy nieobsługiwane. */
    public double systemLoad() {
        // Negative when the platform does not provide a load average.
        return osBean.getSystemLoadAverage();
    }

    /** Liczba procesorów dostępnych dla JVM. */
    public int availableProcessors() {
        return osBean.getAvailableProcessors();
    }

    /** Liczba aktywnych wątków JVM. */
    public int threadCount() {
        return ManagementFactory.getThreadMXBean().getThreadCount();
    }

    /** Łączna liczba załadowanych chunków we wszystkich światach. */
    public int totalLoadedChunks() {
        int total = 0;
        for (World world : Bukkit.getWorlds()) {
            total += world.getLoadedChunks().length;
        }
        return total;
    }

    /** Łączna liczba entities we wszystkich światach. */
    public int totalEntities() {
        int total = 0;
        for (World world : Bukkit.getWorlds()) {
            total += world.getEntities().size();
        }
        return total;
    }

    /** Łączna liczba tile entities (block entities) w załadowanych chunkach. */
    public int totalTileEntities() {
        int total = 0;
        for (World world : Bukkit.getWorlds()) {
            // This visits every loaded chunk, so its cost grows with the number of loaded chunks.
            for (Chunk chunk : world.getLoadedChunks()) {
                total += chunk.getTileEntities().length;
            }
        }
        return total;
    }

    /**
     * Koloruje wartość TPS zielono/żółto/czerwono dla HUD-u i dashboardów.
     */
    @NotNull
    public String colouredTps(double tps) {
        // 18.0 or higher is green, 15.0 up to 17.99 is yellow, and below 15.0 is red.
        String colour = tps >= 18.0 ? "<green>"
                : tps >= 15.0 ? "<yellow>"
                : "<red>";
        // String.format uses the default locale, so the decimal separator may be a comma.
        return colour + String.format("%.2f", tps);
    }
}
