package com.braronex.gui;

import com.braronex.BraroNexPlugin;
import com.braronex.util.ItemBuilder;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers for reading GUI layout and icon configuration.
 */
public final class GuiConfig {

    private final BraroNexPlugin plugin;

    public GuiConfig(@NotNull final BraroNexPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Reads the configured slot for a button, falling back to a default.
     *
     * @param path        the configuration path.
     * @param defaultSlot the slot to use when unconfigured.
     * @return the slot index.
     */
    public int slot(@NotNull final String path, final int defaultSlot) {
        // The default applies only when the key is absent from the GUI file.
        return plugin.configManager().gui().getInt(path + ".slot", defaultSlot);
    }

    /**
     * Reads an icon description and builds the matching {@link ItemStack}.
     *
     * @param path            the configuration section path.
     * @param defaultMaterial the fallback material.
     * @param defaultName     the fallback display name.
     * @param defaultLore     the fallback lore.
     * @return the built item.
     */
    public @NotNull ItemStack icon(@NotNull final String path,
                                   @NotNull final Material defaultMaterial,
                                   @NotNull final String defaultName,
                                   @NotNull final List<String> defaultLore) {
        // A missing section means the entry is not configured at all, so every default applies.
        ConfigurationSection section = plugin.configManager().gui().getConfigurationSection(path);
        Material material = defaultMaterial;
        String name = defaultName;
        List<String> lore = defaultLore;
        if (section != null) {
            String matName = section.getString("material");
            if (matName != null) {
                // Names are upper-cased before lookup. An unknown material keeps the default
                // silently instead of failing.
                Material parsed = Material.matchMaterial(matName.toUpperCase());
                if (parsed != null) {
                    material = parsed;
                }
            }
            // A present but empty name replaces the default. The default is used only when the key
            // is missing.
            name = section.getString("name", defaultName);
            // Lore is replaced only by an actual list. An empty list clears the lore, while a
            // missing or scalar value keeps the default.
            if (section.isList("lore")) {
                lore = section.getStringList("lore");
            }
        }
        return ItemBuilder.of(material).name(name).lore(lore).build();
    }

    /**
     * Reads a bare material for an icon slot.
     *
     * @param path            the configuration path.
     * @param defaultMaterial the fallback material.
     * @return the material.
     */
    public @NotNull Material material(@NotNull final String path, @NotNull final Material defaultMaterial) {
        // Reads the same "<path>.material" key that icon() reads through the section.
        String name = plugin.configManager().gui().getString(path + ".material");
        if (name == null) {
            return defaultMaterial;
        }
        Material parsed = Material.matchMaterial(name.toUpperCase());
        return parsed == null ? defaultMaterial : parsed;
    }
}
