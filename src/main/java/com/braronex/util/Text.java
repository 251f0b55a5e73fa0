package com.braronex.util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.jetbrains.annotations.NotNull;

/** MiniMessage parsing and color helpers. */
public final class Text {

    private static final MiniMessage MINI = MiniMessage.miniMessage();
    private static final PlainTextComponentSerializer PLAIN =
        PlainTextComponentSerializer.plainText();
    private static final LegacyComponentSerializer LEGACY =
        LegacyComponentSerializer.legacySection();

    private Text() {
    }

    /** Parses a MiniMessage string into a Component. */
    public static @NotNull Component mm(@NotNull String input) {
        return MINI.deserialize(input);
    }

    /** Parses a MiniMessage string after replacing each {@code <key>} placeholder with its value. */
    public static @NotNull Component mm(@NotNull String input, @NotNull Map<String, String> replacements) {
        // This is plain substitution before parsing, so MiniMessage tags inside values are parsed
        // as tags. Replacements apply in map iteration order.
        String result = input;
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            result = result.replace("<" + entry.getKey() + ">", entry.getValue());
        }
        return MINI.deserialize(result);
    }

    /** Parses a MiniMessage string for use on an item, disabling italics by default. */
    public static @NotNull Component item(@NotNull String input) {
        // Italic is turned off only when the input leaves it unset. For example, "<italic>x" stays
        // italic.
        return mm(input).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }

    /** Parses a list of MiniMessage strings into item-safe components. */
    public static @NotNull List<Component> itemLore(@NotNull List<String> input) {
        // Each line is parsed separately, so tags do not carry across lines.
        return input.stream().map(Text::item).collect(Collectors.toList());
    }

    /** Strips all formatting and returns the plain-text contents of a Component. */
    public static @NotNull String plain(@NotNull Component component) {
        return PLAIN.serialize(component);
    }

    /** Parses a MiniMessage string and returns its plain-text output. */
    public static @NotNull String strip(@NotNull String input) {
        // Tags are removed and their text content is kept. For example, "<red>Hi" gives "Hi".
        return PLAIN.serialize(mm(input));
    }

    /** Converts a MiniMessage string to a legacy section-sign coded string. */
    public static @NotNull String legacy(@NotNull String input) {
        // Uses § codes, so features with no section-code form, such as click and hover events, are
        // dropped.
        return LEGACY.serialize(mm(input));
    }
}
