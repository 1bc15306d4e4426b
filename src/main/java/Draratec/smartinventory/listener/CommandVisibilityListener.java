/*
 * Removes every command whose name, compared case-insensitively, starts with the smartinventory:
 * namespace prefix from the list a player's client is sent.
 */
package Draratec.smartinventory.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandSendEvent;

public class CommandVisibilityListener implements Listener {

    @EventHandler
    public void onCommandList(PlayerCommandSendEvent event) {
        event.getCommands().removeIf(cmd ->
                cmd.toLowerCase().startsWith("smartinventory:")
        );
    }
}
