// Stand-in server (for Paper's CraftEntity): an entity with a name, location, fire ticks and persistent data.
package paper.standin;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A plain entity; players extend it. */
public class StandInEntity implements Entity {
    private final UUID id;
    String name;
    private volatile Location location;
    private int fireTicks;
    private final PersistentDataContainer data = new Data();

    StandInEntity(@NotNull UUID id, @NotNull String name, @NotNull Location location) {
        this.id = id;
        this.name = name;
        this.location = location.clone();
    }

    @Override
    public @NotNull UUID getUniqueId() {
        return id;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public @NotNull Location getLocation() {
        return location.clone();
    }

    @Override
    public @NotNull World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(@NotNull Location location) {
        // Teleporting always succeeds here and returns true. Paper's entity can refuse a teleport,
        // for example for a removed entity or one carrying passengers, and then returns false.
        this.location = location.clone();
        return true;
    }

    @Override
    public boolean teleport(@NotNull Entity destination) {
        return teleport(destination.getLocation());
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void setFireTicks(int ticks) {
        // The value stays as set in this stub. On a Paper server, fire ticks count down each game
        // tick while the entity burns.
        fireTicks = ticks;
    }

    @Override
    public @NotNull PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** Values by key; a value is read back only as the type it was written as. */
    private static final class Data implements PersistentDataContainer {
        /**
         * Values live only in memory here, while Paper's container is written into the entity's
         * saved data and survives a restart.
         */
        private final Map<NamespacedKey, Object> values = new ConcurrentHashMap<>();

        @Override
        public <P, C> void set(@NotNull NamespacedKey key, @NotNull PersistentDataType<P, C> type, @NotNull C value) {
            values.put(key, type.getComplexType().cast(value));
        }

        @Override
        public <P, C> boolean has(@NotNull NamespacedKey key, @NotNull PersistentDataType<P, C> type) {
            return type.getComplexType().isInstance(values.get(key));
        }

        @Override
        public <P, C> @Nullable C get(@NotNull NamespacedKey key, @NotNull PersistentDataType<P, C> type) {
            Object value = values.get(key);
            if (value != null && !type.getComplexType().isInstance(value)) {
                throw new IllegalArgumentException(key + " holds a " + value.getClass().getSimpleName());
            }
            return type.getComplexType().cast(value);
        }

        @Override
        public @NotNull Set<NamespacedKey> getKeys() {
            return Set.copyOf(values.keySet());
        }
    }
}
