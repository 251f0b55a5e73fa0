package com.braronex.gui;

import com.braronex.BraroNexPlugin;
import com.braronex.util.ItemBuilder;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An inventory menu.
 *
 * <p>Each menu owns its {@link Inventory}, tracks clickable {@link Button}s by
 * slot, and can refresh its contents on a fixed interval.</p>
 *
 * <p>Subclasses implement {@link #redraw(Player)} to populate the inventory and
 * {@link #title()} for the window title.</p>
 */
public abstract class Menu {

    /**
     * The {@link InventoryHolder} used to recognise BraroNex-owned inventories.
     */
    public static final class Holder implements InventoryHolder {

        /**
         * Menu inventories are recognised by this holder. The refresh task compares it by
         * reference to tell whether the viewer still has this menu open.
         */
        private final Menu menu;

        private Holder(@NotNull final Menu menu) {
            this.menu = menu;
        }

        /**
         * @return the owning menu.
         */
        public @NotNull Menu menu() {
            return this.menu;
        }

        @Override
        public @NotNull Inventory getInventory() {
            // Null until open() has built the inventory.
            return this.menu.inventory;
        }
    }

    /**
     * The plugin instance available to subclasses.
     */
    protected final BraroNexPlugin plugin;

    private final int rows;
    /**
     * Rebuilt from empty on every render. Keys are top-inventory slots, from 0 to size() - 1.
     */
    private final Map<Integer, Button> buttons = new HashMap<>();
    private final Holder holder;
    private Inventory inventory;
    private Player viewer;
    /**
     * A value of -1 means no refresh task is scheduled.
     */
    private int refreshTaskId = -1;

    /**
     * Creates a menu with the given number of rows.
     *
     * @param plugin the plugin.
     * @param rows   the number of inventory rows (1-6).
     */
    protected Menu(@NotNull final BraroNexPlugin plugin, final int rows) {
        this.plugin = plugin;
        // Chest inventories hold 1 to 6 rows of 9 slots. For example, 0 becomes 1 row and 8
        // becomes 6 rows, up to 54 slots.
        this.rows = Math.max(1, Math.min(6, rows));
        this.holder = new Holder(this);
    }

    /**
     * @return the menu title rendered in the inventory window.
     */
    protected abstract @NotNull Component title();

    /**
     * Called whenever the menu is opened or refreshed. Implementations should
     * {@link #set} every relevant slot from scratch.
     *
     * @param viewer the player viewing the menu.
     */
    protected abstract void redraw(@NotNull Player viewer);

    /**
     * @return the refresh interval in ticks, or {@code -1} for no auto-refresh.
     */
    protected int refreshIntervalTicks() {
        return -1;
    }

    /**
     * @return the inventory size.
     */
    public final int size() {
        return this.rows * 9;
    }

    /**
     * @return the number of rows.
     */
    public final int rows() {
        return this.rows;
    }

    /**
     * @return the player currently viewing this menu, if open.
     */
    public final @Nullable Player viewer() {
        return this.viewer;
    }

    /**
     * Places a button in a slot.
     *
     * @param slot   the slot index.
     * @param button the button.
     */
    protected final void set(final int slot, @NotNull final Button button) {
        // Out-of-range slots are dropped, which keeps render() from indexing past the contents
        // array.
        if (slot >= 0 && slot < this.size()) {
            this.buttons.put(slot, button);
        }
    }

    /**
     * Removes any button from a slot.
     *
     * @param slot the slot index.
     */
    protected final void clear(final int slot) {
        this.buttons.remove(slot);
    }

    /**
     * Fills every empty slot with a passive filler pane of the given material.
     *
     * @param material the filler material.
     */
    protected final void fill(@NotNull final Material material) {
        // Fills only slots that are still empty, so call it after placing buttons. The
        // single-space name gives panes a blank title.
        ItemStack pane = ItemBuilder.of(material).name(" ").build();
        for (int i = 0; i < this.size(); i++) {
            if (!this.buttons.containsKey(i)) {
                this.buttons.put(i, Button.display(pane));
            }
        }
    }

    /**
     * Draws a border (top, bottom, left and right edge) using passive panes.
     *
     * @param material the border material.
     */
    protected final void border(@NotNull final Material material) {
        ItemStack pane = ItemBuilder.of(material).name(" ").build();
        for (int i = 0; i < this.size(); i++) {
            int row = i / 9;
            int col = i % 9;
            // Row 0, the last row, column 0 and column 8 are edges. With one row, every slot is an
            // edge.
            boolean edge = row == 0 || row == this.rows - 1 || col == 0 || col == 8;
            if (edge && !this.buttons.containsKey(i)) {
                this.buttons.put(i, Button.display(pane));
            }
        }
    }

    /**
     * Opens the menu for a player, building the inventory and (re)drawing it.
     *
     * @param player the viewer.
     */
    public void open(@NotNull final Player player) {
        this.viewer = player;
        // A new inventory is built on each open, so the title is read fresh each time.
        this.inventory = this.plugin.getServer().createInventory(this.holder, this.size(), this.title());
        this.render(player);
        player.openInventory(this.inventory);
        // The viewer is set before render(), so the refresh task and refresh() can reach it.
        int interval = this.refreshIntervalTicks();
        if (interval > 0) {
            // The first run and each repeat both wait for the full interval.
            this.refreshTaskId = this.plugin.tasks().timer(() -> {
                // The task stops itself once the viewer is offline or looking at another
                // inventory. This covers closes that never reach onClose().
                if (this.viewer == null || !this.viewer.isOnline()
                        || this.viewer.getOpenInventory().getTopInventory().getHolder() != this.holder) {
                    this.stopRefresh();
                    return;
                }
                this.render(this.viewer);
            }, interval, interval);
        }
    }

    /**
     * Forces an immediate redraw of the menu for its current viewer.
     */
    public final void refresh() {
        // Does nothing before the first open().
        if (this.viewer != null && this.inventory != null) {
            this.render(this.viewer);
        }
    }

    /**
     * Clears the buttons, lets the subclass redraw them, then pushes them into
     * the live inventory.
     *
     * @param player the viewer.
     */
    private void render(@NotNull final Player player) {
        // Clearing first stops buttons from the previous draw from lingering. Slots left without a
        // button become empty.
        this.buttons.clear();
        this.redraw(player);
        ItemStack[] contents = new ItemStack[this.size()];
        for (Map.Entry<Integer, Button> entry : this.buttons.entrySet()) {
            contents[entry.getKey()] = entry.getValue().icon();
        }
        // Replaces the whole inventory, so items not produced by redraw() disappear.
        this.inventory.setContents(contents);
    }

    /**
     * Called when this menu's inventory is clicked.
     *
     * @param context the click context.
     */
    public final void handleClick(@NotNull final ClickContext context) {
        // Clicks in the player's own inventory carry raw slots of size() or higher, which never
        // have a button.
        Button button = this.buttons.get(context.slot());
        if (button != null && button.isClickable()) {
            button.click(context);
        }
    }

    /**
     * Called once the menu closes, so any refresh task can be stopped.
     */
    public final void onClose() {
        this.stopRefresh();
    }

    private void stopRefresh() {
        // Resetting the id lets both onClose() and the task's own check call this without
        // cancelling twice.
        if (this.refreshTaskId != -1) {
            this.plugin.tasks().cancel(this.refreshTaskId);
            this.refreshTaskId = -1;
        }
    }
}
