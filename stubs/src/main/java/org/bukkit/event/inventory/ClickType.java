// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.event.inventory;

public enum ClickType {
    SHIFT_LEFT, SHIFT_RIGHT, DOUBLE_CLICK, SWAP_OFFHAND
}
