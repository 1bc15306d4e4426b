// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

/** An enchanted book's meta; nothing here stores enchantments on it. */
public class EnchantmentStorageMeta extends Damageable {

    public Map<Enchantment, Integer> getStoredEnchants() {
        return Map.of();
    }
}
