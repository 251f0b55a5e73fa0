// Stand-in for the Paper API (org.bukkit.inventory.ItemStack): only the members BraroNex calls.
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import paper.standin.ItemMetaImpl;

/** A stack of items of one type, with optional meta. */
public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(@NotNull Material type) {
        this(type, 1);
    }

    public ItemStack(@NotNull Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public @NotNull Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * This stub returns 64 for every type, unlike Paper, where the limit depends on the material
     * (1 for tools, 16 for ender pearls).
     */
    public int getMaxStackSize() {
        return 64;
    }

    /** A copy of the meta (null for air); change it and set it back. */
    public @Nullable ItemMeta getItemMeta() {
        return type == Material.AIR ? null : meta != null ? meta.clone() : ItemMetaImpl.create(type);
    }

    /**
     * This stub always returns true, whereas Paper returns false when the meta cannot apply to the
     * item's type.
     */
    public boolean setItemMeta(@Nullable ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /** Same type and meta, whatever the amount. */
    public boolean isSimilar(@Nullable ItemStack stack) {
        return stack != null && stack.type == type && Objects.equals(stack.meta, meta);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack stack && isSimilar(stack) && stack.amount == amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public @NotNull ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + "}";
    }

    /** Writes the items (type, amount, name and lore; null or air as empty) to bytes. */
    public static byte @NotNull [] serializeItemsAsBytes(@Nullable ItemStack @NotNull [] items) {
        MiniMessage mm = MiniMessage.miniMessage();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(items.length);
            for (ItemStack item : items) {
                boolean present = item != null && item.type != Material.AIR;
                out.writeBoolean(present);
                if (!present) {
                    continue;
                }
                out.writeUTF(item.type.name());
                out.writeInt(item.amount);
                ItemMeta m = item.meta;
                Component name = m == null ? null : m.displayName();
                out.writeBoolean(name != null);
                if (name != null) {
                    out.writeUTF(mm.serialize(name));
                }
                List<Component> lore = m == null ? null : m.lore();
                out.writeInt(lore == null ? -1 : lore.size());
                for (Component line : lore == null ? List.<Component>of() : lore) {
                    out.writeUTF(mm.serialize(line));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** Reads items written by {@link #serializeItemsAsBytes}; empty slots come back as null. */
    public static @Nullable ItemStack @NotNull [] deserializeItemsFromBytes(byte @NotNull [] bytes) {
        MiniMessage mm = MiniMessage.miniMessage();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            ItemStack[] items = new ItemStack[in.readInt()];
            for (int i = 0; i < items.length; i++) {
                if (!in.readBoolean()) {
                    continue;
                }
                ItemStack item = new ItemStack(Material.valueOf(in.readUTF()), in.readInt());
                Component name = in.readBoolean() ? mm.deserialize(in.readUTF()) : null;
                int loreSize = in.readInt();
                List<Component> lore = loreSize < 0 ? null : new ArrayList<>();
                for (int l = 0; l < loreSize; l++) {
                    lore.add(mm.deserialize(in.readUTF()));
                }
                if (name != null || lore != null) {
                    ItemMeta m = item.getItemMeta();
                    m.displayName(name);
                    m.lore(lore);
                    item.setItemMeta(m);
                }
                items[i] = item;
            }
            return items;
        } catch (IOException e) {
            throw new IllegalArgumentException("Not serialized items", e);
        }
    }
}
