// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The server: loads plug-ins from their plugin.yml, joins players, dispatches typed commands and
 * advances ticks. Players get offline-mode UUIDs, so the same name has the same UUID on every start.
 */
public class Server {

    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player known = players.get(id);
        return known != null ? known : new Player(id, null);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        for (Player known : players.values()) {
            if (known.getName().equalsIgnoreCase(name)) return known;
        }
        return new Player(offlineId(name), name);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Loads a plug-in from a jar or classes folder that holds its plugin.yml, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File source) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name), loader);
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((commandName, entry) -> {
            PluginCommand command = new PluginCommand();
            List<String> labels = new ArrayList<>(List.of(commandName));
            Object aliases = entry == null ? null : entry.get("aliases");
            if (aliases instanceof List<?> list) list.forEach(alias -> labels.add(alias.toString()));
            else if (aliases != null) labels.add(aliases.toString());
            for (String label : labels) {
                // A later plug-in's label replaces an earlier one here, while Bukkit keeps the
                // first owner and leaves the later plug-in only its prefixed label.
                commands.put(label.toLowerCase(Locale.ROOT), command);
                commands.put(name.toLowerCase(Locale.ROOT) + ":" + label.toLowerCase(Locale.ROOT), command);
            }
        });
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((permission, entry) ->
                permissionDefaults.put(permission, entry == null ? "op" : String.valueOf(entry.getOrDefault("default", "op"))));
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /** The permission's plugin.yml default (true, false, op, not op) for an op or not, or whether it is op. */
    public boolean hasDefaultPermission(String permission, boolean op) {
        return switch (permissionDefaults.getOrDefault(permission, "op").toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            // Bukkit also reads !operator, notoperator, !admin and notadmin as not op; here those
            // fall through to op.
            case "not op", "!op", "notop" -> !op;
            default -> op;
        };
    }

    /** Joins a player, or brings a known one back online, and sends it the command labels that it sees. */
    public Player join(String name) {
        Player player = players.computeIfAbsent(offlineId(name), id -> new Player(id, name));
        player.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        // Every label is sent, prefixed ones too, whatever the player's permissions; Paper leaves
        // out commands the player may not use.
        PlayerCommandSendEvent event = new PlayerCommandSendEvent(player, new ArrayList<>(commands.keySet()));
        pluginManager.callEvent(event);
        player.setCommandList(event.getCommands());
        return player;
    }

    /** Runs a command line as typed by a player (with or without its slash) or the console. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = words(commandLine);
        PluginCommand command = getPluginCommand(words[0]);
        return command != null && command.getExecutor().onCommand(sender, command, words[0], args(words));
    }

    /** The completions offered for a partly typed command line; its last word may be empty. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = words(commandLine);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? List.of() : command.getTabCompleter().onTabComplete(sender, command, words[0], args(words));
    }

    public void tick(int ticks) {
        scheduler.tick(ticks);
    }

    private static String[] words(String commandLine) {
        return commandLine.replaceFirst("^/", "").split(" ", -1);
    }

    private static String[] args(String[] words) {
        return Arrays.copyOfRange(words, 1, words.length);
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
