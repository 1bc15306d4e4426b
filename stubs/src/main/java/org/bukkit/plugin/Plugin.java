// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.plugin;

public interface Plugin {

    String getName();

    void onEnable();

    void onDisable();
}
