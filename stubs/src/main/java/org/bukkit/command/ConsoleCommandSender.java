// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** The server console: it has every permission and keeps what it was sent. */
public class ConsoleCommandSender implements CommandSender {

    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        // Kept for tests to read, where Bukkit's console writes messages to the log.
        messages.add(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    public List<String> getMessages() {
        return messages;
    }
}
