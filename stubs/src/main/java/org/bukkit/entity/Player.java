// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.projectiles.ProjectileSource;

/** A player, online once joined; it keeps what it was sent so that it can be read back. */
public class Player implements HumanEntity, OfflinePlayer, CommandSender, ProjectileSource {

    private final UUID id;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Spigot spigot = new Spigot();
    private final List<String> messages = new ArrayList<>();
    private final List<String> actionBar = new ArrayList<>();
    private Collection<String> commandList = List.of();
    private Locale locale = Locale.US;
    private boolean online;
    private boolean op;

    public Player(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean given = permissions.get(permission);
        return given != null ? given : Bukkit.getServer().hasDefaultPermission(permission, op);
    }

    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getActionBar() {
        return actionBar;
    }

    public Collection<String> getCommandList() {
        return commandList;
    }

    public void setCommandList(Collection<String> commandList) {
        this.commandList = commandList;
    }

    public Locale locale() {
        return locale;
    }

    public String getLocale() {
        return locale.toString().toLowerCase(Locale.ROOT);
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Location getLocation() {
        // Bukkit gives the player's current position; here each call builds a new Location from
        // its no-argument constructor.
        return new Location();
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // No one hears it here.
    }

    public Spigot spigot() {
        return spigot;
    }

    public class Spigot {

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = BaseComponent.toPlainText(components);
            if (position == ChatMessageType.ACTION_BAR) actionBar.add(text);
            else messages.add(text);
        }
    }
}
