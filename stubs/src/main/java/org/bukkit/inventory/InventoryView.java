// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

/**
 * An open screen: the top inventory over the player's own. Raw slots past the top are the
 * player's storage rows 9-35, then the hotbar 0-8; on the player's own screen (CRAFTING),
 * raw slots 5-8 are the armour and storage starts at raw slot 9.
 */
public class InventoryView {

    private final Inventory top;
    private final Player player;

    public InventoryView(Inventory top, Player player) {
        this.top = top;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public ItemStack getItem(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot < 0 ? null : top.getItem(rawSlot);
        int index = rawSlot - (top.getType() == InventoryType.CRAFTING ? 9 : top.getSize());
        if (index < 0) return player.getInventory().getItem(44 - rawSlot);
        return player.getInventory().getItem(index < 27 ? index + 9 : index - 27);
    }
}
