// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
