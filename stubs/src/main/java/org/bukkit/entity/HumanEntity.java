// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.entity;

import org.bukkit.inventory.InventoryHolder;

public interface HumanEntity extends InventoryHolder {
}
