// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();

    boolean isOnline();

    Player getPlayer();
}
