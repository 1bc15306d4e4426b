package Draratec.smartinventory;

import java.io.File;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts a stand-in server in a fresh folder and loads SmartInventory from its plugin.yml. */
abstract class ServerTestBase {

    static final List<String> DENIED = List.of("You do not have access to SmartInventory.");

    @TempDir
    File folder;

    Server server;
    SmartInventoryPlugin plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server(new File(folder, "plugins"));
        plugin = (SmartInventoryPlugin) server.loadPlugin(new File("target/classes"));
    }

    /** Disables the plug-in and loads it again on a new server over the same data folder. */
    void restart() throws Exception {
        server.getPluginManager().disablePlugin(plugin);
        start();
    }

    File dataFile(String path) {
        return new File(plugin.getDataFolder(), path);
    }

    YamlConfiguration yaml(String path) {
        return YamlConfiguration.loadConfiguration(dataFile(path));
    }

    /** Joins a player with smartinventory.use who turned the features on with /smartinv on. */
    Player joinWithFeaturesOn(String name) {
        Player player = server.join(name);
        player.setPermission("smartinventory.use", true);
        server.dispatchCommand(player, "/smartinv on");
        player.getMessages().clear();
        return player;
    }

    /** Types a command line as the sender and returns the lines that it was sent, without colours. */
    List<String> type(CommandSender sender, String line) {
        List<String> messages = sender instanceof Player player ? player.getMessages() : server.getConsoleSender().getMessages();
        messages.clear();
        server.dispatchCommand(sender, line);
        return messages.stream().map(ChatColor::stripColor).toList();
    }
}
