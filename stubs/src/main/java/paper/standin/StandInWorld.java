// Stand-in server (for Paper's CraftWorld and CraftChunk): one world with nine loaded chunks and a few entities.
package paper.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** A world: chunks -1..1 around the spawn, three animals and monsters, a chest in every other chunk. */
final class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final List<Entity> mobs = new ArrayList<>();
    private final Chunk[] chunks = new Chunk[9];

    StandInWorld(@NotNull StandInServer server, @NotNull String name) {
        this.server = server;
        this.name = name;
        String[] kinds = {"Cow", "Zombie", "Villager"};
        for (int i = 0; i < kinds.length; i++) {
            mobs.add(new StandInEntity(UUID.nameUUIDFromBytes((name + kinds[i]).getBytes(StandardCharsets.UTF_8)),
                kinds[i], new Location(this, 20 * i - 12, 64, 10 - 12 * i)));
        }
        for (int i = 0; i < chunks.length; i++) {
            chunks[i] = new ChunkImpl(i % 3 - 1, i / 3 - 1);
        }
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public @NotNull UUID getUID() {
        // The UID is derived from the world name here, whereas Paper reads it from the world's
        // saved uid file.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public @NotNull Chunk @NotNull [] getLoadedChunks() {
        return chunks.clone();
    }

    @Override
    public @NotNull List<Entity> getEntities() {
        List<Entity> all = new ArrayList<>(mobs);
        all.addAll(getPlayers());
        return all;
    }

    @Override
    public @NotNull List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).map(p -> (Player) p).toList();
    }

    @Override
    public @NotNull Location getSpawnLocation() {
        // The spawn is fixed here, unlike Paper, which returns the spawn stored for the world.
        return new Location(this, 0.5, 64, 0.5);
    }

    /** Prints {@code [world] saved}. */
    @Override
    public void save() {
        server.print("[" + name + "] saved");
    }

    /** A 16x16 column of the world. */
    private final class ChunkImpl implements Chunk {
        private final int x;
        private final int z;

        ChunkImpl(int x, int z) {
            this.x = x;
            this.z = z;
        }

        @Override
        public @NotNull World getWorld() {
            return StandInWorld.this;
        }

        @Override
        public @NotNull Entity @NotNull [] getEntities() {
            return StandInWorld.this.getEntities().stream().filter(e -> e.getLocation().getBlockX() >> 4 == x
                && e.getLocation().getBlockZ() >> 4 == z).toArray(Entity[]::new);
        }

        @Override
        public @NotNull BlockState @NotNull [] getTileEntities() {
            // Tile entities follow a fixed chest pattern here rather than the blocks actually in
            // the chunk, as in Paper.
            return (x + z) % 2 == 0 ? new BlockState[] {() -> Material.CHEST} : new BlockState[0];
        }
    }
}
