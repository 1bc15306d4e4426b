// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(64, 0, Kind.BLOCK),
    STONE(64, 0, Kind.BLOCK),
    DIRT(64, 0, Kind.BLOCK),
    APPLE(64, 0, Kind.FOOD),
    BREAD(64, 0, Kind.FOOD),
    DIAMOND(64, 0, Kind.ITEM),
    TIPPED_ARROW(64, 0, Kind.ITEM),
    SNOWBALL(16, 0, Kind.ITEM),
    EGG(16, 0, Kind.ITEM),
    ENDER_PEARL(16, 0, Kind.ITEM),
    EXPERIENCE_BOTTLE(64, 0, Kind.ITEM),
    FIREWORK_ROCKET(64, 0, Kind.ITEM),
    POTION(1, 0, Kind.ITEM),
    SPLASH_POTION(1, 0, Kind.ITEM),
    LINGERING_POTION(1, 0, Kind.ITEM),
    ENCHANTED_BOOK(1, 0, Kind.ITEM),
    IRON_PICKAXE(1, 250, Kind.ITEM),
    DIAMOND_PICKAXE(1, 1561, Kind.ITEM),
    IRON_AXE(1, 250, Kind.ITEM),
    BOW(1, 384, Kind.ITEM),
    CROSSBOW(1, 465, Kind.ITEM),
    TRIDENT(1, 250, Kind.ITEM),
    SHIELD(1, 336, Kind.ITEM),
    ELYTRA(1, 432, Kind.ITEM),
    IRON_HELMET(1, 165, Kind.ITEM),
    DIAMOND_HELMET(1, 363, Kind.ITEM),
    IRON_CHESTPLATE(1, 240, Kind.ITEM);

    private enum Kind { BLOCK, FOOD, ITEM }

    private final int maxStackSize;
    private final short maxDurability;
    private final Kind kind;

    Material(int maxStackSize, int maxDurability, Kind kind) {
        this.maxStackSize = maxStackSize;
        this.maxDurability = (short) maxDurability;
        this.kind = kind;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public boolean isEdible() {
        return kind == Kind.FOOD;
    }

    public boolean isBlock() {
        return kind == Kind.BLOCK;
    }

    public boolean isItem() {
        return this != AIR;
    }

    public NamespacedKey getKey() {
        return new NamespacedKey("minecraft", name().toLowerCase(Locale.ROOT));
    }
}
