// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's, this event is not Cancellable and carries no placed block.
 */
public class BlockPlaceEvent extends Event {

    private final Player player;
    private final ItemStack itemInHand;
    private final EquipmentSlot hand;

    public BlockPlaceEvent(Player player, ItemStack itemInHand, EquipmentSlot hand) {
        this.player = player;
        this.itemInHand = itemInHand;
        this.hand = hand;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}
