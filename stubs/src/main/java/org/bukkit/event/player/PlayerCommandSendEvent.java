// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.event.player;

import java.util.Collection;

import org.bukkit.entity.Player;

/** The command labels that a joining player is sent; listeners may remove some. */
public class PlayerCommandSendEvent extends PlayerEvent {

    private final Collection<String> commands;

    public PlayerCommandSendEvent(Player player, Collection<String> commands) {
        super(player);
        this.commands = commands;
    }

    public Collection<String> getCommands() {
        return commands;
    }
}
