// Stand-in for the Paper API (org.bukkit.plugin.PluginDescriptionFile): only the members BraroNex calls.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.Yaml;

/** A plug-in's plugin.yml. */
public final class PluginDescriptionFile implements PluginMeta {
    private final Map<String, Object> map;
    private final List<String> authors = new ArrayList<>();

    /** Reads plugin.yml; name and main are required. */
    public PluginDescriptionFile(@NotNull Reader reader) {
        Object loaded = new Yaml().load(reader);
        this.map = loaded instanceof Map<?, ?> m ? new LinkedHashMap<>(cast(m)) : Map.of();
        // A plugin.yml without a string name or main class throws IllegalArgumentException in this
        // stub, while Bukkit throws its checked InvalidDescriptionException.
        if (!(map.get("name") instanceof String) || !(map.get("main") instanceof String)) {
            throw new IllegalArgumentException("plugin.yml needs a name and a main class");
        }
        if (map.get("author") != null) {
            authors.add(String.valueOf(map.get("author")));
        }
        if (map.get("authors") instanceof List<?> list) {
            list.forEach(a -> authors.add(String.valueOf(a)));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Map<?, ?> map) {
        return (Map<String, Object>) map;
    }

    @Override
    public @NotNull String getName() {
        return (String) map.get("name");
    }

    @Override
    public @NotNull String getVersion() {
        // A missing version gives an empty string in this stub, unlike Bukkit, which rejects a
        // plugin.yml that has no version.
        return String.valueOf(map.getOrDefault("version", ""));
    }

    public @NotNull String getMain() {
        return (String) map.get("main");
    }

    @Override
    public @NotNull List<String> getAuthors() {
        return List.copyOf(authors);
    }

    @Override
    public @Nullable String getDescription() {
        Object description = map.get("description");
        return description == null ? null : description.toString();
    }

    /** The commands section: name to its properties. */
    public @NotNull Map<String, Map<String, Object>> getCommands() {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        if (map.get("commands") instanceof Map<?, ?> commands) {
            commands.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> m ? cast(m) : Map.of()));
        }
        return out;
    }

    /** Plug-ins that must be enabled before this one. */
    public @NotNull List<String> getDepend() {
        return names("depend");
    }

    /** Plug-ins that, when present, are enabled before this one. */
    public @NotNull List<String> getSoftDepend() {
        return names("softdepend");
    }

    private List<String> names(String key) {
        return map.get(key) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

}
