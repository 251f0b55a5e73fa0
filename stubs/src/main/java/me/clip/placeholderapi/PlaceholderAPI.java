// Stand-in for PlaceholderAPI (me.clip.placeholderapi.PlaceholderAPI): only the members BraroNex calls.
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import paper.standin.StandInServer;

/** Replaces {@code %identifier_params%} through the running server's registered expansions. */
public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%]+)%");

    private PlaceholderAPI() {
    }

    public static @NotNull String setPlaceholders(@Nullable Player player, @NotNull String text) {
        return setPlaceholders((OfflinePlayer) player, text);
    }

    /** Unknown placeholders, and ones whose expansion answers null, stay as they are. */
    public static @NotNull String setPlaceholders(@Nullable OfflinePlayer player, @NotNull String text) {
        // Unlike PlaceholderAPI, expansions are kept on the server, so any server other than
        // StandInServer makes this cast throw ClassCastException.
        Map<String, PlaceholderExpansion> expansions = ((StandInServer) Bukkit.getServer()).placeholderExpansions();
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = expansions.get(matcher.group(1).toLowerCase(Locale.ROOT));
            String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        return matcher.appendTail(out).toString();
    }

    /** Adds an expansion; false if its identifier is taken. */
    public static boolean registerExpansion(@NotNull PlaceholderExpansion expansion) {
        return ((StandInServer) Bukkit.getServer()).placeholderExpansions()
            .putIfAbsent(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion) == null;
    }
}
