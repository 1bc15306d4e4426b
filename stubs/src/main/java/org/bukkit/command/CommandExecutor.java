// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
