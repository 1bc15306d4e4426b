/*
 * Checks that groups in access.yml, matched against a player's LuckPerms groups, grant features
 * only when access-control.luckperms-groups is true in config.yml. restartWithVipGroup disables
 * the plug-in and writes the group mapping and the config flag to the data folder. It then builds
 * a new server with LuckPerms installed before SmartInventory loads, joins a player and puts him
 * in the vip group. The vip group lists only smartchest, so chest sorting works for him while hand
 * refill does not.
 */
package Draratec.smartinventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.luckperms.standin.LuckPermsStandIn;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.DoubleChest;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class LuckPermsTest extends ServerTestBase {

    @Test
    void vipGroupGetsChestSortingButNoRefill() throws Exception {
        Player vip = restartWithVipGroup(true);
        // A player outside the vip group is denied.
        assertEquals(DENIED, type(server.join("Other"), "/smartinv on"));
        assertEquals(List.of("SmartInventory enabled."), type(vip, "/smartinv on"));

        Inventory chest = new DoubleChest().getInventory();
        chest.setItem(5, new ItemStack(Material.STONE));
        // A double click on empty raw slot 9 sorts the chest, moving the stone from slot 5 to slot
        // 0.
        server.getPluginManager().callEvent(new InventoryClickEvent(new InventoryView(chest, vip), 9, ClickType.DOUBLE_CLICK));
        assertEquals(Material.STONE, chest.getItem(0).getType());

        ItemStack stone = new ItemStack(Material.STONE);
        vip.getInventory().setItemInMainHand(stone);
        vip.getInventory().setItem(20, new ItemStack(Material.STONE, 32));
        server.getPluginManager().callEvent(new BlockPlaceEvent(vip, stone, EquipmentSlot.HAND));
        vip.getInventory().setItemInMainHand(null);
        server.tick(1);
        // After a tick the emptied hand is still empty, since vip grants no refill.
        assertNull(vip.getInventory().getItem(0));
    }

    @Test
    void groupsAreIgnoredWhenTurnedOffInConfig() throws Exception {
        assertEquals(DENIED, type(restartWithVipGroup(false), "/smartinv on"));
    }

    /** Restarts with LuckPerms installed first and groups: {vip: [smartchest]}, and joins a vip player. */
    private Player restartWithVipGroup(boolean luckPermsGroups) throws Exception {
        server.getPluginManager().disablePlugin(plugin);
        Files.writeString(dataFile("access.yml").toPath(), "groups:\n  vip: [smartchest]\n");
        YamlConfiguration config = yaml("config.yml");
        config.set("access-control.luckperms-groups", luckPermsGroups);
        config.save(dataFile("config.yml"));

        server = new Server(new File(folder, "plugins"));
        // LuckPerms is installed on the new server before SmartInventory is loaded.
        LuckPermsStandIn luckPerms = LuckPermsStandIn.install(server);
        plugin = (SmartInventoryPlugin) server.loadPlugin(new File("target/classes"));
        Player vip = server.join("Vip");
        // The group is set after the join, on the player's UUID.
        luckPerms.setGroups(vip.getUniqueId(), "vip");
        return vip;
    }
}
