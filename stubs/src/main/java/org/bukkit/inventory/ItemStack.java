// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;

/**
 * Bukkit's ItemStack also defines equals; this one keeps Object's identity equals.
 */
public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy of this item's meta, of the kind that its type carries; changes need setItemMeta. */
    public ItemMeta getItemMeta() {
        if (meta != null) return meta.clone();
        return switch (type) {
            case AIR -> null;
            case ENCHANTED_BOOK -> new EnchantmentStorageMeta();
            case POTION, SPLASH_POTION, LINGERING_POTION, TIPPED_ARROW -> new PotionMeta();
            default -> new Damageable();
        };
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
    }

    /** The same type and meta, whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        // A stack with an empty meta set is not similar to one with no meta here, though Bukkit
        // counts them similar.
        return other != null && type == other.type && Objects.equals(meta, other.meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public String toString() {
        return type + " x " + amount + (meta == null ? "" : " " + meta);
    }
}
