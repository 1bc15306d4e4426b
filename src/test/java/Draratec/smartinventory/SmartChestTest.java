/*
 * Fires inventory click events as Steve, who has his features on, and checks how the plug-in
 * sorts, stores into and takes from containers. Double-clicking an empty slot sorts a container,
 * moving on from type to name to category with each repeat and merging stacks up to 64. The
 * swap-hand key stores into the container or takes from it, depending on which side of the view
 * the slot lies. A shift click pulls the held type only when the filter setting is on. Results are
 * read slot by slot through contents and occupied, and feedback through the action bar with
 * colours stripped.
 */
package Draratec.smartinventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SmartChestTest extends ServerTestBase {

    private Player steve;
    private PlayerInventory inventory;

    @BeforeEach
    void joinSteve() {
        // setLayoutMode replaces Steve after its restart, so these fields are set again there.
        steve = joinWithFeaturesOn("Steve");
        inventory = steve.getInventory();
    }

    @Test
    void doubleClicksSortByTypeThenNameThenCategoryMergingStacks() {
        Inventory chest = new DoubleChest().getInventory();
        fill(chest);

        // Raw slot 50 is an empty slot inside the 54-slot double chest, and the click is
        // cancelled.
        assertTrue(click(chest, 50, ClickType.DOUBLE_CLICK).isCancelled());
        // The stone stacks of 10 and 60 merge into 64 and 6, and the named diamond sorts by its
        // type between apple and pickaxe.
        assertEquals(List.of("APPLE x 3", "DIAMOND x 2", "IRON_PICKAXE x 1", "STONE x 64", "STONE x 6"), contents(chest));
        click(chest, 50, ClickType.DOUBLE_CLICK);
        // The second click sorts by name, putting the diamond named Zeta last.
        assertEquals(List.of("APPLE x 3", "IRON_PICKAXE x 1", "STONE x 64", "STONE x 6", "DIAMOND x 2"), contents(chest));
        click(chest, 50, ClickType.DOUBLE_CLICK);
        // The third sorts by category, which puts the pickaxe first and keeps the diamond last.
        assertEquals(List.of("IRON_PICKAXE x 1", "APPLE x 3", "STONE x 64", "STONE x 6", "DIAMOND x 2"), contents(chest));
        assertEquals(List.of("Sorted by type.", "Sorted by name.", "Sorted by category."), actionBar());
        // Sorting keeps the display name on the moved diamond.
        assertEquals("Zeta", chest.getItem(4).getItemMeta().getDisplayName());
    }

    @Test
    void layoutModesPlaceColumnsAndAllCycles() throws Exception {
        setLayoutMode("COLUMNS");
        Inventory chest = new DoubleChest().getInventory();
        fill(chest);
        click(chest, 50, ClickType.DOUBLE_CLICK);
        // COLUMNS fills the first column top to bottom, nine slots apart.
        assertEquals(List.of(0, 9, 18, 27, 36), occupied(chest));

        setLayoutMode("ALL");
        List<List<Integer>> layouts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            click(chest, 53, ClickType.DOUBLE_CLICK);
            layouts.add(occupied(chest));
        }
        // ALL changes layout on each double click, starting from rows.
        assertEquals(List.of(List.of(0, 1, 2, 3, 4), List.of(0, 9, 18, 27, 36), List.of(0, 1, 2, 3, 4)), layouts);
    }

    @Test
    void ownInventoryScreenSortsOnlyStorageRows() {
        inventory.setItem(0, new ItemStack(Material.STONE, 3));
        inventory.setItem(20, new ItemStack(Material.STONE, 5));
        inventory.setItem(30, new ItemStack(Material.APPLE));
        // The own inventory screen has a 5-slot CRAFTING top, so raw slot 9 falls in the player's
        // part of the view.
        InventoryClickEvent event = new InventoryClickEvent(new InventoryView(new Inventory(steve, InventoryType.CRAFTING, 5), steve), 9, ClickType.DOUBLE_CLICK);

        server.getPluginManager().callEvent(event);

        assertTrue(event.isCancelled());
        // Hotbar slot 0 is untouched; only storage slots from 9 up are sorted, apple before stone.
        assertEquals(3, inventory.getItem(0).getAmount());
        assertEquals(Material.APPLE, inventory.getItem(9).getType());
        assertEquals(5, inventory.getItem(10).getAmount());
        assertNull(inventory.getItem(20));
    }

    @Test
    void emptyChestIsReportedAndNonContainerOrOccupiedSlotIsLeftAlone() {
        click(new DoubleChest().getInventory(), 0, ClickType.DOUBLE_CLICK);
        // An empty chest gets the Nothing to sort message.
        assertEquals(List.of("Nothing to sort."), actionBar());

        Inventory plain = new Inventory(null, InventoryType.CHEST, 27);
        plain.setItem(5, new ItemStack(Material.STONE));
        // An inventory with no holder is not a container, so the click passes through uncancelled.
        assertFalse(click(plain, 0, ClickType.DOUBLE_CLICK).isCancelled());
        Inventory chest = new DoubleChest().getInventory();
        chest.setItem(5, new ItemStack(Material.STONE));
        // A double click on a filled slot is left to the game, and neither inventory is
        // rearranged.
        assertFalse(click(chest, 5, ClickType.DOUBLE_CLICK).isCancelled());
        assertEquals(List.of(5), occupied(plain));
        assertEquals(List.of(5), occupied(chest));
        // Only the empty-chest click sent an action bar message.
        assertEquals(1, actionBar().size());
    }

    @Test
    void swapHandKeyQuickStacksAndDumpsIntoContainer() {
        Inventory barrel = barrel();
        inventory.setItem(9, new ItemStack(Material.STONE, 10));
        inventory.setItem(15, new ItemStack(Material.STONE, 20));
        inventory.setItem(0, new ItemStack(Material.DIRT, 64));

        // Raw slot 27 is the first slot past the 27-slot barrel, and it holds stone; the swap key
        // stores the stone from slots 9 and 15, 10 + 20 = 30, and leaves the dirt.
        assertTrue(click(barrel, 27, ClickType.SWAP_OFFHAND).isCancelled());
        assertEquals(List.of("STONE x 30"), contents(barrel));
        assertNull(inventory.getItem(15));

        for (int slot = 1; slot < 27; slot++) {
            barrel.setItem(slot, new ItemStack(Material.DIAMOND, 64));
        }
        inventory.setItem(2, new ItemStack(Material.STONE, 40));
        // With 26 slots full of diamonds and 30 stone in slot 0, only 34 of the 40 stone fit,
        // leaving 6; the dirt has no room and stays.
        click(barrel, 28, ClickType.SWAP_OFFHAND);
        assertEquals("STONE x 64", barrel.getItem(0).toString());
        assertEquals(6, inventory.getItem(2).getAmount());
        assertEquals(64, inventory.getItem(0).getAmount());
        // Nothing more fits, so the third press reports Nothing to store.
        click(barrel, 28, ClickType.SWAP_OFFHAND);
        assertEquals(List.of("Items stored in the container.", "Items stored in the container.", "Nothing to store."), actionBar());
    }

    @Test
    void swapHandKeyPullsATypeOrEverythingFromContainer() {
        Inventory barrel = barrel();
        barrel.setItem(0, new ItemStack(Material.STONE, 10));
        barrel.setItem(1, new ItemStack(Material.DIRT, 5));
        barrel.setItem(2, new ItemStack(Material.STONE, 7));

        // Pressed on a container slot holding stone, it takes every stone stack, 10 + 7 = 17, into
        // the player's slot 0.
        click(barrel, 0, ClickType.SWAP_OFFHAND);
        assertEquals(List.of("DIRT x 5"), contents(barrel));
        assertEquals("STONE x 17", inventory.getItem(0).toString());

        // On an empty container slot the first press takes all that is left, and the second finds
        // nothing.
        click(barrel, 5, ClickType.SWAP_OFFHAND);
        click(barrel, 5, ClickType.SWAP_OFFHAND);
        assertEquals(List.of(), contents(barrel));
        assertEquals("DIRT x 5", inventory.getItem(1).toString());
        assertEquals(List.of("Items taken from the container.", "Items taken from the container.", "Nothing to take."), actionBar());
    }

    @Test
    void shiftClickPullsTheHeldTypeOnlyWithTheFilterOn() {
        Inventory chest = new DoubleChest().getInventory();
        chest.setItem(3, new ItemStack(Material.DIRT, 5));
        chest.setItem(7, new ItemStack(Material.STONE, 10));
        chest.setItem(9, new ItemStack(Material.STONE, 10));
        inventory.setItemInMainHand(new ItemStack(Material.STONE));

        // Without the filter a shift click is left to the game and the chest is unchanged.
        assertFalse(click(chest, 3, ClickType.SHIFT_LEFT).isCancelled());
        assertEquals(3, contents(chest).size());

        plugin.getSettingsManager().setFilterEnabled(steve, true);
        // With the filter on, shift-clicking the dirt pulls the held type instead: 1 + 10 + 10 =
        // 21 stone in hand, while the dirt stays.
        assertTrue(click(chest, 3, ClickType.SHIFT_RIGHT).isCancelled());
        assertEquals(List.of("DIRT x 5"), contents(chest));
        assertEquals(21, inventory.getItemInMainHand().getAmount());
    }

    private InventoryClickEvent click(Inventory top, int rawSlot, ClickType type) {
        InventoryClickEvent event = new InventoryClickEvent(new InventoryView(top, steve), rawSlot, type);
        server.getPluginManager().callEvent(event);
        return event;
    }

    private Inventory barrel() {
        Inventory[] barrel = new Inventory[1];
        // The holder returns the array element, which lets the Container lambda reach the
        // inventory that is created after it.
        Container holder = () -> barrel[0];
        return barrel[0] = new Inventory(holder, InventoryType.BARREL, 27);
    }

    /**
     * Five stacks over slots 5 to 40, two of one type and one with a display name, feed the sort
     * tests.
     */
    private void fill(Inventory chest) {
        chest.setItem(5, new ItemStack(Material.STONE, 10));
        chest.setItem(6, new ItemStack(Material.IRON_PICKAXE));
        chest.setItem(7, new ItemStack(Material.STONE, 60));
        chest.setItem(20, new ItemStack(Material.APPLE, 3));
        ItemStack named = new ItemStack(Material.DIAMOND, 2);
        ItemMeta meta = named.getItemMeta();
        meta.setDisplayName("Zeta");
        named.setItemMeta(meta);
        chest.setItem(40, named);
    }

    private void setLayoutMode(String mode) throws Exception {
        YamlConfiguration config = yaml("config.yml");
        config.set("smartchest.layout-mode", mode);
        config.save(dataFile("config.yml"));
        restart();
        steve = joinWithFeaturesOn("Steve");
    }

    private List<String> contents(Inventory inventory) {
        // The name part of each item's text is cut off, so the lists compare only type and amount.
        return occupied(inventory).stream().map(slot -> inventory.getItem(slot).toString().replaceAll(" name=.*", "")).toList();
    }

    private List<Integer> occupied(Inventory inventory) {
        List<Integer> slots = new ArrayList<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) slots.add(slot);
        }
        return slots;
    }

    private List<String> actionBar() {
        return steve.getActionBar().stream().map(ChatColor::stripColor).toList();
    }
}
