// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private final Map<String, Plugin> enabled = new LinkedHashMap<>();
    private final Map<Listener, Plugin> listeners = new LinkedHashMap<>();

    public void enablePlugin(Plugin plugin) {
        enabled.put(plugin.getName(), plugin);
        plugin.onEnable();
    }

    public void disablePlugin(Plugin plugin) {
        plugin.onDisable();
        enabled.remove(plugin.getName());
        listeners.values().removeIf(owner -> owner == plugin);
    }

    public boolean isPluginEnabled(String name) {
        return enabled.containsKey(name);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.put(listener, plugin);
    }

    /** Invokes every registered @EventHandler method whose parameter takes the event. */
    public void callEvent(Event event) {
        // Listeners run in registration order; EventPriority and ignoreCancelled are not read.
        for (Listener listener : List.copyOf(listeners.keySet())) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException ex) {
                        // Bukkit logs a failing handler and goes on; here the first failure
                        // throws.
                        throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), ex.getCause());
                    } catch (IllegalAccessException ex) {
                        throw new IllegalStateException(ex);
                    }
                }
            }
        }
    }
}
