// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {

    private final InventoryHolder holder;
    private final InventoryType type;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, InventoryType type, int size) {
        this.holder = holder;
        this.type = type;
        this.items = new ItemStack[size];
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    /**
     * The stack itself is stored, not a copy as in Bukkit's inventories, so later changes to the
     * argument show in the slot.
     */
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR ? null : item;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public InventoryType getType() {
        return type;
    }

    /**
     * Adds the stacks, first onto similar partial stacks, then into empty slots.
     * Returns what did not fit, keyed by the index of the argument it came from.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int amount = stack.getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < storageSize() && amount > 0; slot++) {
                    ItemStack there = items[slot];
                    if (pass == 0 ? there == null || !there.isSimilar(stack) : there != null) continue;
                    if (there == null) {
                        there = stack.clone();
                        there.setAmount(0);
                        items[slot] = there;
                    }
                    int move = Math.min(amount, stack.getMaxStackSize() - there.getAmount());
                    there.setAmount(there.getAmount() + move);
                    amount -= move;
                }
            }
            if (amount > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(amount);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** The slots that addItem fills. */
    protected int storageSize() {
        return items.length;
    }
}
