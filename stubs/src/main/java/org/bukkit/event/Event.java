// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.event;

public abstract class Event {
}
