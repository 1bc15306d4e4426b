/*
 * Runs the plugin's player and admin command and supplies its tab completion. onCommand sends an
 * "admin" first argument to handleAdmin before checking for a player, so the console can run admin
 * actions; the other forms need an in-game player with access to at least one feature. Admin
 * actions change access through AccessManager, then push the same on/off state into
 * PlayerSettingsManager through applyOnlinePreferences. Group actions branch to handleAccessGroup.
 * Name arguments go through resolvePlayer, and completions are filtered by matching.
 */
package Draratec.smartinventory.command;

import Draratec.smartinventory.access.AccessManager;
import Draratec.smartinventory.data.PlayerSettingsManager;
import Draratec.smartinventory.lang.Lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class SmartInvCommand implements CommandExecutor, TabCompleter {

    private final PlayerSettingsManager settings;
    private final AccessManager access;

    public SmartInvCommand(PlayerSettingsManager settings, AccessManager access) {
        this.settings = settings;
        this.access = access;
    }

    @Override
    public boolean onCommand(CommandSender sender,
                             Command command,
                             String label,
                             String[] args) {
        // Checked before the Player test so a console sender can still reach the admin
        // subcommands; the keyword is matched ignoring case.
        if (args.length > 0 && args[0].equalsIgnoreCase("admin")) {
            return handleAdmin(sender, label, args);
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(Lang.tr(sender, Lang.Key.CMD_ONLY_INGAME));
            return true;
        }

        // Access to either feature is enough, yet "on" and "off" below switch both settings
        // through setAllEnabled.
        if (!access.hasAccess(player, AccessManager.Feature.SMART_INV)
                && !access.hasAccess(player, AccessManager.Feature.SMART_CHEST)) {
            player.sendMessage(Lang.tr(player, Lang.Key.ACCESS_DENIED));
            return true;
        }

        if (args.length == 0) {
            sendPersonalUsage(player, label);
            return true;
        }

        // Locale.ROOT keeps keyword matching independent of the server locale. "estado" is
        // accepted as an alias of "status", and any unknown word shows the usage text.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "on" -> {
                settings.setAllEnabled(player, true);
                player.sendMessage(Lang.tr(player, Lang.Key.SMARTINV_ENABLED));
            }
            case "off" -> {
                settings.setAllEnabled(player, false);
                player.sendMessage(Lang.tr(player, Lang.Key.SMARTINV_DISABLED));
            }
            case "status", "estado" -> sendPersonalStatus(player);
            default -> sendPersonalUsage(player, label);
        }

        // Every path returns true, so Bukkit never prints the command's registered usage string.
        return true;
    }

    /**
     * Arguments are laid out as [admin, name-or-group, action, ...]. For example, "/si admin Steve
     * off" gives args[1] = "Steve" and args[2] = "off". The permission check runs before any
     * argument is read.
     */
    private boolean handleAdmin(CommandSender sender,
                                String label,
                                String[] args) {
        if (!sender.hasPermission("smartinventory.admin")) {
            sender.sendMessage(Lang.tr(sender, Lang.Key.ADMIN_NO_PERMISSION));
            return true;
        }

        if (args.length < 2) {
            sendAdminUsage(sender, label);
            return true;
        }

        // Tested before the three-argument check so "/si admin group" on its own reaches
        // handleAccessGroup and shows group usage. As a result, a player literally named "group"
        // or "grupo" cannot be targeted by the player form.
        if (args[1].equalsIgnoreCase("group")
                || args[1].equalsIgnoreCase("grupo")) {
            handleAccessGroup(sender, label, args);
            return true;
        }

        if (args.length < 3) {
            sendAdminUsage(sender, label);
            return true;
        }

        OfflinePlayer target = resolvePlayer(args[1]);
        String action = args[2].toLowerCase(Locale.ROOT);
        switch (action) {
            case "on" -> {
                access.setPlayerEnabled(target, true);
                // After the access flag changes, both personal feature settings are set to the
                // same value, so enabling access also turns the features on.
                applyOnlinePreferences(target, true);
                sender.sendMessage(Lang.tr(sender, Lang.Key.ADMIN_PLAYER_ENABLED, displayName(target)));
            }
            case "off" -> {
                access.setPlayerEnabled(target, false);
                applyOnlinePreferences(target, false);
                sender.sendMessage(Lang.tr(sender, Lang.Key.ADMIN_PLAYER_DISABLED, displayName(target)));
            }
            case "status", "estado" -> sendAdminPlayerStatus(sender, target);
            default -> sendAdminUsage(sender, label);
        }
        return true;
    }

    /**
     * args[2] is the action and args[3] onward are player names; "list"/"lista" needs no names.
     */
    private void handleAccessGroup(CommandSender sender, String label, String[] args) {
        if (args.length < 3) {
            sendGroupUsage(sender, label);
            return;
        }

        String action = args[2].toLowerCase(Locale.ROOT);
        if (action.equals("list") || action.equals("lista")) {
            List<String> members = access.getAccessGroupMemberNames();
            sender.sendMessage(Lang.tr(sender, Lang.Key.GROUP_HEADER, members.size()));
            if (members.isEmpty()) {
                sender.sendMessage(Lang.tr(sender, Lang.Key.GROUP_EMPTY));
            } else {
                sender.sendMessage(Lang.tr(sender, Lang.Key.GROUP_MEMBERS,
                        String.join(Lang.tr(sender, Lang.Key.LIST_SEPARATOR), members)));
            }
            return;
        }

        // && binds tighter than ||, so usage is shown when the action is not one of the four
        // words, or when no name follows it. For example, "/si admin group add" has length 3 and
        // ends here.
        if (!action.equals("add") && !action.equals("remove")
                && !action.equals("agregar") && !action.equals("quitar")
                || args.length < 4) {
            sendGroupUsage(sender, label);
            return;
        }

        boolean add = action.equals("add") || action.equals("agregar");
        int changed = 0;
        List<String> affectedNames = new ArrayList<>();
        // Each name is handled on its own. changed counts only the calls that returned true, while
        // affectedNames keeps every name given, including repeats.
        for (int index = 3; index < args.length; index++) {
            OfflinePlayer target = resolvePlayer(args[index]);
            boolean targetChanged = add
                    ? access.addAccessGroupMember(target)
                    : access.removeAccessGroupMember(target.getUniqueId());
            // Preferences are applied even when the membership call reported no change.
            applyOnlinePreferences(target, add);
            if (targetChanged) {
                changed++;
            }
            affectedNames.add(displayName(target));
        }

        // For example, "add Alex Sam" where the call for Alex returns false lists both names,
        // joined with the localized separator, with a count of 1.
        Lang.Key resultKey = add ? Lang.Key.GROUP_ADD_RESULT : Lang.Key.GROUP_REMOVE_RESULT;
        sender.sendMessage(Lang.tr(sender, resultKey,
                String.join(Lang.tr(sender, Lang.Key.LIST_SEPARATOR), affectedNames), changed));
    }

    /**
     * When both settings agree, one combined line is sent; otherwise a header is followed by one
     * line per feature.
     */
    private void sendPersonalStatus(Player player) {
        boolean inventory = settings.isSmartInvEnabled(player);
        boolean chest = settings.isSmartChestEnabled(player);
        if (inventory == chest) {
            String state = Lang.tr(player, inventory ? Lang.Key.STATUS_ON : Lang.Key.STATUS_OFF);
            player.sendMessage(Lang.tr(player, Lang.Key.SMARTINV_STATUS, state));
            return;
        }

        player.sendMessage(Lang.tr(player, Lang.Key.SMARTINV_STATUS_HEADER));
        player.sendMessage(Lang.tr(player, Lang.Key.SMARTINV_STATUS_INVENTORY,
                Lang.tr(player, inventory ? Lang.Key.STATUS_ON : Lang.Key.STATUS_OFF)));
        player.sendMessage(Lang.tr(player, Lang.Key.SMARTINV_STATUS_CHESTS,
                Lang.tr(player, chest ? Lang.Key.STATUS_ON : Lang.Key.STATUS_OFF)));
    }

    /**
     * The order of checks sets the precedence: an explicit block outranks group membership, which
     * outranks direct access. The permission state is tested only for online players, because
     * hasAccess needs a live Player, so an offline player with only permissions shows as
     * unassigned.
     */
    private void sendAdminPlayerStatus(CommandSender sender, OfflinePlayer target) {
        UUID playerId = target.getUniqueId();
        Lang.Key stateKey;
        if (access.isExplicitlyBlocked(playerId)) {
            stateKey = Lang.Key.ADMIN_STATE_BLOCKED;
        } else if (access.isAccessGroupMember(playerId)) {
            stateKey = Lang.Key.ADMIN_STATE_GROUP;
        } else if (access.hasDirectFullAccess(playerId)) {
            stateKey = Lang.Key.ADMIN_STATE_DIRECT;
        } else if (target.isOnline()
                && access.hasAccess(target.getPlayer(), AccessManager.Feature.SMART_INV)
                && access.hasAccess(target.getPlayer(), AccessManager.Feature.SMART_CHEST)) {
            stateKey = Lang.Key.ADMIN_STATE_PERMISSION;
        } else {
            stateKey = Lang.Key.ADMIN_STATE_UNASSIGNED;
        }
        sender.sendMessage(Lang.tr(sender, Lang.Key.ADMIN_PLAYER_STATUS, displayName(target),
                Lang.tr(sender, stateKey)));
    }

    /**
     * The lookup order is an exact online name, then a UUID stored by AccessManager, then Bukkit's
     * lookup by name. That last step can return a player who has never joined, so callers never
     * receive null from this method.
     */
    private OfflinePlayer resolvePlayer(String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) {
            return online;
        }
        UUID storedId = access.findStoredPlayer(name);
        if (storedId != null) {
            return Bukkit.getOfflinePlayer(storedId);
        }
        return Bukkit.getOfflinePlayer(name);
    }

    private String displayName(OfflinePlayer player) {
        // getName may be null for an offline player the server has not seen; in that case the name
        // stored by AccessManager is shown.
        return player.getName() == null ? access.getStoredPlayerName(player.getUniqueId()) : player.getName();
    }

    /**
     * Passes the target straight to setAllEnabled without checking whether it is online.
     */
    private void applyOnlinePreferences(OfflinePlayer target, boolean enabled) {
        settings.setAllEnabled(target, enabled);
    }

    private void sendPersonalUsage(CommandSender sender, String label) {
        sender.sendMessage(Lang.tr(sender, Lang.Key.PERSONAL_USAGE, label));
    }

    private void sendAdminUsage(CommandSender sender, String label) {
        sender.sendMessage(Lang.tr(sender, Lang.Key.ADMIN_HELP_HEADER));
        sender.sendMessage(Lang.tr(sender, Lang.Key.ADMIN_HELP_PLAYER, label));
        sender.sendMessage(Lang.tr(sender, Lang.Key.ADMIN_HELP_GROUP, label));
    }

    private void sendGroupUsage(CommandSender sender, String label) {
        sender.sendMessage(Lang.tr(sender, Lang.Key.GROUP_USAGE_ADD, label));
        sender.sendMessage(Lang.tr(sender, Lang.Key.GROUP_USAGE_REMOVE, label));
        sender.sendMessage(Lang.tr(sender, Lang.Key.GROUP_USAGE_LIST, label));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender,
                                      Command command,
                                      String alias,
                                      String[] args) {
        // First-word suggestions follow the same access rules as onCommand, so players without
        // feature access see only "admin", and only if they hold the permission.
        if (args.length == 1) {
            List<String> choices = new ArrayList<>();
            if (sender instanceof Player player
                    && (access.hasAccess(player, AccessManager.Feature.SMART_INV)
                    || access.hasAccess(player, AccessManager.Feature.SMART_CHEST))) {
                choices.addAll(List.of("on", "off", "status"));
            }
            if (sender.hasPermission("smartinventory.admin")) {
                choices.add("admin");
            }
            return matching(choices, args[0]);
        }

        // Admin completions are offered only to senders with the admin permission. The Spanish
        // aliases are not suggested, but "grupo" is still recognized when typed.
        if (args[0].equalsIgnoreCase("admin") && sender.hasPermission("smartinventory.admin")) {
            if (args.length == 2) {
                List<String> choices = knownPlayers();
                choices.add("group");
                return matching(choices, args[1]);
            }
            if (args[1].equalsIgnoreCase("group") || args[1].equalsIgnoreCase("grupo")) {
                if (args.length == 3) {
                    return matching(List.of("add", "remove", "list"), args[2]);
                }
                // For add or remove, every position from the fourth argument onward completes
                // player names against the last word typed.
                if (args.length >= 4 && (args[2].equalsIgnoreCase("add") || args[2].equalsIgnoreCase("remove"))) {
                    return matching(knownPlayers(), args[args.length - 1]);
                }
                return List.of();
            }
            if (args.length == 3) {
                return matching(List.of("on", "off", "status"), args[2]);
            }
        }

        return List.of();
    }

    /**
     * Merges stored names with online names; duplicates are left for matching to drop.
     */
    private List<String> knownPlayers() {
        List<String> names = new ArrayList<>(access.getKnownPlayerNames());
        Bukkit.getOnlinePlayers().stream().map(Player::getName).forEach(names::add);
        return names;
    }

    /**
     * Keeps the choices whose lowercased form starts with the lowercased input, removes exact
     * duplicates, and sorts them ignoring case. For example, [on, off, status] with input "O"
     * gives [off, on]. distinct compares case-sensitively, so "Steve" and "steve" would both
     * remain.
     */
    private List<String> matching(Collection<String> choices, String input) {
        String prefix = input.toLowerCase(Locale.ROOT);
        return choices.stream()
                .filter(choice -> choice.toLowerCase(Locale.ROOT).startsWith(prefix))
                .distinct()
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
    }
}
