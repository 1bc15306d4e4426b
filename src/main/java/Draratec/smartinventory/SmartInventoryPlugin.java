/*
 * Builds the plugin's services on enable and connects them to the smartinv command and four event
 * listeners. The default config is saved before AccessManager is created because its constructor
 * reads the access-control.luckperms-groups flag to decide whether to hook LuckPerms. The settings
 * manager and access manager are shared by the command and listeners, so they all see the same
 * state. The getters return these same instances, and return null if called before onEnable.
 */
package Draratec.smartinventory;

import Draratec.smartinventory.access.AccessManager;
import Draratec.smartinventory.chest.SmartChestService;
import Draratec.smartinventory.command.SmartInvCommand;
import Draratec.smartinventory.data.PlayerSettingsManager;
import Draratec.smartinventory.lang.Lang;
import Draratec.smartinventory.listener.CommandVisibilityListener;
import Draratec.smartinventory.listener.SettingsListener;
import Draratec.smartinventory.listener.SmartChestListener;
import Draratec.smartinventory.listener.SmartInvListener;

import org.bukkit.plugin.java.JavaPlugin;

public class SmartInventoryPlugin extends JavaPlugin {

    private PlayerSettingsManager settingsManager;
    private SmartChestService chestService;
    private AccessManager accessManager;

    @Override
    public void onEnable() {
        Lang.init(this);
        saveDefaultConfig();
        accessManager = new AccessManager(this);
        settingsManager = new PlayerSettingsManager(this);
        chestService = new SmartChestService(this);

        SmartInvCommand smartInvCommand = new SmartInvCommand(settingsManager, accessManager);
        // Bukkit returns null here when the command is not declared in plugin.yml, so the executor
        // and tab completer are only attached when it exists.
        if (getCommand("smartinv") != null) {
            getCommand("smartinv").setExecutor(smartInvCommand);
            getCommand("smartinv").setTabCompleter(smartInvCommand);
        }

        getServer().getPluginManager().registerEvents(new CommandVisibilityListener(), this);
        getServer().getPluginManager().registerEvents(new SettingsListener(settingsManager), this);
        getServer().getPluginManager().registerEvents(new SmartInvListener(this, settingsManager, accessManager), this);
        getServer().getPluginManager().registerEvents(new SmartChestListener(settingsManager, chestService, accessManager), this);

        getLogger().info("SmartInventory habilitado.");
    }

    @Override
    public void onDisable() {
        getLogger().info("SmartInventory deshabilitado.");
    }

    public PlayerSettingsManager getSettingsManager() {
        return settingsManager;
    }

    public SmartChestService getChestService() {
        return chestService;
    }

    public AccessManager getAccessManager() {
        return accessManager;
    }
}
