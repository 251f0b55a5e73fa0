// Stand-in for the Paper API's item meta implementation (CraftMetaItem, CraftMetaSkull): plain fields.
package paper.standin;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Item meta: display name, lore, glint override and flags; heads also have an owner. */
public class ItemMetaImpl implements ItemMeta {
    private Component displayName;
    private List<Component> lore;
    private Boolean glint;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

    /** Fresh meta for a type: skull meta for player heads. */
    public static @NotNull ItemMeta create(@NotNull Material type) {
        // Only player heads get a special meta in this stub, and every other material gets a plain
        // ItemMetaImpl. Paper's item factory returns type-specific meta for many materials, such
        // as books, banners and leather armour.
        return type == Material.PLAYER_HEAD ? new Skull() : new ItemMetaImpl();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public @Nullable Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(@Nullable Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public @Nullable List<Component> lore() {
        return lore;
    }

    @Override
    public void lore(@Nullable List<? extends Component> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    @Override
    public void setEnchantmentGlintOverride(@Nullable Boolean override) {
        glint = override;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    @Override
    public ItemMetaImpl clone() {
        try {
            ItemMetaImpl copy = (ItemMetaImpl) super.clone();
            copy.flags = EnumSet.copyOf(flags);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality here looks only at the display name, lore, glint override and flags, plus the
        // owner for heads. Paper's meta also compares its other stored properties, such as
        // enchantments and persistent data.
        return o instanceof ItemMetaImpl m && o.getClass() == getClass() && Objects.equals(m.displayName, displayName)
            && Objects.equals(m.lore, lore) && Objects.equals(m.glint, glint) && m.flags.equals(flags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, glint, flags);
    }

    /** A player head's meta. */
    static final class Skull extends ItemMetaImpl implements SkullMeta {
        private OfflinePlayer owner;

        @Override
        public boolean setOwningPlayer(@Nullable OfflinePlayer owner) {
            this.owner = owner;
            return true;
        }

        @Override
        public Skull clone() {
            return (Skull) super.clone();
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && Objects.equals(((Skull) o).owner, owner);
        }
    }
}
