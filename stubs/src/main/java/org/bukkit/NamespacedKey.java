// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit;

public final class NamespacedKey {

    private final String namespace;
    private final String key;

    /**
     * Stored unchecked, unlike Bukkit, which throws an exception for invalid characters.
     */
    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
