/*
 * Answers group-based feature checks through the LuckPerms API for AccessManager. The API service
 * is looked up once at construction, and an IllegalStateException is thrown if it is not
 * registered. Each check takes the player's LuckPerms user and the query options for the player's
 * current contexts. It then walks the inherited groups and returns true as soon as one lowercased
 * group name maps to a set containing the feature. The grant map keys are already lowercased by
 * AccessManager, which keeps the two sides matching.
 */
package Draratec.smartinventory.access;

import Draratec.smartinventory.SmartInventoryPlugin;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.query.QueryOptions;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

final class LuckPermsGroupAccessResolver implements GroupAccessResolver {

    private final LuckPerms luckPerms;

    LuckPermsGroupAccessResolver(SmartInventoryPlugin plugin) {
        RegisteredServiceProvider<LuckPerms> registration = Bukkit.getServicesManager().getRegistration(LuckPerms.class);
        if (registration == null) throw new IllegalStateException("LuckPerms no registro su servicio API.");
        this.luckPerms = registration.getProvider();
        plugin.getLogger().info("[Access] Integracion con LuckPerms habilitada.");
    }

    @Override
    public boolean hasAccess(Player player, Map<String, Set<AccessManager.Feature>> groupGrants, AccessManager.Feature feature) {
        User user = luckPerms.getUserManager().getUser(player.getUniqueId());
        // getUser only returns users loaded in memory, so a user who is not loaded is denied.
        if (user == null) return false;
        QueryOptions queryOptions = luckPerms.getContextManager().getQueryOptions(player);
        for (Group group : user.getInheritedGroups(queryOptions)) {
            Set<AccessManager.Feature> features = groupGrants.get(group.getName().toLowerCase(Locale.ROOT));
            if (features != null && features.contains(feature)) return true;
        }
        return false;
    }
}
