// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

/** A block that holds an inventory: chest, barrel, shulker box. */
public interface Container extends InventoryHolder {
}
