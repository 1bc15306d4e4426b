package Draratec.smartinventory.chest;

import Draratec.smartinventory.SmartInventoryPlugin;
import Draratec.smartinventory.data.PlayerSettingsManager;
import Draratec.smartinventory.lang.Lang;
import Draratec.smartinventory.util.Msg;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;

public class SmartChestService {

    private final SmartInventoryPlugin plugin;

    private final boolean cycleLayouts;
    /**
     * When cycling, this holds the layout the next sort will use; otherwise it never changes after
     * construction.
     */
    private LayoutMode layoutMode;

    public enum LayoutMode {
        PACKED,
        COLUMNS,
        ROWS
    }

    public SmartChestService(SmartInventoryPlugin plugin) {
        this.plugin = plugin;

        String raw = plugin.getConfig().getString("smartchest.layout-mode", "PACKED");
        // The null check keeps trim from failing, and trimming lets a value such as " rows " still
        // parse.
        raw = (raw == null) ? "PACKED" : raw.trim();

        // Cycling always starts from PACKED.
        if (raw.equalsIgnoreCase("ALL") || raw.equalsIgnoreCase("TODOS")) {
            cycleLayouts = true;
            layoutMode = LayoutMode.PACKED;
        } else {
            cycleLayouts = false;
            layoutMode = parseLayout(raw);
        }
    }

    private LayoutMode parseLayout(String raw) {
        try {
            // valueOf matches constant names exactly, so the input is uppercased with Locale.ROOT
            // to avoid locale-specific letter rules; for example "columns" becomes COLUMNS, and
            // any other word throws and falls back to PACKED.
            return LayoutMode.valueOf(raw.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            plugin.getLogger().warning("[SmartChest] layout-mode inválido: " + raw + ", usando PACKED.");
            return LayoutMode.PACKED;
        }
    }

    /**
     * Synchronized because it reads and advances shared state. It returns the layout before
     * advancing, so after startup clicks get PACKED, COLUMNS, ROWS, then PACKED again.
     */
    private synchronized LayoutMode nextLayout() {
        if (!cycleLayouts) return layoutMode;

        LayoutMode current = layoutMode;

        switch (layoutMode) {
            case PACKED -> layoutMode = LayoutMode.COLUMNS;
            case COLUMNS -> layoutMode = LayoutMode.ROWS;
            case ROWS -> layoutMode = LayoutMode.PACKED;
        }

        return current;
    }

    // =========================
    // API pública
    // =========================

    public void sortChest(Player player,
                          Inventory chest,
                          PlayerSettingsManager.SortMode mode) {
        // The whole chest is the range; a 54-slot chest gives a layout height of 6 rows, a 27-slot
        // chest 3.
        int start = 0;
        int length = chest.getSize();

        // Collecting clears the slots it reads, so an empty result means nothing was touched and
        // the early return leaves the chest as it was.
        List<ItemStack> items = collectAndCompactRange(chest, start, length);

        if (items.isEmpty()) {
            Msg.sendActionBar(player, Lang.tr(player, Lang.Key.CHEST_EMPTY));
            return;
        }

        items.sort(comparatorFor(mode));

        // The layout is taken only after the empty check, so clicks on empty containers do not
        // advance the cycle.
        LayoutMode layoutForThisClick = nextLayout();
        applyLayoutRange(chest, items, layoutForThisClick, start, length);

        String modeName = Lang.modeName(player, mode);

        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.7f, 1.4f);
        Msg.sendActionBar(player, Lang.tr(player, Lang.Key.CHEST_SORTED, modeName));
    }

