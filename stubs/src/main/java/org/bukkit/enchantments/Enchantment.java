// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public class Enchantment {

    private final NamespacedKey key;

    public Enchantment(NamespacedKey key) {
        this.key = key;
    }

    public NamespacedKey getKey() {
        return key;
    }
}
