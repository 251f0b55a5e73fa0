package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Closes the current menu and asks the player for one line of chat. The line goes to the input
 * callback on the main thread instead of being broadcast; {@code cancel} runs the cancel callback.
 */
public final class TextPromptMenu {

    /**
     * Static and concurrent because open() runs on the main thread while answer() runs on the
     * async chat thread. Each player has at most one prompt, and opening another replaces it.
     */
    private static final Map<UUID, TextPromptMenu> PENDING = new ConcurrentHashMap<>();

    private final BraroNexPlugin plugin;
    private final String prompt;
    private final Consumer<String> onInput;
    private final Runnable onCancel;

    public TextPromptMenu(@NotNull BraroNexPlugin plugin, @NotNull String prompt,
                          @NotNull Consumer<String> onInput, @NotNull Runnable onCancel) {
        this.plugin = plugin;
        this.prompt = prompt;
        this.onInput = onInput;
        this.onCancel = onCancel;
    }

    public void open(@NotNull Player player) {
        // The current menu is closed before the prompt is stored and announced.
        player.closeInventory();
        PENDING.put(player.getUniqueId(), this);
        plugin.messageService().send(player, "prompt.ask", "prompt", prompt);
    }

    /**
     * Hands a chat line to the player's open prompt.
     *
     * @return {@code true} if a prompt took the line.
     */
    public static boolean answer(@NotNull Player player, @NotNull String line) {
        // remove() is atomic, so only one chat line can consume a prompt, even when chat events
        // race.
        TextPromptMenu pending = PENDING.remove(player.getUniqueId());
        if (pending == null) return false;
        String input = line.trim();
        // Callbacks are moved to the main thread because answer() is called from the async chat
        // event.
        pending.plugin.tasks().sync(() -> {
            // Compared after trimming and ignoring case, so " Cancel " also cancels.
            if (input.equalsIgnoreCase("cancel")) {
                pending.onCancel.run();
            } else {
                pending.onInput.accept(input);
            }
        });
        return true;
    }

    /** Drops a player's open prompt, e.g. when they leave. */
    public static void discard(@NotNull UUID player) {
        PENDING.remove(player);
    }
}
