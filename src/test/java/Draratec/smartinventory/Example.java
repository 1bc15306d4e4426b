package Draratec.smartinventory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts the stand-in server with SmartInventory loaded from its plugin.yml in target/classes and
 * plugins/SmartInventory/ as its data folder, and joins the players named on the command line.
 * Each line of standard input is then typed: "Steve: /smartinv on" by that player, any other line
 * by the console. Every message that a receiver gets is printed after its name.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        JavaPlugin plugin = server.loadPlugin(new File("target/classes"));
        Map<String, Player> players = new LinkedHashMap<>();
        for (String name : args) {
            players.put(name, server.join(name));
        }

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            int colon = line.indexOf(": ");
            Player player = colon > 0 ? players.get(line.substring(0, colon)) : null;
            if (player != null) {
                server.dispatchCommand(player, line.substring(colon + 2));
            } else {
                server.dispatchCommand(server.getConsoleSender(), line);
            }
            print("CONSOLE", server.getConsoleSender().getMessages());
            players.forEach((name, each) -> {
                print(name, each.getMessages());
                print(name + " (action bar)", each.getActionBar());
            });
        }
        server.getPluginManager().disablePlugin(plugin);
    }

    private static void print(String receiver, List<String> messages) {
        messages.forEach(message -> System.out.println(receiver + ": " + ChatColor.stripColor(message)));
        messages.clear();
    }
}
