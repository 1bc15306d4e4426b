package Draratec.smartinventory.listener;

import Draratec.smartinventory.SmartInventoryPlugin;
import Draratec.smartinventory.access.AccessManager;
import Draratec.smartinventory.data.PlayerSettingsManager;
import Draratec.smartinventory.lang.Lang;
import Draratec.smartinventory.util.Msg;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.plugin.Plugin;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Listener principal para Smart Inventory.
 *
 * Incluye:
 *  - SmartInv (refill / reemplazo automático)
 *  - Warnings por durabilidad crítica (<= WARN_THRESHOLD) para herramientas y armadura
 */
public class SmartInvListener implements Listener {

    // Umbral de durabilidad restante a partir del cual se avisa
    private static final int WARN_THRESHOLD = 5;

    private final SmartInventoryPlugin plugin;
    private final PlayerSettingsManager settings;
    private final AccessManager access;

    // Guardamos la última durabilidad que avisamos para evitar spam
    // Al romperse el ítem (PlayerItemBreakEvent), limpiamos.
    private final Map<UUID, Integer> lastDurabilityWarn = new ConcurrentHashMap<>();

    public SmartInvListener(SmartInventoryPlugin plugin,
                              PlayerSettingsManager settings,
                              AccessManager access) {
        this.plugin = plugin;
        this.settings = settings;
        this.access = access;
    }

    // -------------------------------------------------------
    //  1) Colocar bloques (mano principal u off-hand)
    // -------------------------------------------------------
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();

        if (!access.hasAccess(player, AccessManager.Feature.SMART_INV)) return;
        if (!settings.isSmartInvEnabled(player)) return;

        EquipmentSlot hand = event.getHand(); // HAND / OFF_HAND
        ItemStack placement = event.getItemInHand();
        if (placement == null || placement.getType() == Material.AIR) return;

        Material placed = placement.getType();

