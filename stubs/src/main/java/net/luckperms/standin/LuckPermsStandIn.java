// Stand-in for the LuckPerms plug-in: only what SmartInventory's LuckPermsGroupAccessResolver calls.
package net.luckperms.standin;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.context.ContextManager;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.query.QueryOptions;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/**
 * Enabled as the plug-in LuckPerms, it serves net.luckperms.api.LuckPerms: each user inherits
 * the groups assigned to it here, or the group "default".
 */
public class LuckPermsStandIn implements Plugin {

    private final Server server;
    private final Map<UUID, List<String>> groups = new HashMap<>();

    private LuckPermsStandIn(Server server) {
        this.server = server;
    }

    public static LuckPermsStandIn install(Server server) {
        LuckPermsStandIn luckPerms = new LuckPermsStandIn(server);
        server.getPluginManager().enablePlugin(luckPerms);
        return luckPerms;
    }

    public void setGroups(UUID player, String... names) {
        groups.put(player, List.of(names));
    }

    @Override
    public String getName() {
        return "LuckPerms";
    }

    @Override
    public void onEnable() {
        server.getServicesManager().register(LuckPerms.class, proxy(LuckPerms.class, null));
    }

    @Override
    public void onDisable() {
    }

    /** One answer for the API, its managers, the users and groups; target is the user's UUID or the group's name. */
    private <T> T proxy(Class<T> type, Object target) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (self, method, args) -> switch (method.getName()) {
                    case "getUserManager" -> proxy(UserManager.class, null);
                    case "getContextManager" -> proxy(ContextManager.class, null);
                    case "getQueryOptions" -> proxy(QueryOptions.class, null);
                    case "getUser" -> proxy(User.class, args[0]);
                    case "getInheritedGroups" -> groups.getOrDefault(target, List.of("default")).stream()
                            .map(name -> proxy(Group.class, name)).toList();
                    case "getName" -> target;
                    default -> throw new UnsupportedOperationException(method.getName());
                }));
    }
}
