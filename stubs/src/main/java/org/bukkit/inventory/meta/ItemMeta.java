// Stand-in for the Paper API (org.bukkit.inventory.meta.ItemMeta): only the members BraroNex calls.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemFlag;
import org.jetbrains.annotations.Nullable;

/** An item's name, lore, glint and flags. */
public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();

    @Nullable Component displayName();

    void displayName(@Nullable Component displayName);

    @Nullable List<Component> lore();

    void lore(@Nullable List<? extends Component> lore);

    void setEnchantmentGlintOverride(@Nullable Boolean override);

    void addItemFlags(ItemFlag... flags);

    ItemMeta clone();
}
