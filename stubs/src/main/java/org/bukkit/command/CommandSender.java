// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();
}
