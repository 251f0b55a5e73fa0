// Stand-in for the Paper API (org.bukkit.configuration.MemorySection): only the members BraroNex calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A section kept in memory; the root one also holds the defaults. */
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String path;
    private MemorySection defaults;

    /** Makes a root section. */
    protected MemorySection() {
        this.root = this;
        this.path = "";
    }

    protected MemorySection(@NotNull MemorySection parent, @NotNull String key) {
        this.root = parent.root;
        this.path = parent.fullPath(key);
    }

    /** Whether defaults count as set and are saved; the file configuration's options decide. */
    protected boolean copyDefaults() {
        return false;
    }

    private String fullPath(String key) {
        return path.isEmpty() ? key : key.isEmpty() ? path : path + "." + key;
    }

    private @Nullable Object defaultOf(String key) {
        return root.defaults == null ? null : root.defaults.get(fullPath(key), null);
    }

    @Override
    public @NotNull Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        if (root.copyDefaults() && defaultOf("") instanceof MemorySection d) {
            keys.addAll(d.getKeys(deep));
        }
        map.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof MemorySection s) {
                s.getKeys(true).forEach(sub -> keys.add(k + "." + sub));
            }
        });
        return keys;
    }

    /** The values as nested maps (with the defaults when they are copied), as saved. */
    protected @NotNull Map<String, Object> asMaps() {
        Map<String, Object> out = new LinkedHashMap<>();
        if (root.copyDefaults() && defaultOf("") instanceof MemorySection d) {
            out.putAll(d.asMaps());
        }
        map.forEach((k, v) -> out.put(k, v instanceof MemorySection s ? s.asMaps() : v));
        return out;
    }

    @Override
    public boolean contains(@NotNull String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(@NotNull String path) {
        return root.copyDefaults() ? contains(path) : get(path, null) != null;
    }

    @Override
    public @Nullable Object get(@NotNull String path) {
        return get(path, defaultOf(path));
    }

    @Override
    public @Nullable Object get(@NotNull String path, @Nullable Object def) {
        if (path.isEmpty()) {
            return this;
        }
        MemorySection section = this;
        // Paths split on a fixed dot; Bukkit splits on the root's configurable path separator,
        // which defaults to a dot.
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.map.get(keys[i]) instanceof MemorySection s)) {
                return def;
            }
            section = s;
        }
        Object value = section.map.get(keys[keys.length - 1]);
        return value == null ? def : value;
    }

    @Override
    public void set(@NotNull String path, @Nullable Object value) {
        MemorySection section = this;
        // An empty path stores the value under the empty key here; Bukkit rejects an empty path
        // with IllegalArgumentException.
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.map.get(keys[i]);
            if (!(child instanceof MemorySection)) {
                if (value == null) {
                    return;
                }
                child = new MemorySection(section, keys[i]);
                section.map.put(keys[i], child);
            }
            section = (MemorySection) child;
        }
        String key = keys[keys.length - 1];
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof Map<?, ?> values) {
            MemorySection child = new MemorySection(section, key);
            values.forEach((k, v) -> child.set(String.valueOf(k), v));
            section.map.put(key, child);
        } else {
            section.map.put(key, value);
        }
    }

    @Override
    public void addDefault(@NotNull String path, @Nullable Object value) {
        if (root.defaults == null) {
            root.defaults = new MemorySection();
        }
        root.defaults.set(fullPath(path), value);
    }

    @Override
    public @Nullable String getString(@NotNull String path) {
        Object def = defaultOf(path);
        return getString(path, def == null ? null : def.toString());
    }

    @Override
    public @Nullable String getString(@NotNull String path, @Nullable String def) {
        Object value = get(path, def);
        return value == null ? def : value.toString();
    }

    @Override
    public int getInt(@NotNull String path) {
        return getInt(path, number(defaultOf(path), 0).intValue());
    }

    @Override
    public int getInt(@NotNull String path, int def) {
        return number(get(path, def), def).intValue();
    }

    @Override
    public long getLong(@NotNull String path) {
        return getLong(path, number(defaultOf(path), 0).longValue());
    }

    @Override
    public long getLong(@NotNull String path, long def) {
        return number(get(path, def), def).longValue();
    }

    @Override
    public double getDouble(@NotNull String path) {
        return getDouble(path, number(defaultOf(path), 0).doubleValue());
    }

    @Override
    public double getDouble(@NotNull String path, double def) {
        return number(get(path, def), def).doubleValue();
    }

    private static Number number(Object value, Number def) {
        return value instanceof Number n ? n : def;
    }

    @Override
    public boolean getBoolean(@NotNull String path) {
        return getBoolean(path, defaultOf(path) instanceof Boolean b && b);
    }

    @Override
    public boolean getBoolean(@NotNull String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    @Override
    public @Nullable List<?> getList(@NotNull String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    @Override
    public boolean isList(@NotNull String path) {
        return getList(path) != null;
    }

    @Override
    public @NotNull List<String> getStringList(@NotNull String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                // Any Number is kept here, while Bukkit keeps only strings and primitive wrappers,
                // so a value such as a BigDecimal is dropped there.
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    out.add(o.toString());
                }
            }
        }
        return out;
    }

    @Override
    public @Nullable ConfigurationSection getConfigurationSection(@NotNull String path) {
        // When only the defaults hold a section at this path, this returns the defaults' own
        // section object; Bukkit instead creates a new empty section at the path in this
        // configuration and returns that.
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + path + "']";
    }
}