    public void sortPlayerInventory(Player player,
                                    PlayerSettingsManager.SortMode mode) {
        PlayerInventory inv = player.getInventory();

        // Slots 9 to 35 are the three backpack rows; the hotbar, armour and offhand are left
        // alone.
        int start = 9;  // zona de almacenamiento
        int length = 27;

        List<ItemStack> items = collectAndCompactRange(inv, start, length);

        if (items.isEmpty()) {
            Msg.sendActionBar(player, Lang.tr(player, Lang.Key.CHEST_EMPTY));
            return;
        }

        items.sort(comparatorFor(mode));

        LayoutMode layoutForThisClick = nextLayout();
        applyLayoutRange(inv, items, layoutForThisClick, start, length);

        String modeName = Lang.modeName(player, mode);

        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.7f, 1.4f);
        Msg.sendActionBar(player, Lang.tr(player, Lang.Key.CHEST_SORTED, modeName));
    }

    // =========================
    // Básicos
    // =========================

    private List<ItemStack> collectAndCompactRange(Inventory inv,
                                                   int start,
                                                   int length) {
        // First pass: copy each non-air item and empty its slot, so the range ends empty while the
        // list holds the copies.
        List<ItemStack> raw = new ArrayList<>();

        int end = start + length;
        for (int i = start; i < end; i++) {
            ItemStack it = inv.getItem(i);
            if (it == null || it.getType() == Material.AIR) continue;

            raw.add(it.clone());
            inv.setItem(i, null);
        }

        List<ItemStack> compact = new ArrayList<>();

        for (ItemStack stack : raw) {
            if (stack == null || stack.getType() == Material.AIR) continue;

            int amount = stack.getAmount();
            int max = stack.getMaxStackSize();

            // Fills earlier similar stacks before making new ones. For example, 40 and then 50 of
            // the same item with max 64: the first is kept as 40, the second tops it up by 24 to
            // 64, and the remaining 26 becomes a new stack.
            for (ItemStack existing : compact) {
                if (!existing.isSimilar(stack)) continue;

                int space = max - existing.getAmount();
                // Stacks that are already full are skipped.
                if (space <= 0) continue;

                int move = Math.min(space, amount);
                existing.setAmount(existing.getAmount() + move);
                amount -= move;

                if (amount <= 0) break;
            }

            // Whatever did not merge is split into stacks of at most max, so a stack of 100 with
            // max 64 becomes 64 and 36.
            while (amount > 0) {
                int part = Math.min(max, amount);
                ItemStack clone = stack.clone();
                clone.setAmount(part);
                compact.add(clone);
                amount -= part;
            }
        }

        return compact;
    }

    /**
     * Each mode chains string or int keys; string keys use String's natural order, which is
     * case-sensitive.
     */
    private Comparator<ItemStack> comparatorFor(PlayerSettingsManager.SortMode mode) {
        return switch (mode) {
            case TYPE -> Comparator
                    .comparing((ItemStack s) -> s.getType().name())
                    .thenComparing(this::sortItemMetaKey)
                    .thenComparing(this::sortName);
            case NAME -> Comparator
                    .comparing(this::sortName)
                    .thenComparing((ItemStack s) -> s.getType().name())
                    .thenComparing(this::sortItemMetaKey);
            // Category order is armour 1, weapons and tools 2, food 3, blocks 4, everything else
            // 5, with ties broken by material name.
            case CATEGORY -> Comparator
                    .comparingInt((ItemStack s) -> categoryIndex(s.getType()))
                    .thenComparing(s -> s.getType().name())
                    .thenComparing(this::sortItemMetaKey)
                    .thenComparing(this::sortName);
        };
    }

    /**
     * Builds a key so that items of the same material but different content sit next to each
     * other; items with none of the handled kinds get an empty string, which sorts before every
     * non-empty key.
     */
    private String sortItemMetaKey(ItemStack s) {
        if (s.getType() == Material.ENCHANTED_BOOK &&
                s.getItemMeta() instanceof EnchantmentStorageMeta meta) {
            // Enchantments are ordered by key path, and by level from high to low for equal keys,
            // then joined as path:level pairs separated by semicolons.
            String key = meta.getStoredEnchants().entrySet().stream()
                    .sorted(Map.Entry.<Enchantment, Integer>comparingByKey(
                            Comparator.comparing(e -> e.getKey().getKey()))
                            .thenComparing(Map.Entry.<Enchantment, Integer>comparingByValue(
                                    Comparator.reverseOrder())))
                    .map(entry -> entry.getKey().getKey() + ":" + entry.getValue())
                    .collect(Collectors.joining(";"));
            return "ENCHANTED_BOOK:" + key;
        }

        if ((s.getType() == Material.POTION
                || s.getType() == Material.SPLASH_POTION
                || s.getType() == Material.LINGERING_POTION
                || s.getType() == Material.TIPPED_ARROW)
                && s.getItemMeta() instanceof PotionMeta meta) {
            PotionData data = meta.getBasePotionData();
            // Potions and tipped arrows are keyed by base type, then the extended flag, then the
            // upgraded flag.
            return "POTION:"
                    + data.getType().name()
                    + ":" + data.isExtended()
                    + ":" + data.isUpgraded();
        }

        if (s.hasItemMeta() && s.getItemMeta().hasLocalizedName()) {
            return "META_LOC_NAME:" + s.getItemMeta().getLocalizedName();
        }

        return "";
    }

    /**
     * NAME mode groups renamed items by their display name; unnamed items fall back to the
     * material name.
     */
    private String sortName(ItemStack s) {
        if (s.hasItemMeta() && s.getItemMeta().hasDisplayName()) {
            return s.getItemMeta().getDisplayName();
        }
        return s.getType().name();
    }

    /**
     * Checks run in order and the first match wins, so a material that is both edible and a block
     * gets 3, not 4.
     */
    private int categoryIndex(Material m) {
        String name = m.name();
        if (name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE") ||
                name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS") ||
                m == Material.ELYTRA) {
            return 1;
        }

        if (name.endsWith("_SWORD") || name.endsWith("_PICKAXE") ||
                name.endsWith("_AXE") || name.endsWith("_SHOVEL") ||
                name.endsWith("_HOE") || m == Material.BOW ||
                m == Material.CROSSBOW || m == Material.TRIDENT) {
            return 2;
        }

        if (m.isEdible()) return 3;

        if (m.isBlock()) return 4;

        return 5;
    }

    private void applyLayoutRange(Inventory inv,
                                  List<ItemStack> items,
                                  LayoutMode mode,
                                  int start,
                                  int length) {

        // Rows are assumed to be 9 slots wide; height is length / 9, so 27 gives 3 and 54 gives 6.
        int width = 9;
        int height = length / width;

        // limpiar rango
        for (int i = 0; i < length; i++) {
            // Clearing first means slots after the last placed item stay empty in every layout.
            inv.setItem(start + i, null);
        }

        switch (mode) {
            case PACKED -> {
                // PACKED writes items into consecutive slots from the start of the range.
                for (int i = 0; i < items.size() && i < length; i++) {
                    inv.setItem(start + i, items.get(i));
                }
            }

            // COLUMNS fills down each column before moving right. With height 3, items 0, 1 and 2
            // go to start, start+9 and start+18, and item 3 goes to start+1.
            case COLUMNS -> {
                int col = 0, row = 0;
                for (int i = 0; i < items.size() && col < width; i++) {
                    int slot = start + (row * width + col);
                    if (slot >= start + length) break;
                    inv.setItem(slot, items.get(i));
                    row++;
                    if (row >= height) {
                        row = 0;
                        col++;
                    }
                }
            }

            // ROWS fills left to right, one row at a time; on a range made of full rows this puts
            // items in the same slots as PACKED.
            case ROWS -> {
                int row = 0, col = 0;
                for (int i = 0; i < items.size() && row < height; i++) {
                    int slot = start + (row * width + col);
                    if (slot >= start + length) break;
                    inv.setItem(slot, items.get(i));
                    col++;
                    if (col >= width) {
                        col = 0;
                        row++;
                    }
                }
            }
        }
    }

    /**
     * Mover el contenido de las 36 casillas de almacenamiento del jugador al cofre.
     * La armadura NO se toca.
     */
    public void dumpPlayerInventory(Player player, Inventory chest) {
        PlayerInventory inv = player.getInventory();
        boolean moved = false;

        // 0–35 (incluye hotbar 0–8 y mochila 9–35)
        ItemStack[] storage = inv.getStorageContents();
        // getStorageContents lists slots in inventory order, so index i is also the slot that
        // setItem writes back to.
        for (int i = 0; i < storage.length; i++) {
            ItemStack item = storage[i];
            if (item == null || item.getType() == Material.AIR) continue;

            // The clone is what gets offered to the chest, so item keeps its original amount for
            // the comparison below.
            ItemStack clone = item.clone();
            HashMap<Integer, ItemStack> leftover = chest.addItem(clone);

            if (leftover.isEmpty()) {
                inv.setItem(i, null);
                moved = true;
            } else {
                // With a single argument, addItem reports at most one leftover entry, holding the
                // part that did not fit.
                ItemStack rest = leftover.values().iterator().next();
                inv.setItem(i, rest);
                // A partial move still counts. For example, 64 items with room for 10 leaves 54,
                // which differs from 64.
                if (rest.getAmount() != item.getAmount()) {
                    moved = true;
                }
            }
        }

        // The sound plays only when at least one item actually moved.
        if (moved) {
            player.playSound(player.getLocation(), Sound.BLOCK_CHEST_CLOSE, 0.8f, 1.0f);
            Msg.sendActionBar(player, Lang.tr(player, Lang.Key.DUMP_DONE));
        } else {
            Msg.sendActionBar(player, Lang.tr(player, Lang.Key.DUMP_NONE));
        }
    }
}
