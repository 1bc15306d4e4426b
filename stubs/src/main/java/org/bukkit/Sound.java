// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit;

public enum Sound {
    BLOCK_CHEST_CLOSE, BLOCK_CHEST_OPEN, ITEM_ARMOR_EQUIP_GENERIC, UI_BUTTON_CLICK
}
