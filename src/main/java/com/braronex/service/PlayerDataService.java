package com.braronex.service;

import com.braronex.BraroNexPlugin;
import com.braronex.storage.PlayerDataDao;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Koordynuje persystencję profili podczas wejścia/wyjścia, aktualizując sesję
 * bezpośrednio po stronie serwera.
 *
 * <p>Playtime jest liczony jako suma persystowanych przyrostów plus bieżąca
 * sesja. Przyrosty są zapisywane przy wyjściu.</p>
 */
public final class PlayerDataService {

    private final BraroNexPlugin plugin;
    private final PlayerDataDao dao;

    /** Czas startu bieżących sesji (System.currentTimeMillis). */
    private final Map<UUID, Long> sessionStart = new ConcurrentHashMap<>();

    public PlayerDataService(@NotNull BraroNexPlugin plugin, @NotNull PlayerDataDao dao) {
        this.plugin = plugin;
        this.dao = dao;
    }

    /** Wywołaj przy wejściu gracza: rejestruje start sesji i asynchronicznie zapisuje identyfikację. */
    public void handleLogin(@NotNull Player player) {
        // The session start is stored before the async write, so live playtime counts this session
        // even when recordLogin fails or is slow.
        sessionStart.put(player.getUniqueId(), System.currentTimeMillis());
        // The IP, UUID and name are captured here, so the async task never touches the Player
        // object. The address may be null, and a null IP is passed on unchanged.
        String ip = player.getAddress() == null ? null : player.getAddress().getAddress().getHostAddress();
        UUID uuid = player.getUniqueId();
        String name = player.getName();
        plugin.tasks().async(() -> {
            try {
                dao.recordLogin(uuid, name, ip);
            } catch (Exception ex) {
                plugin.debug("Failed to record login for " + name + ": " + ex.getMessage());
            }
        });
    }

    /** Wywołaj przy wyjściu: persystuje przyrost playtime (suma) i zamyka sesję. */
    public void handleQuit(@NotNull Player player) {
        // remove rather than get: a second quit, or a quit with no recorded login, finds null and
        // persists nothing, so a session is never added twice.
        Long start = sessionStart.remove(player.getUniqueId());
        if (start == null) {
            return;
        }
        long elapsed = System.currentTimeMillis() - start;
        UUID uuid = player.getUniqueId();
        plugin.tasks().async(() -> {
            try {
                dao.addPlaytime(uuid, elapsed);
            } catch (Exception ex) {
                plugin.debug("Failed to persist playtime for " + uuid + ": " + ex.getMessage());
            }
        });
    }

    /** Ładuje profil asynchronicznie i zwraca wynik na wątek główny. */
    public void profile(@NotNull UUID uuid, @NotNull Consumer<PlayerDataDao.Profile> callback) {
        plugin.tasks().supplyThenSync(() -> {
            try {
                return dao.find(uuid);
            } catch (Exception ex) {
                plugin.debug("Profile lookup failed for " + uuid + ": " + ex.getMessage());
                // On failure the callback receives null and must handle it.
                return null;
            }
        }, callback);
    }

    /**
     * Zwraca playtime do wyświetlenia: baza + bieżąca sesja (żywa, nie tylko po
     * ostatnim zapisie). Bezpieczne wołać z głównego wątku.
     */
    public long liveTotalPlaytime(@NotNull UUID uuid, long storedMillis) {
        Long start = sessionStart.get(uuid);
        // Example: stored 3,600,000 ms and a session that started 60,000 ms ago gives 3,660,000
        // ms.
        return start == null ? storedMillis : storedMillis + (System.currentTimeMillis() - start);
    }
}
