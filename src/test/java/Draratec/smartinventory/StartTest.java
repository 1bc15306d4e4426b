/*
 * Checks that the plug-in comes up enabled, that config.yml exists in its data folder with layout
 * mode PACKED, and that the console running smartinv receives exactly one message: the player-only
 * refusal.
 */
package Draratec.smartinventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTestBase {

    @Test
    void loadsFromPluginYmlCopiesConfigAndAnswersTypedCommand() {
        assertTrue(server.getPluginManager().isPluginEnabled("SmartInventory"));
        assertTrue(dataFile("config.yml").isFile());
        assertEquals("PACKED", yaml("config.yml").getString("smartchest.layout-mode"));

        server.dispatchCommand(server.getConsoleSender(), "smartinv");

        assertEquals(List.of("§cThis command is for players in the game."), server.getConsoleSender().getMessages());
    }
}
