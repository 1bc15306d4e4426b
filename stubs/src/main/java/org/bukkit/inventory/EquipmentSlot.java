// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
