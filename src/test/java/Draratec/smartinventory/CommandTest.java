/*
 * Drives the /smartinv command through the server's dispatcher and tab completer, and checks the
 * exact lines each sender gets back with colours stripped by type. Personal subcommands need
 * smartinventory.use, smartinventory.smartchest, an admin grant or access group membership. Admin
 * subcommands need op or the console. Several tests call restart to check that the personal
 * toggle, admin grants and blocks, and the access group persist in the data folder, and one reads
 * access.yml directly. A restart replaces server and plugin, so players and the console sender are
 * fetched again afterwards.
 */
package Draratec.smartinventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTestBase {

    @Test
    void personalOnStatusOffForAPlayerWithAccessOnly() {
        Player steve = server.join("Steve");
        // A player with no permission and no grant is refused before the subcommand is looked at.
        assertEquals(DENIED, type(steve, "/smartinv on"));

        steve.setPermission("smartinventory.use", true);
        assertEquals(List.of("SmartInventory enabled."), type(steve, "/smartinv on"));
        assertEquals(List.of("SmartInventory: on"), type(steve, "/smartinv status"));
        assertEquals(List.of("SmartInventory disabled."), type(steve, "/smartinv off"));
        // estado is accepted as another name for status and answers in the same form.
        assertEquals(List.of("SmartInventory: off"), type(steve, "/smartinv estado"));
    }

    @Test
    void personalStateSurvivesRestartAndSplitStatusShowsBoth() throws Exception {
        // The on state is written to the data folder: after the restart the rejoined Steve reads
        // on without typing /smartinv on again.
        type(joinWithFeaturesOn("Steve"), "/smartinv on");
        restart();
        Player steve = server.join("Steve");
        // Only smartinventory.smartchest is granted after the restart, which is enough to use the
        // command; with both features on, status stays one line.
        steve.setPermission("smartinventory.smartchest", true);
        assertEquals(List.of("SmartInventory: on"), type(steve, "/smartinv status"));

        plugin.getSettingsManager().setSmartChestEnabled(steve, false);
        // Once the chest feature differs from the inventory feature, status splits into one line
        // per feature.
        assertEquals(List.of("SmartInventory status:", " Inventory: on", " Chests: off"), type(steve, "/smartinv status"));
    }

    @Test
    void personalUsageForNoOrUnknownArgument() {
        Player steve = joinWithFeaturesOn("Steve");
        List<String> usage = List.of("Usage: /smartinv on | off | status");
        assertEquals(usage, type(steve, "/smartinv"));
        // An argument that matches no subcommand gets the same usage line as no argument at all.
        assertEquals(usage, type(steve, "/smartinv dance"));
    }

    @Test
    void adminNeedsPermissionAndEnoughArguments() {
        Player steve = joinWithFeaturesOn("Steve");
        // Without op the admin branch answers with its own refusal, not the usage line or the
        // access message.
        assertEquals(List.of("You do not have permission to manage SmartInventory."), type(steve, "/smartinv admin Alex on"));

        steve.setOp(true);
        List<String> help = List.of("SmartInventory admin:", "/smartinv admin <player> on | off | status",
                "/smartinv admin group add | remove | list <players...>");
        assertEquals(help, type(steve, "/smartinv admin"));
        // A player name with no action after it shows the admin help, as a bare admin does.
        assertEquals(help, type(steve, "/smartinv admin Alex"));
    }

    @Test
    void adminOnGrantsAccessAndOffBlocksEvenWithPermission() throws Exception {
        Player alex = server.join("Alex");
        CommandSender console = server.getConsoleSender();
        // The console types without a leading slash, and on grants access to a player who holds no
        // permission.
        assertEquals(List.of("SmartInventory enabled for Alex."), type(console, "smartinv admin Alex on"));
        assertEquals(List.of("SmartInventory: on"), type(alex, "/smartinv status"));
        // The grant is stored under the player's UUID in access.yml with both feature names.
        assertEquals(List.of("smartchest", "smartinv"),
                yaml("access.yml").getStringList("players." + alex.getUniqueId() + ".features"));

        alex.setPermission("smartinventory.use", true);
        // The name matches regardless of case, and off blocks Alex even though he now holds
        // smartinventory.use; the block still holds after the restart.
        assertEquals(List.of("SmartInventory blocked for Alex."), type(console, "smartinv admin alex off"));
        assertEquals(DENIED, type(alex, "/smartinv status"));
        restart();
        assertEquals(DENIED, type(server.join("Alex"), "/smartinv status"));
    }

    @Test
    void adminStatusNamesEachState() {
        CommandSender console = server.getConsoleSender();
        // Perm gets access only through the permission, and the other names never join: admin
        // grants, blocks, group membership and status all work on names alone.
        joinWithFeaturesOn("Perm");
        type(console, "smartinv admin Direct on");
        type(console, "smartinv admin Blocked off");
        type(console, "smartinv admin group add Member");

        assertEquals(List.of("Direct: direct access"), type(console, "smartinv admin Direct status"));
        assertEquals(List.of("Blocked: blocked"), type(console, "smartinv admin Blocked status"));
        assertEquals(List.of("Member: access group member"), type(console, "smartinv admin Member status"));
        assertEquals(List.of("Perm: access by permission"), type(console, "smartinv admin Perm status"));
        assertEquals(List.of("Nobody: unassigned"), type(console, "smartinv admin Nobody status"));
    }

    @Test
    void accessGroupAddListRemoveFollowsMembershipAcrossRestart() throws Exception {
        Player ana = server.join("Ana");
        CommandSender console = server.getConsoleSender();
        assertEquals(DENIED, type(ana, "/smartinv status"));

        // The count is of players whose membership changed, so adding Ana again reports 0, and
        // grupo agregar is taken as group add.
        assertEquals(List.of("Added to the access group: Ana, Bob (2 changed)."), type(console, "smartinv admin group add Ana Bob"));
        assertEquals(List.of("Added to the access group: Ana (0 changed)."), type(console, "smartinv admin grupo agregar Ana"));
        assertEquals(List.of("Access group (2):", "Ana, Bob"), type(console, "smartinv admin group list"));
        assertEquals(List.of("SmartInventory: on"), type(ana, "/smartinv status"));

        restart();
        // The restart built a new server, so the console sender is fetched from it again.
        console = server.getConsoleSender();
        assertEquals(List.of("SmartInventory: on"), type(server.join("Ana"), "/smartinv status"));
        assertEquals(List.of("Added to the access group: Bob (0 changed)."), type(console, "smartinv admin group add Bob"));
        // quitar removes Bob, who then has nothing else granting access; lista lists the one
        // member left.
        assertEquals(List.of("Removed from the access group: Bob (1 changed)."), type(console, "smartinv admin group quitar Bob"));
        assertEquals(DENIED, type(server.join("Bob"), "/smartinv status"));
        assertEquals(List.of("Access group (1):", "Ana"), type(console, "smartinv admin group lista"));
        // group add with no names shows the three group usage lines instead of reporting a change.
        assertEquals(List.of("/smartinv admin group add <players...>", "/smartinv admin group remove <players...>",
                "/smartinv admin group list"), type(console, "smartinv admin group add"));
    }

    @Test
    void tabCompletesForPlayersAdminsAndGroups() {
        Player steve = joinWithFeaturesOn("Steve");
        Player stranger = server.join("Stranger");
        // Completion keeps only subcommands starting with the typed prefix, in alphabetical order,
        // and a player without access gets none.
        assertEquals(List.of("off", "on"), server.tabComplete(steve, "smartinv o"));
        assertEquals(List.of(), server.tabComplete(stranger, "smartinv "));

        steve.setOp(true);
        // admin is offered only once Steve is op.
        assertEquals(List.of("admin", "off", "on", "status"), server.tabComplete(steve, "smartinv "));
        // After admin, the console is offered online player names matching the prefix.
        assertEquals(List.of("Steve", "Stranger"), server.tabComplete(server.getConsoleSender(), "smartinv admin St"));
        assertEquals(List.of("add", "list", "remove"), server.tabComplete(steve, "smartinv admin group "));
        // Each name after group add completes against the online players.
        assertEquals(List.of("Stranger"), server.tabComplete(steve, "smartinv admin group add Steve Str"));
        // After a player name the actions are completed; here only status starts with s.
        assertEquals(List.of("status"), server.tabComplete(steve, "smartinv admin Stranger s"));
    }

    @Test
    void joinedPlayerSeesNoNamespacedLabel() {
        Player steve = server.join("Steve");
        // The player's command list holds the bare label but not the plugin-prefixed form.
        assertTrue(steve.getCommandList().contains("smartinv"));
        assertFalse(steve.getCommandList().contains("smartinventory:smartinv"));
    }
}
