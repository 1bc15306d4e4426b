// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, BARREL, SHULKER_BOX, CRAFTING, PLAYER
}
