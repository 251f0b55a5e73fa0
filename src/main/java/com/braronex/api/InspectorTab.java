package com.braronex.api;

import com.braronex.gui.Button;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * An extra button contributed by an add-on to the bottom row of the player inspector.
 */
public interface InspectorTab {

    /**
     * @return the permission a viewer needs, or an empty string for none.
     */
    @NotNull String permission();

    /**
     * Builds the button for a viewer inspecting a target.
     *
     * @param viewer the staff member.
     * @param target the inspected player's id.
     * @return the button.
     */
    @NotNull Button build(@NotNull Player viewer, @NotNull UUID target);
}
