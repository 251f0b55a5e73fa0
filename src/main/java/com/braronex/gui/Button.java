package com.braronex.gui;

import java.util.function.Consumer;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * A clickable (or purely decorative) inventory slot.
 *
 * <p>A {@code Button} couples an {@link ItemStack} with an optional click
 * handler. Buttons without a handler are rendered but ignore interaction, which
 * makes it trivial to build static dividers and info tiles.</p>
 */
public final class Button {

    /**
     * The icon is held by reference, so later changes to that ItemStack appear on the next render.
     */
    private final ItemStack icon;
    private final Consumer<ClickContext> handler;

    /**
     * A null handler marks the button as display-only. isClickable() and click() both depend on
     * this.
     */
    private Button(@NotNull final ItemStack icon, final Consumer<ClickContext> handler) {
        this.icon = icon;
        this.handler = handler;
    }

    /**
     * Creates a non-interactive button.
     *
     * @param icon the icon to show.
     * @return the button.
     */
    public static @NotNull Button display(@NotNull final ItemStack icon) {
        return new Button(icon, null);
    }

    /**
     * Creates an interactive button.
     *
     * @param icon    the icon to show.
     * @param handler the click handler.
     * @return the button.
     */
    public static @NotNull Button of(@NotNull final ItemStack icon, @NotNull final Consumer<ClickContext> handler) {
        return new Button(icon, handler);
    }

    /**
     * @return the icon.
     */
    public @NotNull ItemStack icon() {
        return this.icon;
    }

    /**
     * @return {@code true} if this button reacts to clicks.
     */
    public boolean isClickable() {
        return this.handler != null;
    }

    /**
     * Invokes the click handler, if any.
     *
     * @param context the click context.
     */
    public void click(@NotNull final ClickContext context) {
        // Clicking a display-only button does nothing instead of failing.
        if (this.handler != null) {
            this.handler.accept(context);
        }
    }
}
