/*
 * Decides whether a player may use each of two features, and stores per-player grants, blocks,
 * stored names, a built-in access group and group-to-feature grants in access.yml in the plugin
 * data folder. State lives in volatile fields that hold immutable collections. Writers are
 * synchronized: they copy the current collections, change the copies, swap the fields and then
 * save, so hasAccess and the other readers never lock. The constructor hooks LuckPerms before the
 * first reload, and reload does not re-hook it. hasAccess checks, in order: the block list,
 * permissions, direct grants, access-group membership, then LuckPerms groups.
 */
package Draratec.smartinventory.access;

import Draratec.smartinventory.SmartInventoryPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class AccessManager {

    public enum Feature {
        SMART_INV("smartinv", "smartinventory.smartinv"),
        SMART_CHEST("smartchest", "smartinventory.smartchest");

        private final String id;
        private final String permission;

        Feature(String id, String permission) {
            this.id = id;
            this.permission = permission;
        }

        public String id() {
            return id;
        }

        public String permission() {
            return permission;
        }

        /**
         * Accepts case-insensitive aliases, so "CHEST" or "cofre" map to SMART_CHEST; null or
         * unknown input yields null.
         */
        public static Feature fromInput(String input) {
            if (input == null) return null;
            return switch (input.toLowerCase(Locale.ROOT)) {
                case "smartinv", "inv", "inventory" -> SMART_INV;
                case "smartchest", "chest", "cofre" -> SMART_CHEST;
                default -> null;
            };
        }
    }

    private final SmartInventoryPlugin plugin;
    private final File dataFile;
    /**
     * Values are never empty sets, because reload drops empty feature lists and setPlayerEnabled
     * only stores the full set.
     */
    private volatile Map<UUID, Set<Feature>> playerGrants = Map.of();
    /**
     * Used for name lookups, and also keeps players listed in the file after their grants are
     * removed.
     */
    private volatile Map<UUID, String> playerNames = Map.of();
    private volatile Set<UUID> blockedPlayers = Set.of();
    private volatile Map<UUID, String> accessGroupMembers = Map.of();
    private volatile Map<String, Set<Feature>> luckPermsGroupGrants = Map.of();
    /**
     * Stays null when the config flag is off, LuckPerms is not enabled, or the resolver fails to
     * start; in those cases group checks always deny.
     */
    private GroupAccessResolver groupResolver;

    public AccessManager(SmartInventoryPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "access.yml");
        hookLuckPerms();
        reload();
    }

    public boolean hasAccess(Player player, Feature feature) {
        UUID playerId = player.getUniqueId();
        // A block overrides everything that follows, including the admin permission.
        if (blockedPlayers.contains(playerId)) {
            return false;
        }
        if (player.hasPermission("smartinventory.admin")
                || player.hasPermission("smartinventory.use")
                || player.hasPermission(feature.permission())) {
            return true;
        }
        Set<Feature> direct = playerGrants.get(playerId);
        if (direct != null && direct.contains(feature)) {
            return true;
        }
        // Membership grants every feature, whichever feature is asked for.
        if (accessGroupMembers.containsKey(playerId)) {
            return true;
        }
        return hasGrantedLuckPermsGroup(player, feature);
    }

    /**
     * Enabling grants all features and lifts any block. It reports a change when there was no
     * grant or only a partial one. Disabling removes the grant and the group membership and adds a
     * block. It reports a change if any of those three altered. The name is remembered in both
     * cases, so a blocked player stays named in the file. The file is saved even when nothing
     * changed.
     */
    public synchronized boolean setPlayerEnabled(OfflinePlayer player, boolean enabled) {
        UUID playerId = player.getUniqueId();
        Map<UUID, Set<Feature>> grants = mutableGrantCopy(playerGrants);
        Set<UUID> blocked = new HashSet<>(blockedPlayers);
        Map<UUID, String> members = new HashMap<>(accessGroupMembers);
        boolean changed;
        if (enabled) {
            Set<Feature> old = grants.put(playerId, EnumSet.allOf(Feature.class));
            changed = old == null || old.size() != Feature.values().length;
            changed |= blocked.remove(playerId);
        } else {
            changed = grants.remove(playerId) != null;
            changed |= members.remove(playerId) != null;
            changed |= blocked.add(playerId);
        }
        rememberPlayerName(player);
        playerGrants = immutableGrantCopy(grants);
        blockedPlayers = Set.copyOf(blocked);
        accessGroupMembers = Map.copyOf(members);
        save();
        return changed;
    }

    /**
     * The returned flag is true when the player is new to the group or their stored name differs.
     * For example, a stored "Steve" re-added as "steve" counts as a change. Adding also lifts any
     * block.
     */
    public synchronized boolean addAccessGroupMember(OfflinePlayer player) {
        UUID playerId = player.getUniqueId();
        Map<UUID, String> members = new HashMap<>(accessGroupMembers);
        Set<UUID> blocked = new HashSet<>(blockedPlayers);
        String name = displayName(player);
        boolean changed = !name.equals(members.put(playerId, name));
        changed |= blocked.remove(playerId);
        rememberPlayerName(player);
        accessGroupMembers = Map.copyOf(members);
        blockedPlayers = Set.copyOf(blocked);
        save();
        return changed;
    }

    /**
     * Only leaves the group; direct grants and blocks are untouched, so a player with a direct
     * grant keeps access.
     */
    public synchronized boolean removeAccessGroupMember(UUID playerId) {
        Map<UUID, String> members = new HashMap<>(accessGroupMembers);
        boolean changed = members.remove(playerId) != null;
        accessGroupMembers = Map.copyOf(members);
        save();
        return changed;
    }

    public boolean isExplicitlyBlocked(UUID playerId) {
        return blockedPlayers.contains(playerId);
    }

    /**
     * True only when the direct grant holds every feature, not just one.
     */
    public boolean hasDirectFullAccess(UUID playerId) {
        Set<Feature> features = playerGrants.get(playerId);
        return features != null && features.containsAll(EnumSet.allOf(Feature.class));
    }

    public boolean isAccessGroupMember(UUID playerId) {
        return accessGroupMembers.containsKey(playerId);
    }

    /**
     * Returns a fresh list that callers may modify. Duplicate display names are kept.
     */
    public List<String> getAccessGroupMemberNames() {
        List<String> names = new ArrayList<>(accessGroupMembers.values());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /**
     * Builds all collections locally and swaps them in at the end, so readers see either the old
     * state or the new state, never a mix.
     */
    public synchronized void reload() {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(dataFile);
        Map<UUID, Set<Feature>> loadedPlayers = new HashMap<>();
        Map<UUID, String> loadedNames = new HashMap<>();
        Set<UUID> loadedBlocked = new HashSet<>();
        Map<UUID, String> loadedMembers = new HashMap<>();
        Map<String, Set<Feature>> loadedLuckPermsGroups = new HashMap<>();
        ConfigurationSection players = yaml.getConfigurationSection("players");
        if (players != null) {
            for (String rawUuid : players.getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(rawUuid);
                    Set<Feature> features = parseFeatures(players.getStringList(rawUuid + ".features"));
                    // An entry with no valid features stores no grant, but its block flag and name
                    // below are still kept.
                    if (!features.isEmpty()) loadedPlayers.put(uuid, features);
                    if (players.getBoolean(rawUuid + ".blocked", false)) loadedBlocked.add(uuid);
                    String name = players.getString(rawUuid + ".name");
                    if (name != null && !name.isBlank()) loadedNames.put(uuid, name);
                } catch (IllegalArgumentException ex) {
                    plugin.getLogger().warning("[Access] UUID invalido en access.yml: " + rawUuid);
                }
            }
        }
        ConfigurationSection members = yaml.getConfigurationSection("access-group.members");
        if (members != null) {
            for (String rawUuid : members.getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(rawUuid);
                    // Falls back to the raw UUID string when the member has no name value.
                    // putIfAbsent lets a name from the players section win.
                    String name = members.getString(rawUuid, rawUuid);
                    loadedMembers.put(uuid, name);
                    loadedNames.putIfAbsent(uuid, name);
                } catch (IllegalArgumentException ex) {
                    plugin.getLogger().warning("[Access] UUID invalido en el grupo interno: " + rawUuid);
                }
            }
        }
        ConfigurationSection groups = yaml.getConfigurationSection("groups");
        if (groups != null) {
            for (String groupName : groups.getKeys(false)) {
                Set<Feature> features = parseFeatures(groups.getStringList(groupName));
                // Group keys are lowercased to match the lowercased names the resolver looks up.
                // If two keys differ only by case, the one iterated later replaces the earlier
                // one.
                if (!features.isEmpty()) loadedLuckPermsGroups.put(normalizeGroup(groupName), features);
            }
        }
        playerGrants = immutableGrantCopy(loadedPlayers);
        playerNames = Map.copyOf(loadedNames);
        blockedPlayers = Set.copyOf(loadedBlocked);
        accessGroupMembers = Map.copyOf(loadedMembers);
        luckPermsGroupGrants = immutableGrantCopy(loadedLuckPermsGroups);
    }

    /**
     * Linear, case-insensitive scan that returns null when nothing matches; if two UUIDs share a
     * stored name, either one may be returned.
     */
    public UUID findStoredPlayer(String name) {
        for (Map.Entry<UUID, String> entry : playerNames.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(name)) return entry.getKey();
        }
        return null;
    }

    public String getStoredPlayerName(UUID playerId) {
        return playerNames.getOrDefault(playerId, playerId.toString());
    }

    public List<String> getKnownPlayerNames() {
        // Deduplicates only exact strings, so "Steve" and "steve" both remain in the result.
        Set<String> uniqueNames = new HashSet<>(playerNames.values());
        uniqueNames.addAll(accessGroupMembers.values());
        List<String> names = new ArrayList<>(uniqueNames);
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    private void rememberPlayerName(OfflinePlayer player) {
        Map<UUID, String> names = new HashMap<>(playerNames);
        names.put(player.getUniqueId(), displayName(player));
        playerNames = Map.copyOf(names);
    }

    private String displayName(OfflinePlayer player) {
        // OfflinePlayer.getName can be null for a player the server has never seen. In that case
        // the stored name is used, then the UUID string.
        return player.getName() == null ? getStoredPlayerName(player.getUniqueId()) : player.getName();
    }

    private boolean hasGrantedLuckPermsGroup(Player player, Feature feature) {
        // Copied to a local variable so the null check and the call use the same reference.
        GroupAccessResolver resolver = groupResolver;
        if (resolver == null || luckPermsGroupGrants.isEmpty()) return false;
        try {
            return resolver.hasAccess(player, luckPermsGroupGrants, feature);
        } catch (RuntimeException | LinkageError ex) {
            plugin.getLogger().log(Level.WARNING, "[Access] No se pudieron consultar los grupos de LuckPerms.", ex);
            return false;
        }
    }

    private void hookLuckPerms() {
        // The flag defaults to true when it is missing from the config.
        if (!plugin.getConfig().getBoolean("access-control.luckperms-groups", true)) return;
        if (!Bukkit.getPluginManager().isPluginEnabled("LuckPerms")) return;
        try {
            // The resolver constructor throws IllegalStateException when the LuckPerms service is
            // not registered, and that is handled here.
            groupResolver = new LuckPermsGroupAccessResolver(plugin);
        } catch (RuntimeException | LinkageError ex) {
            groupResolver = null;
            plugin.getLogger().log(Level.WARNING, "[Access] LuckPerms esta instalado, pero su API no pudo iniciarse.", ex);
        }
    }

    /**
     * Rewrites the file from memory alone, so keys in access.yml that this class does not model
     * are dropped. The players section covers everyone who has a name, a grant or a block. That
     * includes group members, since reload copies their names into playerNames.
     */
    private synchronized void save() {
        YamlConfiguration yaml = new YamlConfiguration();
        Set<UUID> storedPlayers = new HashSet<>(playerNames.keySet());
        storedPlayers.addAll(playerGrants.keySet());
        storedPlayers.addAll(blockedPlayers);
        for (UUID playerId : storedPlayers) {
            String path = "players." + playerId;
            String name = playerNames.get(playerId);
            if (name != null) yaml.set(path + ".name", name);
            Set<Feature> features = playerGrants.get(playerId);
            if (features != null && !features.isEmpty()) yaml.set(path + ".features", featureIds(features));
            if (blockedPlayers.contains(playerId)) yaml.set(path + ".blocked", true);
        }
        for (Map.Entry<UUID, String> member : accessGroupMembers.entrySet()) {
            yaml.set("access-group.members." + member.getKey(), member.getValue());
        }
        for (Map.Entry<String, Set<Feature>> entry : luckPermsGroupGrants.entrySet()) {
            yaml.set("groups." + entry.getKey(), featureIds(entry.getValue()));
        }
        try {
            yaml.save(dataFile);
        } catch (IOException ex) {
            plugin.getLogger().log(Level.SEVERE, "No se pudo guardar access.yml.", ex);
        }
    }

    private Set<Feature> parseFeatures(List<String> rawFeatures) {
        EnumSet<Feature> features = EnumSet.noneOf(Feature.class);
        for (String raw : rawFeatures) {
            // "all" expands to every feature. Unknown entries are silently ignored.
            if (raw.equalsIgnoreCase("all")) {
                features.addAll(EnumSet.allOf(Feature.class));
                continue;
            }
            Feature feature = Feature.fromInput(raw);
            if (feature != null) features.add(feature);
        }
        return features;
    }

    private List<String> featureIds(Set<Feature> features) {
        // Sorted so the file order is stable; for example, both features are written as
        // ["smartchest", "smartinv"].
        return features.stream().map(Feature::id).sorted().toList();
    }

    private String normalizeGroup(String groupName) {
        return groupName.toLowerCase(Locale.ROOT);
    }

    private <K> Map<K, Set<Feature>> mutableGrantCopy(Map<K, Set<Feature>> source) {
        Map<K, Set<Feature>> copy = new HashMap<>();
        // EnumSet.copyOf on a collection that is not an EnumSet throws when the collection is
        // empty. This depends on the non-empty invariant of the stored grant sets.
        source.forEach((key, value) -> copy.put(key, EnumSet.copyOf(value)));
        return copy;
    }

    private <K> Map<K, Set<Feature>> immutableGrantCopy(Map<K, Set<Feature>> source) {
        Map<K, Set<Feature>> copy = new HashMap<>();
        // Copies each set as well as the map, so later edits to the source cannot reach the
        // published state.
        source.forEach((key, value) -> copy.put(key, Collections.unmodifiableSet(EnumSet.copyOf(value))));
        return Collections.unmodifiableMap(copy);
    }
}
