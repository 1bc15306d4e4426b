/*
 * Sends a message to a player's action bar, converting Adventure components into BungeeCord
 * components for the Spigot API. The string overload parses section-coded text and passes it to
 * the component overload. That overload tries a JSON conversion first, then legacy text, and
 * finally falls back to a colour-stripped chat message.
 */
package Draratec.smartinventory.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public final class Msg {
  private Msg() {
  }

  public static void sendActionBar(Player player, String text) {
    // Null or empty input sends nothing and raises no error.
    if (player == null || text == null || text.isEmpty()) {
      return;
    }
    Component component = LegacyComponentSerializer.legacySection().deserialize(text);
    sendActionBar(player, component);
  }

  public static void sendActionBar(Player player, Component component) {
    if (player == null || component == null) {
      return;
    }
    try {
      BaseComponent[] components;
      try {
        String json = GsonComponentSerializer.gson().serialize(component);
        // Going through JSON keeps hover, click and nested formatting, which the legacy fallback
        // below loses.
        components = ComponentSerializer.parse(json);
      } catch (RuntimeException | LinkageError ex) {
        // JSON serializer unavailable: convert through legacy section-coded text
        String fallback = LegacyComponentSerializer.legacySection().serialize(component);
        components = TextComponent.fromLegacyText(fallback);
      }
      player.spigot().sendMessage(ChatMessageType.ACTION_BAR, components);
    } catch (RuntimeException | LinkageError ex) {
      // Action bar not supported: send as a plain chat message instead
      String fallback = LegacyComponentSerializer.legacySection().serialize(component);
      // Colour codes are stripped here, so the chat fallback shows plain text only.
      player.sendMessage(ChatColor.stripColor(fallback));
    }
  }
}
