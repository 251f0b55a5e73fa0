package com.braronex.gui;

import com.braronex.BraroNexPlugin;
import com.braronex.config.MessageService;
import com.braronex.util.ItemBuilder;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * A six-row, border-framed menu that paginates a list of arbitrary entries.
 *
 * <p>Subclasses supply the entries via {@link #items()} and convert each into a
 * {@link Button} via {@link #renderItem(Object)}. Pagination controls (previous,
 * next, page indicator and back) are drawn automatically.</p>
 *
 * @param <T> the type of entry being displayed.
 */
public abstract class PaginatedMenu<T> extends Menu {

    /**
     * Zero-based. It survives refreshes and is clamped in redraw() when the list shrinks.
     */
    private int page;

    /**
     * Creates a paginated menu (always 6 rows).
     *
     * @param plugin the plugin.
     */
    protected PaginatedMenu(@NotNull final BraroNexPlugin plugin) {
        super(plugin, 6);
    }

    /**
     * @return the full, ordered list of entries to paginate.
     */
    protected abstract @NotNull List<T> items();

    /**
     * Renders a single entry into a button.
     *
     * @param item the entry.
     * @return the button representing it.
     */
    protected abstract @NotNull Button renderItem(@NotNull T item);

    /**
     * Invoked when the player clicks the back button.
     *
     * @param viewer the player.
     */
    protected abstract void onBack(@NotNull Player viewer);

    /**
     * @return the number of entries placed on each page (inner rows).
     */
    protected int pageSize() {
        // Must not exceed 28, the inner 4 by 7 area inside the border.
        return 28; // 4 rows x 7 columns
    }

    @Override
    protected void redraw(@NotNull final Player viewer) {
        // The border is drawn first, on the freshly cleared buttons. The controls placed later
        // overwrite its panes at slots 48, 49, 50 and 53.
        this.border(Material.GRAY_STAINED_GLASS_PANE);
        List<T> all = this.items();
        int pageSize = this.pageSize();
        // Integer division truncates toward zero. With 0 or 28 entries the last page is 0, and
        // with 29 entries it is 1, so an empty list still shows page 1/1.
        int maxPage = Math.max(0, (all.size() - 1) / pageSize);
        if (this.page > maxPage) {
            this.page = maxPage;
        }

        int[] contentSlots = this.contentSlots();
        int start = this.page * pageSize;
        // A short final page leaves its remaining inner slots empty.
        for (int i = 0; i < contentSlots.length && start + i < all.size(); i++) {
            this.set(contentSlots[i], this.renderItem(all.get(start + i)));
        }

        MessageService messages = this.plugin.messageService();
        // Previous page.
        if (this.page > 0) {
            // Slots 48 to 50 are the middle of the bottom row, and 53 is its right corner.
            this.set(48, Button.of(ItemBuilder.of(Material.ARROW).name("<yellow>« Previous Page").build(), ctx -> {
                // The page changes before refresh(), so the redraw shows the new page in the same
                // inventory.
                this.page--;
                this.refresh();
                messages.sound(ctx.player(), "UI_BUTTON_CLICK", 0.6f, 1.2f);
            }));
        }
        // Back button.
        this.set(49, Button.of(ItemBuilder.of(Material.BARRIER).name("<red>Back").build(), ctx -> this.onBack(ctx.player())));
        // Next page.
        if (this.page < maxPage) {
            this.set(50, Button.of(ItemBuilder.of(Material.ARROW).name("<yellow>Next Page »").build(), ctx -> {
                this.page++;
                this.refresh();
                messages.sound(ctx.player(), "UI_BUTTON_CLICK", 0.6f, 1.2f);
            }));
        }
        // Page indicator.
        this.set(53, Button.display(ItemBuilder.of(Material.PAPER)
                .name("<gray>Page <white>" + (this.page + 1) + "<gray>/<white>" + (maxPage + 1))
                .lore("<dark_gray>" + all.size() + " total entries")
                .build()));
    }

    /**
     * @return the inner-rows slot indices used for paginated content.
     */
    private int[] contentSlots() {
        int[] slots = new int[this.pageSize()];
        int idx = 0;
        for (int row = 1; row <= 4 && idx < slots.length; row++) {
            for (int col = 1; col <= 7 && idx < slots.length; col++) {
                // Row 1, column 1 is slot 10, and row 4, column 7 is slot 43. The border columns
                // and rows are skipped.
                slots[idx++] = row * 9 + col;
            }
        }
        return slots;
    }
}