        scheduleRefillIfEmpty(player, hand, placed);
    }

    // -------------------------------------------------------
    //  2) Consumir ítems (comida, pociones, etc.)
    // -------------------------------------------------------
    @EventHandler
    public void onItemConsume(PlayerItemConsumeEvent event) {
        Player player = event.getPlayer();

        if (!access.hasAccess(player, AccessManager.Feature.SMART_INV)) return;
        if (!settings.isSmartInvEnabled(player)) return;

        ItemStack item = event.getItem();
        if (item == null) return;

        Material used = item.getType();
        if (used == Material.AIR) return;

        // Filtra pociones, cubetas de leche, etc.
        if (used.getMaxStackSize() <= 1) return;

        // El refill se comprueba un tick después, cuando el slot ya se ha vaciado
        scheduleRefillIfEmpty(player, event.getHand(), used);
    }

    // -------------------------------------------------------
    //  3) Disparar proyectiles (bolas de nieve, perlas, huevos, etc.)
    // -------------------------------------------------------
    @EventHandler
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        Projectile projectile = event.getEntity();
        ProjectileSource src = projectile.getShooter();

        if (!(src instanceof Player player)) return;

        if (!access.hasAccess(player, AccessManager.Feature.SMART_INV)) return;
        if (!settings.isSmartInvEnabled(player)) return;

        PlayerInventory inv = player.getInventory();

        ItemStack main = inv.getItemInMainHand();
        ItemStack off = inv.getItemInOffHand();

        EquipmentSlot usedHand = null;
        Material launchedMaterial = null;

        // The event does not say which hand threw. The main hand is checked first, so when both
        // hands hold launchable items the main hand is refilled.
        if (main != null && isLaunchable(main.getType())) {
            launchedMaterial = main.getType();
            usedHand = EquipmentSlot.HAND;
        } else if (off != null && isLaunchable(off.getType())) {
            launchedMaterial = off.getType();
            usedHand = EquipmentSlot.OFF_HAND;
        }

        if (launchedMaterial == null) return;

        // Ignora cualquier cosa con stack=1
        if (launchedMaterial.getMaxStackSize() <= 1) return;

        scheduleRefillIfEmpty(player, usedHand, launchedMaterial);
    }

    private boolean isLaunchable(Material mat) {
        return mat == Material.SNOWBALL
                || mat == Material.ENDER_PEARL
                || mat == Material.EGG
                || mat == Material.EXPERIENCE_BOTTLE
                || mat == Material.SPLASH_POTION
                || mat == Material.LINGERING_POTION
                || mat == Material.FIREWORK_ROCKET;
    }

    // -------------------------------------------------------
    //  Programar refill 1 tick después
    // -------------------------------------------------------
    private void scheduleRefillIfEmpty(Player player, EquipmentSlot usedHand, Material type) {
        // The same guards as the callers, repeated so every path through here keeps them. Only the
        // two hands are valid targets.
        if (type == Material.AIR) return;
        if (type.getMaxStackSize() <= 1) return;
        if (usedHand != EquipmentSlot.HAND && usedHand != EquipmentSlot.OFF_HAND) return;

        // Runs one tick after the event, because during the event the hand still holds the item
        // being placed, eaten or thrown. It refills only if that hand is now empty.
        Runnable refillTask = () -> {
            PlayerInventory inv = player.getInventory();
            ItemStack current = (usedHand == EquipmentSlot.HAND)
                    ? inv.getItemInMainHand()
                    : inv.getItemInOffHand();

            if (current != null && current.getType() != Material.AIR && current.getAmount() > 0) {
                return;
            }

            // The held slot cannot match here: it was just found empty, and type is never AIR.
            int index = findFirstOfTypeInStorage(inv, type, -1);
            if (index == -1) return;

            ItemStack replacement = inv.getItem(index);
            if (replacement == null) return;

            if (usedHand == EquipmentSlot.HAND) {
                int heldSlot = inv.getHeldItemSlot();
                // The replacement goes into the hand before its source slot is cleared, so the
                // stack is never absent from both.
                inv.setItem(heldSlot, replacement);
            } else {
                inv.setItemInOffHand(replacement);
            }

            inv.setItem(index, null);

            // Mensaje de refill seguido del nombre del ítem
            String base = Lang.tr(player, Lang.Key.REFILL);
            Component baseComp =
                    LegacyComponentSerializer
                            .legacySection()
                            .deserialize(base);

            Component itemNameComp =
                    localizedItemName(replacement);

            Component msg =
                    baseComp
                            .append(Component.text(" "))
                            .append(itemNameComp);

            Msg.sendActionBar(player, msg);

            // Sonido ligero
            player.playSound(player.getLocation(),
                    Sound.UI_BUTTON_CLICK, 0.7f, 1.3f);
        };

        // The Bukkit scheduler is only a fallback off Folia. On Folia a failed entity scheduling
        // drops the refill with a warning instead.
        if (!runDelayedOnPlayer(player, refillTask, 1L)) {
            if (isFolia()) {
                plugin.getLogger().warning("No se pudo programar una tarea de jugador con el EntityScheduler de Folia.");
                return;
            }
            plugin.getServer().getScheduler()
                .runTaskLater(plugin, refillTask, 1L);
        }
    }

    /**
     * Calls Entity.getScheduler().runDelayed(plugin, task, retired, delay) by reflection, so the
     * same jar also runs where that API is absent. The retired callback is null, and a missing
     * method or failed call returns false so the caller can fall back.
     */
    private boolean runDelayedOnPlayer(Player player, Runnable task, long delayTicks) {
        try {
            Object scheduler = player.getClass().getMethod("getScheduler").invoke(player);
            Consumer<Object> consumer = ignored -> task.run();
            Object scheduledTask = scheduler.getClass()
                    .getMethod("runDelayed", Plugin.class, Consumer.class, Runnable.class, long.class)
                    .invoke(scheduler, plugin, consumer, null, delayTicks);
            // A null handle means the entity scheduler did not take the task, which is also
            // reported as false.
            return scheduledTask != null;
        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
            return false;
        }
    }

    private boolean isFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    // Para mostrar el nombre de ítem en mensajes
    @SuppressWarnings("unused")
    private String formatName(ItemStack item) {
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            return item.getItemMeta().getDisplayName();
        }
        return item.getType().name();
    }

    // Nombre para mensajes de SmartInv: nombre personalizado o clave de traducción del cliente
    private Component localizedItemName(ItemStack item) {
        if (item == null) {
            return Component.text("???");
        }
        // A custom display name takes precedence over the translated material name.
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            return Component.text(item.getItemMeta().getDisplayName());
        }

        Material mat = item.getType();
        NamespacedKey key = mat.getKey();
        String namespace = key.getNamespace();
        String path = key.getKey();
        String prefix = mat.isBlock() ? "block." : "item.";
        // Builds the client translation key. Example: minecraft:stone gives
        // "block.minecraft.stone" and minecraft:diamond_sword gives
        // "item.minecraft.diamond_sword", so the client shows the name in its own language.
        String translationKey = prefix + namespace + "." + path;

        return Component.translatable(translationKey);
    }

    // =========================================================
    //  WARNINGS de durabilidad (<= WARN_THRESHOLD)
    // =========================================================
    @EventHandler
    public void onItemDamage(PlayerItemDamageEvent event) {
        Player player = event.getPlayer();

        if (!access.hasAccess(player, AccessManager.Feature.SMART_INV)) return;
        if (!settings.isSmartInvEnabled(player)) return;

        ItemStack item = event.getItem();
        if (item == null) return;

        Material mat = item.getType();
        if (!mat.isItem()) return;

        int maxDur = mat.getMaxDurability();
        // Materials with no maximum durability are skipped. This also keeps remaining from being
        // computed against zero.
        if (maxDur <= 0) return; // algo sin durabilidad real

        // Daño acumulado hasta ahora en la ItemMeta de Damageable
        int currentDamage = 0;
        if (item.getItemMeta() instanceof Damageable dmg) {
            currentDamage = dmg.getDamage();
        }

        // Durabilidad restante tras aplicar el daño de este evento
        int remaining = maxDur - (currentDamage + event.getDamage());
        if (remaining < 0) remaining = 0;

        // Si se va a romper, no hacemos nada aquí, lo maneja onItemBreak
        if (remaining <= 0) {
            lastDurabilityWarn.remove(player.getUniqueId());
            return;
        }

        // Si no estamos en la zona de advertencia, limpiamos estado y salimos
        if (remaining > WARN_THRESHOLD) {
            lastDurabilityWarn.remove(player.getUniqueId());
            return;
        }

        UUID uuid = player.getUniqueId();
        Integer lastWarn = lastDurabilityWarn.get(uuid);
        // One entry per player, not per item. A repeat warning is suppressed only when the
        // remaining value equals the last one warned.
        if (lastWarn != null && lastWarn == remaining) {
            // Ya avisamos exactamente con esta durabilidad
            return;
        }

        lastDurabilityWarn.put(uuid, remaining);

        Component itemNameComp = localizedItemName(item);

        String base;
        if (isArmorType(mat)) {
            base = Lang.tr(player, Lang.Key.ARMOR_WARN, remaining);
        } else {
            base = Lang.tr(player, Lang.Key.TOOL_WARN, remaining);
        }

        Component msg =
                Component.text(base + " ").append(itemNameComp);

        Msg.sendActionBar(player, msg);
    }

    // =========================================================
    //  4) SmartInv: Auto-reemplazo de TODAS las herramientas,
    //     armadura, escudo y trident al romperse
    // =========================================================
    @EventHandler
    public void onItemBreak(PlayerItemBreakEvent event) {
        Player player = event.getPlayer();

        if (!access.hasAccess(player, AccessManager.Feature.SMART_INV)) return;
        if (!settings.isSmartInvEnabled(player)) return;

        // Limpia marcador de warning de durabilidad
        lastDurabilityWarn.remove(player.getUniqueId());

        ItemStack broken = event.getBrokenItem();
        if (broken == null) return;

        Material brokenType = broken.getType();
        PlayerInventory inv = player.getInventory();

        // 1. ¿ES ARMADURA?
        if (isArmorType(brokenType)) {
            // Determina qué slot usaba (HEAD, CHEST, LEGS, FEET)
            EquipmentSlot slot = getArmorSlot(brokenType);
            // A material reported as armor but without a slot falls through to the shield and tool
            // checks.
            if (slot != null) {
                handleArmorBreak(player, inv, slot);
                return;
            }
        }

        // 2. ¿ES ESCUDO? (va en la mano donde estaba, por defecto off-hand)
        if (brokenType == Material.SHIELD) {
            handleShieldBreak(player, inv, broken);
            return;
        }

        // 3. ¿ES HERRAMIENTA / WEAPON / ETC?
        handleToolBreak(player, inv, broken);
    }

    /**
     * Maneja la rotura de herramientas (picos, hachas, espadas, etc.).
     * Busca una herramienta del mismo "tool family" en el inventario y la ponemos en la mano que la usaba
     * (el ítem roto sigue en su mano cuando llega el evento).
     * Ejemplos: Axe broken -> busca cualquier Axe. Sword broken -> busca cualquier Sword.
     */
    private void handleToolBreak(Player player, PlayerInventory inv, ItemStack broken) {
        Material brokenType = broken.getType();
        int heldSlot = inv.getHeldItemSlot();
        // The held slot is skipped because the broken tool still occupies it when the event fires.
        int replacementIndex = findCompatibleToolInStorage(inv, brokenType, heldSlot);
        if (replacementIndex == -1) return;

        ItemStack replacement = inv.getItem(replacementIndex);
        if (replacement == null) return;

        // Quitamos del inventario
        inv.setItem(replacementIndex, null);

        // Lo mandamos a la mano que usaba (MAIN HAND salvo que estuviera en OFF-HAND)
        if (broken.isSimilar(inv.getItemInOffHand())) {
            inv.setItemInOffHand(replacement);
        } else {
            inv.setItemInMainHand(replacement);
        }

        // Mensaje
        Component itemNameComp = localizedItemName(replacement);
        String base = Lang.tr(player, Lang.Key.TOOL_SWAP);
        Component msg =
                Component.text(base + " ").append(itemNameComp);

        player.playSound(player.getLocation(),
                Sound.ITEM_ARMOR_EQUIP_GENERIC,
                1.0f, 1.2f);

        Msg.sendActionBar(player, msg);
    }

    /**
     * Maneja la rotura de escudos -> busca otro escudo en storage y lo pone en la mano donde estaba
     * (MAIN HAND si lo sostenía, si no OFF-HAND).
     */
    private void handleShieldBreak(Player player, PlayerInventory inv, ItemStack broken) {
        // A shield counts as main-hand only if the main-hand item matches the broken one. Only
        // then is the held slot excluded from the search.
        boolean mainHand = broken.isSimilar(inv.getItemInMainHand());
        int replacementIndex = findFirstOfTypeInStorage(inv, Material.SHIELD, mainHand ? inv.getHeldItemSlot() : -1);
        if (replacementIndex == -1) return;

        ItemStack replacement = inv.getItem(replacementIndex);
        if (replacement == null) return;

        // Quitamos del inventario
        inv.setItem(replacementIndex, null);

        // Lo ponemos en la mano donde estaba
        if (mainHand) {
            inv.setItemInMainHand(replacement);
        } else {
            inv.setItemInOffHand(replacement);
        }

        Component itemNameComp = localizedItemName(replacement);
        String base = Lang.tr(player, Lang.Key.TOOL_SWAP);
        Component msg =
                Component.text(base + " ").append(itemNameComp);

        player.playSound(player.getLocation(),
                Sound.ITEM_ARMOR_EQUIP_GENERIC,
                1.0f, 1.1f);

        Msg.sendActionBar(player, msg);
    }

    /**
     * Maneja la rotura de armadura -> busca otra pieza de armadura para ese slot en storage
     * y la equipa en el slot correspondiente (HEAD, CHEST, LEGS, FEET).
     */
    private void handleArmorBreak(Player player, PlayerInventory inv, EquipmentSlot armorSlot) {
        int replacementIndex = findArmorReplacementInStorage(inv, armorSlot);
        if (replacementIndex == -1) return;

        ItemStack replacement = inv.getItem(replacementIndex);
        if (replacement == null) return;

        // Quitamos del inventario
        inv.setItem(replacementIndex, null);

        // Lo equipamos en el slot de armadura correspondiente
        switch (armorSlot) {
            case HEAD    -> inv.setHelmet(replacement);
            case CHEST   -> inv.setChestplate(replacement);
            case LEGS    -> inv.setLeggings(replacement);
            case FEET    -> inv.setBoots(replacement);
            default      -> { return; }
        }

        Component itemNameComp = localizedItemName(replacement);
        String base = Lang.tr(player, Lang.Key.ARMOR_SWAP);
        Component msg =
                Component.text(base + " ").append(itemNameComp);

        player.playSound(player.getLocation(),
                Sound.ITEM_ARMOR_EQUIP_GENERIC,
                1.0f, 1.0f);

        Msg.sendActionBar(player, msg);
    }

    /**
     * Busca un ítem del mismo Material solo dentro de storageContents (slots 0–35),
     * omitiendo skipSlot (-1 para no omitir ninguno).
     */
    private int findFirstOfTypeInStorage(PlayerInventory inv, Material type, int skipSlot) {
        // Storage contents hold slots 0–35 only, so worn armor and the off hand are never returned
        // as matches. The index maps directly to inv.getItem.
        ItemStack[] contents = inv.getStorageContents();

        for (int i = 0; i < contents.length; i++) {
            if (i == skipSlot) continue;

            ItemStack stack = contents[i];
            if (stack == null) continue;

            if (stack.getType() == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Busca una herramienta compatible en storage basándose en el "tool family".
     * Ejemplos: un Axe roto -> cualquier modelo de Axe (WOODEN/STONE/IRON/GOLD/DIAMOND/NETHERITE).
     * Lo mismo para Sword, Pickaxe, Shovel, Hoe, Trident, Bow y Crossbow.
     *
     * @param inv         Inventario del jugador
     * @param brokenType  Herramienta que se rompió
     * @param heldSlot    Slot de la hand que usaba
     * @return índice en storage (0-35) de la herramienta compatible, o -1 si no encuentra
     */
    private int findCompatibleToolInStorage(PlayerInventory inv, Material brokenType, int heldSlot) {
        String toolFamily = getToolFamily(brokenType);
        if (toolFamily == null) return -1; // no es herramienta reconocida

        ItemStack[] contents = inv.getStorageContents();

        // Takes the first slot in the same family, whatever its tier. A wooden axe can replace a
        // netherite one.
        for (int i = 0; i < contents.length; i++) {
            if (i == heldSlot) continue; // omitir el slot que usaba

            ItemStack stack = contents[i];
            if (stack == null) continue;

            // ¿Este ítem es de la misma familia?
            String stackFamily = getToolFamily(stack.getType());
            if (toolFamily.equals(stackFamily)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Retorna el "family" de una herramienta basado en su Material.
     * Permite que AXE, PICKAXE, SWORD, etc. sean tratadas como iguales independientemente
     * del modelo específico (DIAMOND, NETHERITE, IRON, etc.).
     *
     * Ejemplos:
     *  - WOODEN_AXE -> "AXE"
     *  - DIAMOND_AXE -> "AXE"
     *  - DIAMOND_PICKAXE -> "PICKAXE"
     *  - BOW -> "BOW"
     */
    private String getToolFamily(Material mat) {
        String name = mat.name();

        // Families por herramienta de agarrar (en mano)
        if (name.endsWith("_AXE")) return "AXE";
        if (name.endsWith("_PICKAXE")) return "PICKAXE";
        if (name.endsWith("_SHOVEL")) return "SHOVEL";
        if (name.endsWith("_HOE")) return "HOE";
        if (name.endsWith("_SWORD")) return "SWORD";
        if (mat == Material.TRIDENT) return "TRIDENT";
        if (mat == Material.BOW) return "BOW";
        if (mat == Material.CROSSBOW) return "CROSSBOW";

        return null; // no es herramienta reconocida
    }

    /**
     * Busca un item de armadura en storage que pueda equipar en el slot específico.
     * Útil cuando necesitas reemplazar la armadura que se rompió.
     *
     * @param inv       Inventario del jugador
     * @param armorSlot Tipo de slot de armadura (HEAD, CHEST, LEGS, FEET)
     * @return índice en storage (0-35) o -1 si no lo encuentra
     */
    private int findArmorReplacementInStorage(PlayerInventory inv, EquipmentSlot armorSlot) {
        ItemStack[] contents = inv.getStorageContents();

        for (int i = 0; i < contents.length; i++) {
            ItemStack stack = contents[i];
            if (stack == null) continue;

            Material mat = stack.getType();

            // Valida si este ítem es compatible con el slot
            if (isArmorForSlot(mat, armorSlot)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Determina si un Material es una pieza de armadura.
     */
    private boolean isArmorType(Material mat) {
        String name = mat.name();

        // Piezas de armadura (terminan en este patrón)
        if (name.endsWith("_HELMET")) return true;     // HEAD
        if (name.endsWith("_CHESTPLATE")) return true; // CHEST
        if (name.endsWith("_LEGGINGS")) return true;   // LEGS
        if (name.endsWith("_BOOTS")) return true;      // FEET

        // Algunas piezas especiales sin el patrón anterior
        if (mat == Material.ELYTRA) return true;

        return false;
    }

    /**
     * Retorna el EquipmentSlot correspondiente para una armadura.
     * Ejemplo: DIAMOND_HELMET -> HEAD, NETHERITE_CHESTPLATE -> CHEST
     */
    private EquipmentSlot getArmorSlot(Material mat) {
        String name = mat.name();

        if (name.endsWith("_HELMET")) return EquipmentSlot.HEAD;
        if (name.endsWith("_CHESTPLATE")) return EquipmentSlot.CHEST;
        if (name.endsWith("_LEGGINGS")) return EquipmentSlot.LEGS;
        if (name.endsWith("_BOOTS")) return EquipmentSlot.FEET;

        // Piezas especiales
        if (mat == Material.ELYTRA) return EquipmentSlot.CHEST;

        return null;
    }

    /**
     * Verifica si un Material es compatible con un slot de armadura específico.
     * Ejemplo: isArmorForSlot(IRON_HELMET, HEAD) -> true, isArmorForSlot(IRON_HELMET, CHEST) -> false
     */
    private boolean isArmorForSlot(Material mat, EquipmentSlot slot) {
        String name = mat.name();

        return switch (slot) {
            case HEAD -> name.endsWith("_HELMET");
            case CHEST -> name.endsWith("_CHESTPLATE") || mat == Material.ELYTRA;
            case LEGS -> name.endsWith("_LEGGINGS");
            case FEET -> name.endsWith("_BOOTS");
            default -> false;
        };
    }
}
