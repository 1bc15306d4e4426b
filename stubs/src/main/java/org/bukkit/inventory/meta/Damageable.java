// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.inventory.meta;

/** The damage taken by an item; every item's meta carries it. */
public class Damageable extends ItemMeta {

    private int damage;

    public int getDamage() {
        return damage;
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public String toString() {
        return super.toString() + ",damage=" + damage;
    }
}
