// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** Two chests side by side, holding one 54-slot inventory. */
public class DoubleChest implements InventoryHolder {

    /**
     * Has no left or right side, unlike Bukkit's DoubleChest.
     */
    private final Inventory inventory = new Inventory(this, InventoryType.CHEST, 54);

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
