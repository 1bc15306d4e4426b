/*
 * Lets AccessManager check group-based grants without referring to LuckPerms classes directly.
 */
package Draratec.smartinventory.access;

import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

interface GroupAccessResolver {
    boolean hasAccess(Player player, Map<String, Set<AccessManager.Feature>> groupGrants, AccessManager.Feature feature);
}
