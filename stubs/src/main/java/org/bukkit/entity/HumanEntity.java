// Stand-in for the Paper API (org.bukkit.entity.HumanEntity): only the members BraroNex calls.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A human: inventories, hunger, game mode. */
public interface HumanEntity extends LivingEntity, InventoryHolder {
    @Override
    @NotNull PlayerInventory getInventory();

    @NotNull Inventory getEnderChest();

    @Nullable InventoryView openInventory(@NotNull Inventory inventory);

    void closeInventory();

    @NotNull InventoryView getOpenInventory();

    @NotNull GameMode getGameMode();

    void setGameMode(@NotNull GameMode mode);

    int getFoodLevel();

    void setFoodLevel(int value);

    float getSaturation();

    void setSaturation(float value);
}
