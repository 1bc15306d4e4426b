/*
 * Turns inventory clicks into quick-stack, quick-pull and sort shortcuts on real container screens
 * and on the player's own inventory screen. Each click must first pass the feature access check
 * and the player's smart-chest toggle. It then falls into one of three cases: the offhand-swap key
 * on a container, a double click on an empty slot with an empty cursor, or a shift click on a
 * container slot while the filter setting is on. The three private move helpers follow one
 * pattern: offer a copy of a stack to the target inventory, write back what did not fit, then
 * report the result on the action bar. Full dumps and sorting are delegated to SmartChestService,
 * and each sort advances the player's stored sort mode.
 */
package Draratec.smartinventory.listener;

import Draratec.smartinventory.access.AccessManager;
import Draratec.smartinventory.chest.SmartChestService;
import Draratec.smartinventory.data.PlayerSettingsManager;
import Draratec.smartinventory.lang.Lang;
import Draratec.smartinventory.util.Msg;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class SmartChestListener implements Listener {

    /**
     * Supplied by the constructor; settings is read for the toggles and sort mode, and written
     * when the sort mode cycles.
     */
    private final PlayerSettingsManager settings;
    private final SmartChestService chestService;
    private final AccessManager access;

    public SmartChestListener(PlayerSettingsManager settings,
                              SmartChestService chestService,
                              AccessManager access) {
        this.settings = settings;
        this.chestService = chestService;
        this.access = access;
    }

    /**
     * Accepts only inventories held by a placed container block or a double chest, so inventories
     * that merely have a chest type but another holder are skipped; a null inventory gives false.
     */
    private boolean isRealContainerInventory(Inventory inv) {
        if (inv == null) return false;
        InventoryHolder holder = inv.getHolder();
        return holder instanceof Container || holder instanceof DoubleChest;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Access is checked before the per-player toggle; if either fails, the click is left
        // untouched.
        if (!access.hasAccess(player, AccessManager.Feature.SMART_CHEST)) return;
        if (!settings.isSmartChestEnabled(player)) return;

        Inventory top = event.getView().getTopInventory();
        InventoryType type = top.getType();

        boolean chestType = (type == InventoryType.CHEST)
                || (type == InventoryType.BARREL)
                || (type == InventoryType.SHULKER_BOX);

        // CRAFTING is the top inventory type while players view their own inventory, which lets
        // the double-click sort work with no container open.
        boolean playerInvScreen = (type == InventoryType.CRAFTING);

        // A chest, barrel or shulker type is not enough on its own; the holder must also be a real
        // container.
        boolean chestLike = chestType && isRealContainerInventory(top);
        if (!chestLike && !playerInvScreen) return;

        // Raw slots below topSize are in the top inventory and those from topSize upward are in
        // the player's inventory; clicks outside the window give a negative raw slot.
        int topSize = top.getSize();
        int rawSlot = event.getRawSlot();

        // 1) T (scambia mano secondaria) in un contenitore: quick-stack / quick-pull
        if (chestLike && event.getClick() == ClickType.SWAP_OFFHAND) {

            // Cancelled before branching so the vanilla offhand swap never happens, whichever
            // action follows.
            event.setCancelled(true);

            ItemStack clicked = event.getCurrentItem();
            // For example, in a 27-slot chest, raw slot 30 is in the player's inventory and raw
            // slot 5 is in the chest.
            boolean inPlayerInv = rawSlot >= topSize;

            // Se non sto puntando un item: fallback pull/dump tutto
            if (inPlayerInv) {
                // T sull’inventario giocatore:
                // - se punto un item => quick-stack del TIPO nel contenitore
                if (clicked != null && clicked.getType() != Material.AIR) {
                    quickStackTypeToChest(player, top, clicked.getType());
                } else {
                    // - se punto niente => dump tutto le additable
                    chestService.dumpPlayerInventory(player, top);
                }
            } else {
                // T sul contenitore:
                // - se punto un item => quick-pull del TIPO dal contenitore
                if (rawSlot >= 0 && rawSlot < topSize) {
                    if (clicked != null && clicked.getType() != Material.AIR) {
                        quickPullTypeFromChest(player, top, clicked.getType());
                    } else {
                        // clic su “vuoto” -> pull completo
                        pullChestToInventory(player, top);
                    }
                }
            }

            return;
        }

        // 2) DOPPIO CLICK su slot vuoto: sort veloce
        if (event.getClick() == ClickType.DOUBLE_CLICK) {

            // serve che NON ci sia un item nello slot né sul cursore
            ItemStack clicked = event.getCurrentItem();
            ItemStack cursor = event.getCursor();

            // Se sto clickando direttamente un item nello slot, lascio fare a Minecraft
            // (è per evitare “doppio click collect” su slot con item)
            if ((clicked != null && clicked.getType() != Material.AIR) ||
                    (cursor != null && cursor.getType() != Material.AIR)) {
                return;
            }

            // From this point the click is consumed, so vanilla gets no double-click handling on
            // an empty slot.
            event.setCancelled(true);

            // Modalità di ordinamento corrente
            PlayerSettingsManager.SortMode current = settings.getChestSortMode(player);

            // Click sul contenitore (chestLike) -> ordina il contenitore
            if (chestLike && rawSlot >= 0 && rawSlot < topSize) {
                // The mode read before this click is used; a double click on the player part of a
                // chest screen, or on the player's own screen, sorts the player's inventory
                // instead.
                chestService.sortChest(player, top, current);
            } else {
                // altrimenti ordina l’inventario del giocatore
                chestService.sortPlayerInventory(player, current);
            }

            // Ciclica mode per la prossima volta (success silenzioso)
            PlayerSettingsManager.SortMode next = switch (current) {
                // The mode cycles TYPE, NAME, CATEGORY and back to TYPE; a player in NAME sorts by
                // name now and by category next time. The switch has no default, so a new SortMode
                // constant must be added here or it will not compile.
                case TYPE -> PlayerSettingsManager.SortMode.NAME;
                case NAME -> PlayerSettingsManager.SortMode.CATEGORY;
                case CATEGORY -> PlayerSettingsManager.SortMode.TYPE;
            };
            settings.setChestSortMode(player, next);
            return;
        }

        // 3) Shift click (pull) -> serve container
        if (!chestLike) return;

        // Solo se sto cliccando sul contenitore
        if (rawSlot < 0 || rawSlot >= topSize) return;

        // Shift+Click sullo slot del contenitore => pull di tutto il tipo dell'item in mano
        if (event.getClick() == ClickType.SHIFT_LEFT || event.getClick() == ClickType.SHIFT_RIGHT) {
            // Shift clicks on container slots are left to vanilla unless the filter setting is on.
            if (!settings.isFilterEnabled(player)) return;

            // The filter type comes from the main-hand item, not the clicked slot: holding
            // cobblestone and shift-clicking a slot of dirt pulls every cobblestone stack.
            ItemStack filterItem = player.getInventory().getItemInMainHand();
            if (filterItem == null || filterItem.getType() == Material.AIR) return;

            // Cancelled only once a filter item exists, so an empty hand keeps the normal
            // shift-click move.
            event.setCancelled(true);
            Material filterType = filterItem.getType();
            quickPullTypeFromChest(player, top, filterType);
        }
    }

    // case T quando stai con il mouse sull’inventario giocatore
    private void quickStackTypeToChest(Player player, Inventory chest, Material type) {
        PlayerInventory inv = player.getInventory();
        boolean moved = false;

        // Only storage contents are scanned, so armor and offhand items never move; index i
        // matches the slot number that setItem writes back to.
        ItemStack[] contents = inv.getStorageContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (item == null || item.getType() != type) continue;

            // A copy is offered to the chest, then the source slot is overwritten with null or the
            // leftover, so the total item count is kept.
            ItemStack toMove = item.clone();
            HashMap<Integer, ItemStack> rest = chest.addItem(toMove);

            if (rest.isEmpty()) {
                inv.setItem(i, null);
                moved = true;
            } else {
                // Only one stack is offered, so the leftover map holds at most one entry. Offering
                // 64 with room for 40 leaves 24 in the slot, and this still counts as moved.
                ItemStack leftover = rest.values().iterator().next();
                inv.setItem(i, leftover);
                // An unchanged amount means nothing fit, so that slot does not count toward the
                // success message.
                if (leftover.getAmount() != item.getAmount()) moved = true;
            }
        }

        // The message only reports whether any stack moved, not how many items moved.
        if (moved) {
            player.playSound(player.getLocation(), Sound.BLOCK_CHEST_CLOSE, 0.8f, 1.2f);
            Msg.sendActionBar(player, Lang.tr(player, Lang.Key.DUMP_DONE));
        } else {
            Msg.sendActionBar(player, Lang.tr(player, Lang.Key.DUMP_NONE));
        }
    }

    // sposta dal contenitore all'inventario tutti gli item del tipo dato
    private void quickPullTypeFromChest(Player player, Inventory chest, Material type) {
        PlayerInventory inv = player.getInventory();
        boolean moved = false;

        // Mirrors quickStackTypeToChest in the other direction: every chest slot, including both
        // halves of a double chest, is checked by index, and each matching stack is offered to the
        // player.
        int size = chest.getSize();
        for (int slot = 0; slot < size; slot++) {
            ItemStack item = chest.getItem(slot);
            if (item == null || item.getType() != type) continue;

            ItemStack toMove = item.clone();
            // When the player's inventory is full, the whole copy comes back as leftover and the
            // chest slot keeps its original amount.
            HashMap<Integer, ItemStack> rest = inv.addItem(toMove);

            if (rest.isEmpty()) {
                chest.setItem(slot, null);
                moved = true;
            } else {
                ItemStack leftover = rest.values().iterator().next();
                chest.setItem(slot, leftover);
                if (leftover.getAmount() != item.getAmount()) moved = true;
            }
        }

        if (moved) {
            player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.8f, 1.2f);
            Msg.sendActionBar(player, Lang.tr(player, Lang.Key.PULL_DONE));
        } else {
            Msg.sendActionBar(player, Lang.tr(player, Lang.Key.PULL_NONE));
        }
    }

    /**
     * Works like quickPullTypeFromChest but without the type filter; slots are tried in ascending
     * order, so once the inventory fills up, the later chest slots stay where they are.
     */
    private void pullChestToInventory(Player player, Inventory chest) {
        PlayerInventory inv = player.getInventory();
        boolean movedSomething = false;

        for (int slot = 0; slot < chest.getSize(); slot++) {
            ItemStack item = chest.getItem(slot);
            if (item == null || item.getType() == Material.AIR) continue;

            ItemStack toMove = item.clone();
            HashMap<Integer, ItemStack> rest = inv.addItem(toMove);

            if (rest.isEmpty()) {
                chest.setItem(slot, null);
                movedSomething = true;
            } else {
                ItemStack leftover = rest.values().iterator().next();
                chest.setItem(slot, leftover);
                if (leftover.getAmount() != item.getAmount()) movedSomething = true;
            }
        }

        if (movedSomething) {
            player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.8f, 1.1f);
            Msg.sendActionBar(player, Lang.tr(player, Lang.Key.PULL_DONE));
        } else {
            Msg.sendActionBar(player, Lang.tr(player, Lang.Key.PULL_NONE));
        }
    }
}
