// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Not Cancellable here, unlike Bukkit's.
 */
public class PlayerItemDamageEvent extends PlayerEvent {

    private final ItemStack item;
    private final int damage;

    public PlayerItemDamageEvent(Player player, ItemStack item, int damage) {
        super(player);
        this.item = item;
        this.damage = damage;
    }

    public ItemStack getItem() {
        return item;
    }

    public int getDamage() {
        return damage;
    }
}
