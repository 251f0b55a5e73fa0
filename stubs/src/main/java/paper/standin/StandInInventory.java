// Stand-in server (for Paper's CraftInventory): slots of items with a holder and a title.
package paper.standin;

import java.util.Arrays;
import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An inventory; items are copied in and handed out as they are kept. */
public class StandInInventory implements Inventory {
    final ItemStack[] items;
    private final InventoryHolder holder;
    final Component title;

    StandInInventory(int size, @Nullable InventoryHolder holder, @NotNull Component title) {
        this.items = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public synchronized @Nullable ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public synchronized void setItem(int index, @Nullable ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public synchronized @Nullable ItemStack @NotNull [] getContents() {
        return items.clone();
    }

    @Override
    public synchronized void setContents(@Nullable ItemStack @NotNull [] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected "
                + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    /** The slots that {@link #addItem} fills. */
    int storageSize() {
        return items.length;
    }

    @Override
    public synchronized @NotNull HashMap<Integer, ItemStack> addItem(@NotNull ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            int rest = add[i].getAmount();
            for (int s = 0; s < storageSize() && rest > 0; s++) {
                if (add[i].isSimilar(items[s])) {
                    int moved = Math.min(rest, items[s].getMaxStackSize() - items[s].getAmount());
                    items[s].setAmount(items[s].getAmount() + Math.max(0, moved));
                    rest -= Math.max(0, moved);
                }
            }
            for (int s = 0; s < storageSize() && rest > 0; s++) {
                if (items[s] == null) {
                    items[s] = add[i].clone();
                    items[s].setAmount(Math.min(rest, add[i].getMaxStackSize()));
                    rest -= items[s].getAmount();
                }
            }
            if (rest > 0) {
                ItemStack over = add[i].clone();
                over.setAmount(rest);
                left.put(i, over);
            }
        }
        return left;
    }

    @Override
    public synchronized void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public synchronized boolean isEmpty() {
        return Arrays.stream(items).allMatch(i -> i == null);
    }

    @Override
    public @Nullable InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public @Nullable InventoryHolder getHolder(boolean useSnapshot) {
        // useSnapshot is ignored, so the holder given at construction always comes back; on Paper,
        // for a block holder, true gives a snapshot of the block state and false the live one.
        return holder;
    }

    /** A player's 41 slots. */
    static final class OfPlayer extends StandInInventory implements PlayerInventory {
        OfPlayer(@NotNull InventoryHolder player) {
            super(41, player, Component.text("Inventory"));
        }

        @Override
        int storageSize() {
            return 36;
        }

        @Override
        public synchronized @Nullable ItemStack @NotNull [] getArmorContents() {
            return Arrays.copyOfRange(items, 36, 40);
        }

        @Override
        public synchronized void setArmorContents(@Nullable ItemStack @NotNull [] armor) {
            if (armor.length > 4) {
                throw new IllegalArgumentException("Invalid armor contents size (" + armor.length + ")");
            }
            for (int i = 0; i < 4; i++) {
                setItem(36 + i, i < armor.length ? armor[i] : null);
            }
        }

        @Override
        public synchronized @NotNull ItemStack getItemInOffHand() {
            return items[40] != null ? items[40] : new ItemStack(Material.AIR, 0);
        }
    }
}
