// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.inventory.meta;

import java.util.Objects;

public class ItemMeta implements Cloneable {

    private String displayName;
    private String localizedName;

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public boolean hasLocalizedName() {
        return localizedName != null;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    /** Metas are equal when they are of one kind and say the same. */
    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return Objects.hash(toString());
    }

    @Override
    public String toString() {
        return "name=" + displayName + ",localized=" + localizedName;
    }
}
