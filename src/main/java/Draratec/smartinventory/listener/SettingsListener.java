/*
 * Applies default settings to each player as they join, through the PlayerSettingsManager that the
 * constructor supplies and that is never replaced afterwards.
 */
package Draratec.smartinventory.listener;

import Draratec.smartinventory.data.PlayerSettingsManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class SettingsListener implements Listener {

    private final PlayerSettingsManager settings;

    public SettingsListener(PlayerSettingsManager settings) {
        this.settings = settings;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        settings.applyDefaults(event.getPlayer());
    }
}
