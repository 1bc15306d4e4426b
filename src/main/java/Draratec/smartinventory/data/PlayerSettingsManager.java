/*
 * Keeps each player's SmartInventory and SmartChest flags across restarts in player-settings.yml,
 * plus sort mode and filter flags that last only while the plugin runs. The constructor loads the
 * file into savedStates, and get lazily builds a live PlayerSettings per UUID seeded from that
 * map. Every change to a persisted flag copies it back into savedStates, and save then rewrites
 * the whole file. Session-only setters touch the live entry alone, so they never reach disk.
 */
package Draratec.smartinventory.data;

import Draratec.smartinventory.SmartInventoryPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Persists per-player feature state across sessions and keeps in-memory
 * session-only preferences (sort mode, hide filter) that are not written
 * to disk.
 */
public class PlayerSettingsManager {

    public enum SortMode { TYPE, NAME, CATEGORY }

    /**
     * Mutable live state for one player; fields are volatile so a write on one thread is seen by
     * readers on others.
     */
    private static class PlayerSettings {
        volatile boolean smartInvEnabled;
        volatile boolean smartChestEnabled;
        // Session-only defaults — not persisted to disk.
        volatile SortMode chestSortMode = SortMode.TYPE;
        /**
         * Starts false for every new entry and is never loaded or saved.
         */
        volatile boolean filterEnabled;
    }

    /** Immutable snapshot of the two persisted flags for one player. */
    private record SavedState(boolean smartInvEnabled, boolean smartChestEnabled) {}

    private final SmartInventoryPlugin plugin;
    private final File dataFile;
    private final Map<UUID, PlayerSettings> settings = new ConcurrentHashMap<>();

    // All persisted rows (online and offline players) live here; save() rebuilds
    // player-settings.yml from this map.
    private final Map<UUID, SavedState> savedStates = new ConcurrentHashMap<>();

    public PlayerSettingsManager(SmartInventoryPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "player-settings.yml");
        // Must run before any get call, because get seeds new entries from savedStates only once
        // and later loads would not update them.
        load();
    }

    private PlayerSettings get(Player player) {
        return get(player.getUniqueId());
    }

    private PlayerSettings get(UUID uuid) {
        // The seed runs only for the first lookup of a UUID; with no saved row both flags start
        // false.
        return settings.computeIfAbsent(uuid, ignored -> {
            SavedState saved = savedStates.get(uuid);
            PlayerSettings ps = new PlayerSettings();
            ps.smartInvEnabled = saved != null && saved.smartInvEnabled();
            ps.smartChestEnabled = saved != null && saved.smartChestEnabled();
            return ps;
        });
    }

    // ---- SmartInventory ----

    public boolean isSmartInvEnabled(Player player) {
        return get(player).smartInvEnabled;
    }

    public void setSmartInvEnabled(Player player, boolean enabled) {
        PlayerSettings ps = get(player);
        ps.smartInvEnabled = enabled;
        persistState(player.getUniqueId(), ps);
    }

    // ---- SmartChest ----

    public boolean isSmartChestEnabled(Player player) {
        return get(player).smartChestEnabled;
    }

    public void setSmartChestEnabled(Player player, boolean enabled) {
        PlayerSettings ps = get(player);
        ps.smartChestEnabled = enabled;
        persistState(player.getUniqueId(), ps);
    }

    // ---- Admin ----

    /** Sets both modes at once without requiring the player to be online. */
    public void setAllEnabled(OfflinePlayer player, boolean enabled) {
        // Uses the UUID overload, so an offline player also gets a live entry, which later online
        // calls will reuse.
        UUID uuid = player.getUniqueId();
        PlayerSettings ps = get(uuid);
        ps.smartInvEnabled = enabled;
        ps.smartChestEnabled = enabled;
        persistState(uuid, ps);
    }

    // ---- Chest options ----

    public boolean toggleSmartChest(Player player) {
        PlayerSettings ps = get(player);
        // Flips and persists in one step, e.g. false becomes true, is saved, and true is returned.
        ps.smartChestEnabled = !ps.smartChestEnabled;
        persistState(player.getUniqueId(), ps);
        return ps.smartChestEnabled;
    }

    public SortMode getChestSortMode(Player player) {
        return get(player).chestSortMode;
    }

    public void setChestSortMode(Player player, SortMode mode) {
        get(player).chestSortMode = mode;
    }

    public boolean isFilterEnabled(Player player) {
        return get(player).filterEnabled;
    }

    public void setFilterEnabled(Player player, boolean enabled) {
        get(player).filterEnabled = enabled;
    }

    public boolean toggleFilter(Player player) {
        PlayerSettings ps = get(player);
        // Unlike toggleSmartChest this writes nothing to disk.
        ps.filterEnabled = !ps.filterEnabled;
        return ps.filterEnabled;
    }

    /**
     * Ensures a player's in-memory entry exists.
     */
    public void applyDefaults(Player player) {
        get(player);
    }

    // ---- Persistence ----

    private void load() {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(dataFile);
        ConfigurationSection section = yaml.getConfigurationSection("players");
        if (section == null) return;

        // Each top-level key under players is expected to be a UUID string; missing child values
        // read as false.
        for (String key : section.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                savedStates.put(uuid, new SavedState(
                    section.getBoolean(key + ".smartinv", false),
                    section.getBoolean(key + ".smartchest", false)
                ));
            } catch (IllegalArgumentException e) {
                // Bad keys are skipped rather than kept, so the next save drops them from the
                // file.
                plugin.getLogger().warning("[Settings] Invalid UUID: " + key);
            }
        }
    }

    private void persistState(UUID uuid, PlayerSettings ps) {
        // Replaces the row with a fresh immutable record, so save never reads a half-updated pair.
        savedStates.put(uuid, new SavedState(ps.smartInvEnabled, ps.smartChestEnabled));
        // Each persisted change rewrites the whole file on the calling thread.
        save();
    }

    /**
     * Builds a fresh YAML from savedStates, then writes it under a lock so
     * concurrent save() calls cannot corrupt the file.
     */
    private synchronized void save() {
        // Starting from an empty document means the file holds exactly the rows in savedStates,
        // nothing more.
        YamlConfiguration yaml = new YamlConfiguration();
        for (Map.Entry<UUID, SavedState> e : savedStates.entrySet()) {
            String path = "players." + e.getKey();
            yaml.set(path + ".smartinv", e.getValue().smartInvEnabled());
            yaml.set(path + ".smartchest", e.getValue().smartChestEnabled());
        }
        try {
            yaml.save(dataFile);
        } catch (IOException e) {
            // On failure the in-memory rows stay intact, so the next successful save still writes
            // every change.
            plugin.getLogger().log(Level.SEVERE, "[Settings] Could not save player-settings.yml", e);
        }
    }
}
