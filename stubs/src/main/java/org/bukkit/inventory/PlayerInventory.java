// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

/** Slots 0-8 hotbar, 9-35 storage, 36-39 boots, leggings, chestplate, helmet, 40 off hand. */
public class PlayerInventory extends Inventory {

    private static final int STORAGE = 36;
    private static final int OFF_HAND = 40;
    // The player here always holds hotbar slot 0.
    private static final int HELD_SLOT = 0;

    public PlayerInventory(Player owner) {
        super(owner, InventoryType.PLAYER, 41);
    }

    @Override
    protected int storageSize() {
        return STORAGE;
    }

    public ItemStack[] getStorageContents() {
        ItemStack[] contents = new ItemStack[STORAGE];
        Arrays.setAll(contents, this::getItem);
        return contents;
    }

    public ItemStack getItemInMainHand() {
        return orAir(getItem(HELD_SLOT));
    }

    public ItemStack getItemInOffHand() {
        return orAir(getItem(OFF_HAND));
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(HELD_SLOT, item);
    }

    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    public int getHeldItemSlot() {
        return HELD_SLOT;
    }

    public void setBoots(ItemStack item) {
        setItem(36, item);
    }

    public void setLeggings(ItemStack item) {
        setItem(37, item);
    }

    public void setChestplate(ItemStack item) {
        setItem(38, item);
    }

    public void setHelmet(ItemStack item) {
        setItem(39, item);
    }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
