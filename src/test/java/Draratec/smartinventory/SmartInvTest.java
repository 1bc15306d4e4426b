/*
 * Fires item events as Steve, who has his features on, and checks refill of emptied hands,
 * low-durability warnings and replacement of broken gear. Results are read from the inventory and
 * from the action bar with colours stripped. A hand emptied by placing, eating or throwing is
 * refilled only on the next tick, so these tests empty the hand themselves after the event and
 * then call server.tick(1). A broken item is replaced at once by a stack of the same kind, moved
 * into the slot the broken item used. The last test shows that a player without access, or with
 * features off, gets none of this.
 */
package Draratec.smartinventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SmartInvTest extends ServerTestBase {

    private Player steve;
    private PlayerInventory inventory;

    @BeforeEach
    void joinSteve() {
        steve = joinWithFeaturesOn("Steve");
        inventory = steve.getInventory();
    }

    @Test
    void lastBlockPlacedFromMainHandIsRefilledNextTick() {
        inventory.setItemInMainHand(new ItemStack(Material.STONE));
        inventory.setItem(20, new ItemStack(Material.STONE, 32));

        // The hand is emptied after the event, so the refill cannot happen inside the event
        // itself.
        placeLastFromMainHand(steve);
        // Slot 0 is the main hand, still empty until the next tick.
        assertNull(inventory.getItem(0));
        server.tick(1);

        // The whole stack of 32 from slot 20 moves into the hand, leaving slot 20 empty.
        assertEquals(32, inventory.getItemInMainHand().getAmount());
        assertEquals(Material.STONE, inventory.getItemInMainHand().getType());
        assertNull(inventory.getItem(20));
        // The message names the item by its translation key.
        assertEquals(List.of("Refilled: block.minecraft.stone"), actionBar());
    }

    @Test
    void lastFoodFromOffHandAndLastSnowballAreRefilled() {
        ItemStack bread = new ItemStack(Material.BREAD);
        inventory.setItemInOffHand(bread);
        inventory.setItem(12, new ItemStack(Material.BREAD, 5));
        // Eating the last bread from the off hand triggers a refill just as the main hand would;
        // the hand is cleared afterwards.
        server.getPluginManager().callEvent(new PlayerItemConsumeEvent(steve, bread, EquipmentSlot.OFF_HAND));
        inventory.setItemInOffHand(null);

        inventory.setItemInMainHand(new ItemStack(Material.SNOWBALL));
        inventory.setItem(30, new ItemStack(Material.SNOWBALL, 16));
        // The projectile's shooter is Steve, so launching his last snowball leads to a refill of
        // the main hand.
        server.getPluginManager().callEvent(new ProjectileLaunchEvent(new Projectile(steve)));
        inventory.setItemInMainHand(null);
        server.tick(1);

        assertEquals(5, inventory.getItemInOffHand().getAmount());
        assertNull(inventory.getItem(12));
        assertEquals(16, inventory.getItemInMainHand().getAmount());
        assertNull(inventory.getItem(30));
        // Messages follow the order of the events, bread before snowball.
        assertEquals(List.of("Refilled: item.minecraft.bread", "Refilled: item.minecraft.snowball"), actionBar());
    }

    @Test
    void handThatStillHoldsItemsIsLeftAlone() {
        ItemStack stones = new ItemStack(Material.STONE, 5);
        inventory.setItemInMainHand(stones);
        inventory.setItem(20, new ItemStack(Material.STONE, 32));

        server.getPluginManager().callEvent(new BlockPlaceEvent(steve, stones, EquipmentSlot.HAND));
        // Four remain after the place, so the hand is not empty and nothing is moved.
        stones.setAmount(4);
        server.tick(1);

        assertEquals(4, inventory.getItemInMainHand().getAmount());
        assertEquals(32, inventory.getItem(20).getAmount());
        assertEquals(List.of(), steve.getActionBar());
    }

    @Test
    void lowDurabilityWarnsOncePerValue() {
        // A diamond pickaxe has 1561 durability, so damage 1555 plus the hit of 1 leaves 5 and
        // warns; the second hit finds the same 5 and sends nothing.
        ItemStack pickaxe = damaged(Material.DIAMOND_PICKAXE, 1555);
        damage(pickaxe);
        damage(pickaxe);
        // 1556 plus 1 leaves 4, a new value, so it warns again.
        damage(damaged(Material.DIAMOND_PICKAXE, 1556));
        // An iron helmet has 165, so 100 plus 1 leaves 64 and no warning, while 160 plus 1 leaves
        // 4 and warns with the armour wording.
        damage(damaged(Material.IRON_HELMET, 100));
        damage(damaged(Material.IRON_HELMET, 160));

        assertEquals(List.of("Only 5 durability left: item.minecraft.diamond_pickaxe",
                "Only 4 durability left: item.minecraft.diamond_pickaxe",
                "Only 4 durability left on armour: item.minecraft.iron_helmet"), actionBar());
    }

    @Test
    void brokenToolArmourAndShieldAreReplacedInTheirSlots() {
        ItemStack pickaxe = new ItemStack(Material.DIAMOND_PICKAXE);
        inventory.setItemInMainHand(pickaxe);
        inventory.setItem(9, new ItemStack(Material.IRON_AXE));
        inventory.setItem(10, new ItemStack(Material.IRON_PICKAXE));
        inventory.setItem(11, new ItemStack(Material.IRON_CHESTPLATE));
        inventory.setItem(12, new ItemStack(Material.DIAMOND_HELMET));
        inventory.setItem(13, new ItemStack(Material.SHIELD));

        // The iron pickaxe, not the iron axe, replaces the broken diamond pickaxe in the main
        // hand.
        server.getPluginManager().callEvent(new PlayerItemBreakEvent(steve, pickaxe));
        // A broken helmet brings the diamond helmet into helmet slot 39 and leaves the chestplate
        // where it is.
        server.getPluginManager().callEvent(new PlayerItemBreakEvent(steve, new ItemStack(Material.IRON_HELMET)));
        // A broken shield is replaced in the off hand and reported as a tool.
        server.getPluginManager().callEvent(new PlayerItemBreakEvent(steve, new ItemStack(Material.SHIELD)));

        assertEquals(Material.IRON_PICKAXE, inventory.getItemInMainHand().getType());
        assertEquals(Material.IRON_AXE, inventory.getItem(9).getType());
        assertEquals(Material.DIAMOND_HELMET, inventory.getItem(39).getType());
        assertEquals(Material.IRON_CHESTPLATE, inventory.getItem(11).getType());
        assertEquals(Material.SHIELD, inventory.getItemInOffHand().getType());
        assertNull(inventory.getItem(10));
        assertNull(inventory.getItem(12));
        assertNull(inventory.getItem(13));
        assertEquals(List.of("Tool replaced: item.minecraft.iron_pickaxe", "Armour replaced: item.minecraft.diamond_helmet",
                "Tool replaced: item.minecraft.shield"), actionBar());
    }

    @Test
    void brokenItemIsReplacedInTheHandThatHeldIt() {
        ItemStack bow = new ItemStack(Material.BOW);
        inventory.setItemInMainHand(new ItemStack(Material.STONE, 64));
        inventory.setItemInOffHand(bow);
        inventory.setItem(9, new ItemStack(Material.BOW));
        // The bow broke in the off hand, so the spare bow goes there and the stone in the main
        // hand stays.
        server.getPluginManager().callEvent(new PlayerItemBreakEvent(steve, bow));

        assertEquals(64, inventory.getItemInMainHand().getAmount());
        assertEquals(Material.BOW, inventory.getItemInOffHand().getType());
        assertNull(inventory.getItem(9));

        ItemStack shield = new ItemStack(Material.SHIELD);
        inventory.setItemInMainHand(shield);
        inventory.setItemInOffHand(new ItemStack(Material.BREAD, 10));
        inventory.setItem(10, new ItemStack(Material.SHIELD));
        // This shield was held in the main hand, so its spare goes there and the bread in the off
        // hand stays.
        server.getPluginManager().callEvent(new PlayerItemBreakEvent(steve, shield));

        assertEquals(10, inventory.getItemInOffHand().getAmount());
        assertEquals(Material.SHIELD, inventory.getItemInMainHand().getType());
        assertNull(inventory.getItem(10));
    }

    @Test
    void noAccessOrFeaturesOffGetsNothing() {
        Player stranger = server.join("Stranger");
        Player alex = joinWithFeaturesOn("Alex");
        // Alex has access but turns his features off.
        server.dispatchCommand(alex, "/smartinv off");
        for (Player player : List.of(stranger, alex)) {
            player.getInventory().setItemInMainHand(new ItemStack(Material.STONE));
            player.getInventory().setItem(20, new ItemStack(Material.STONE, 32));
            player.getInventory().setItem(21, new ItemStack(Material.DIAMOND_HELMET));
            placeLastFromMainHand(player);
            server.getPluginManager().callEvent(new PlayerItemBreakEvent(player, new ItemStack(Material.IRON_HELMET)));
        }
        server.tick(1);

        for (Player player : List.of(stranger, alex)) {
            // Neither player gets a refill, a new helmet in slot 39 or any message.
            assertNull(player.getInventory().getItem(0));
            assertEquals(32, player.getInventory().getItem(20).getAmount());
            assertNull(player.getInventory().getItem(39));
            assertEquals(List.of(), player.getActionBar());
        }
    }

    private List<String> actionBar() {
        return steve.getActionBar().stream().map(ChatColor::stripColor).toList();
    }

    private ItemStack damaged(Material type, int damage) {
        ItemStack item = new ItemStack(type);
        Damageable meta = (Damageable) item.getItemMeta();
        meta.setDamage(damage);
        item.setItemMeta(meta);
        return item;
    }

    private void damage(ItemStack item) {
        // Fires one point of damage to the given item as used by Steve.
        server.getPluginManager().callEvent(new PlayerItemDamageEvent(steve, item, 1));
    }

    /**
     * Fires the place event with the held stack, then empties the hand as placing the last item
     * would.
     */
    private void placeLastFromMainHand(Player player) {
        ItemStack placed = player.getInventory().getItemInMainHand();
        server.getPluginManager().callEvent(new BlockPlaceEvent(player, placed, EquipmentSlot.HAND));
        player.getInventory().setItemInMainHand(null);
    }
}
