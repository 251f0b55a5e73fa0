// Stand-in server (for Paper's CraftPlayer): a player whose messages, sounds and kicks are printed.
package paper.standin;

import java.net.InetSocketAddress;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A player; the same object comes back when the name joins again, with its inventory and state. */
public final class StandInPlayer extends StandInEntity implements Player {
    static final double MAX_HEALTH = 20;

    private final StandInServer server;
    volatile boolean online;
    boolean playedBefore;
    long firstPlayed;
    InetSocketAddress address;
    private double health = MAX_HEALTH;
    private int food = 20;
    private float saturation = 5;
    private GameMode gameMode = GameMode.SURVIVAL;
    private final StandInInventory.OfPlayer inventory = new StandInInventory.OfPlayer(this);
    private final StandInInventory enderChest = new StandInInventory(27, this, Component.text("Ender Chest"));
    private final View crafting = new View(new StandInInventory(5, this, Component.text("Crafting")));
    private volatile View view = crafting;
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();

    StandInPlayer(@NotNull StandInServer server, @NotNull UUID id, @NotNull String name, @NotNull Location spawn) {
        super(id, name, spawn);
        this.server = server;
    }

    @Override
    public void sendMessage(@NotNull Component message) {
        if (online) {
            server.print("[" + name + "] " + StandInServer.plain(message));
        }
    }

    @Override
    public void sendMessage(@NotNull String message) {
        sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public @Nullable Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public boolean isOp() {
        return server.ops.contains(getUniqueId());
    }

    @Override
    public void setOp(boolean value) {
        if (value) {
            server.ops.add(getUniqueId());
        } else {
            server.ops.remove(getUniqueId());
        }
    }

    @Override
    public boolean hasPermission(@NotNull String node) {
        return isOp() || server.permissions(this).getOrDefault(node.toLowerCase(Locale.ROOT), false);
    }

    @Override
    public @NotNull Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> out = new LinkedHashSet<>();
        server.permissions(this).forEach((node, value) -> out.add(new PermissionAttachmentInfo(node, value)));
        return out;
    }

    @Override
    public @Nullable InetSocketAddress getAddress() {
        return online ? address : null;
    }

    /** No network here, so no latency. */
    @Override
    public int getPing() {
        return 0;
    }

    @Override
    public float getExp() {
        // Fixed at 0 here, as getLevel below is too; Paper returns the player's progress toward
        // the next level.
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public void kick(@Nullable Component message) {
        if (!server.isPrimaryThread()) {
            throw new IllegalStateException("Asynchronous player kick!");
        }
        if (online) {
            server.print("[" + name + "] (kicked) " + (message == null ? "" : StandInServer.plain(message)));
            // No PlayerKickEvent fires before the quit here, so a plug-in cannot cancel the kick
            // or change its message; Paper fires that event first.
            server.quit(this);
        }
    }

    @Override
    public void playSound(@NotNull Location location, @NotNull Sound sound, float volume, float pitch) {
        if (online) {
            server.print("[" + name + "] (sound) " + sound + " " + volume + " " + pitch);
        }
    }

    @Override
    public void hidePlayer(@NotNull Plugin plugin, @NotNull Player player) {
        // One set serves all plug-ins, so any plug-in's showPlayer undoes every hidePlayer; Paper
        // tracks the hiding plug-ins and shows the player again only once each of them has shown
        // it.
        hidden.add(player.getUniqueId());
    }

    @Override
    public void showPlayer(@NotNull Plugin plugin, @NotNull Player player) {
        hidden.remove(player.getUniqueId());
    }

    @Override
    public boolean canSee(@NotNull Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    /** Nothing to send: there is no client. */
    @Override
    public void updateInventory() {
    }

    @Override
    public @NotNull PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public @NotNull Inventory getEnderChest() {
        return enderChest;
    }

    /** Opens the inventory, closing (with its event) the one open before. */
    @Override
    public @NotNull InventoryView openInventory(@NotNull Inventory top) {
        closeInventory();
        view = new View(top);
        return view;
    }

    @Override
    public void closeInventory() {
        View open = view;
        if (open != crafting) {
            view = crafting;
            server.callEvent(new InventoryCloseEvent(open));
        }
    }

    @Override
    public @NotNull InventoryView getOpenInventory() {
        return view;
    }

    @Override
    public @NotNull GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(@NotNull GameMode mode) {
        gameMode = mode;
    }

    @Override
    public int getFoodLevel() {
        return food;
    }

    @Override
    public void setFoodLevel(int value) {
        food = value;
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    @Override
    public void setSaturation(float value) {
        saturation = value;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double value) {
        if (value < 0 || value > MAX_HEALTH) {
            throw new IllegalArgumentException("Health value (" + value + ") must be between 0 and " + MAX_HEALTH);
        }
        // Health 0 is only stored here and nothing dies; Paper kills a player whose health is set
        // to 0.
        health = value;
    }

    @Override
    public @Nullable AttributeInstance getAttribute(@NotNull Attribute attribute) {
        // Only MAX_HEALTH gives an instance, fixed at 20, and other attributes give null; Paper
        // returns instances for the attributes a player has, such as movement speed.
        return attribute == Attribute.MAX_HEALTH ? () -> MAX_HEALTH : null;
    }

    /** The stand-in gives no potion effects, so there is none to remove. */
    @Override
    public void removePotionEffect(@NotNull PotionEffectType type) {
    }

    /** Back at the spawn with full health and food, after a death. */
    void respawn() {
        health = MAX_HEALTH;
        food = 20;
        saturation = 5;
        setFireTicks(0);
        teleport(getWorld().getSpawnLocation());
    }

    /** The open inventory above the player's own. */
    private final class View implements InventoryView {
        private final Inventory top;

        View(@NotNull Inventory top) {
            this.top = top;
        }

        @Override
        public @NotNull Inventory getTopInventory() {
            return top;
        }

        @Override
        public @NotNull Inventory getBottomInventory() {
            return inventory;
        }

        @Override
        public @NotNull HumanEntity getPlayer() {
            return StandInPlayer.this;
        }

        @Override
        public @NotNull Component title() {
            return top instanceof StandInInventory inv ? inv.title : Component.empty();
        }
    }
}
