/*
 * Lists staff notes about one player and lets holders of braronex.player.notes delete a note with
 * a shift-click or add one through two text prompts, title then content. load() fetches the notes
 * into cache when the menu opens. After that, deletions and additions change cache directly
 * alongside the service call and redraw from it, instead of fetching again.
 */
package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;
import com.braronex.gui.Button;
import com.braronex.gui.PaginatedMenu;
import com.braronex.model.StaffNote;
import com.braronex.util.ItemBuilder;
import com.braronex.util.Text;
import com.braronex.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Staff notes attached to a player, with the ability to add new notes via
 * text prompts.
 */
public final class StaffNotesMenu extends PaginatedMenu<StaffNote> {

    private final UUID targetId;
    private final String targetName;
    /**
     * New notes go in at index 0; items() returns a copy of this list.
     */
    private final List<StaffNote> cache = new ArrayList<>();

    public StaffNotesMenu(@NotNull BraroNexPlugin plugin, @NotNull UUID targetId, @NotNull String targetName) {
        super(plugin);
        this.targetId = targetId;
        this.targetName = targetName;
    }

    @Override
    protected @NotNull Component title() {
        return Text.mm("<dark_gray>Notes: <white>" + targetName);
    }

    @Override
    public void open(@NotNull Player player) {
        super.open(player);
        load();
    }

    private void load() {
        if (plugin.noteService() == null) return;
        plugin.noteService().notesFor(targetId, notes -> {
            cache.clear();
            cache.addAll(notes);
            refresh();
        });
    }

    @Override
    protected @NotNull List<StaffNote> items() {
        return List.copyOf(cache);
    }

    @Override
    protected @NotNull Button renderItem(@NotNull StaffNote note) {
        ItemStack icon = ItemBuilder.of(Material.PAPER)
                .name("<gold>" + note.title())
                .lore("<gray>Category: <white>" + note.category(),
                      "<gray>By: <white>" + note.staffName(),
                      "<gray>When: <white>" + TimeUtil.formatSince(note.timestamp()),
                      "",
                      "<gray>" + note.content(),
                      "",
                      "<red>Shift-click to delete")
                .build();

        return Button.of(icon, ctx -> {
            if (ctx.isShift() && ctx.player().hasPermission("braronex.player.notes")) {
                plugin.noteService().delete(note.id());
                // items() copies references, so note is the same object held in cache and remove()
                // finds it without a reload.
                cache.remove(note);
                plugin.messageService().send(ctx.player(), "notes.deleted");
                refresh();
            }
        });
    }

    @Override
    protected void redraw(@NotNull Player viewer) {
        super.redraw(viewer);
        // Without this permission the Add Note button is not drawn at all.
        if (viewer.hasPermission("braronex.player.notes")) {
            set(52, Button.of(ItemBuilder.of(Material.WRITABLE_BOOK)
                    .name("<green>Add Note")
                    .lore("<dark_gray>Click to create a note").build(), ctx -> {
                // Cancelling either prompt reopens this menu through open(), which does reload the
                // notes.
                new TextPromptMenu(plugin, "Note title for " + targetName, title ->
                        new TextPromptMenu(plugin, "Note content", content -> {
                            // Every note made here gets the category "General", with the clicking
                            // player as its author.
                            StaffNote note = StaffNote.create(targetId, ctx.player().getUniqueId(),
                                    ctx.player().getName(), "General", title, content);
                            plugin.noteService().add(note);
                            // Inserted at the front so the new note appears first without waiting
                            // for the service.
                            cache.add(0, note);
                            plugin.messageService().send(ctx.player(), "notes.added");
                            // Calls the base open rather than this class's open(), so load() is
                            // skipped and the menu shows cache with the note just added.
                            super.open(ctx.player());
                        }, () -> open(ctx.player())).open(ctx.player()), () -> open(ctx.player())).open(ctx.player());
            }));
        }
    }

    @Override
    protected void onBack(@NotNull Player viewer) {
        new PlayerInspectorMenu(plugin, targetId).open(viewer);
    }
}
