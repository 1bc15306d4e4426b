package Draratec.smartinventory.lang;

import Draratec.smartinventory.SmartInventoryPlugin;
import Draratec.smartinventory.data.PlayerSettingsManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Minimal server-side translation using a per-locale YAML bundle.
 */
public final class Lang {

    private static final String DEFAULT_LOCALE = "en_us";

    /** Every translatable message. The name is the YAML key in each bundle. */
    public enum Key {
        REFILL, TOOL_SWAP, ARMOR_SWAP, TOOL_WARN, ARMOR_WARN,
        CHEST_SORTED, CHEST_EMPTY, DUMP_DONE, DUMP_NONE,
        PULL_DONE, PULL_NONE,
        MODE_TYPE, MODE_NAME, MODE_CATEGORY,
        CMD_ONLY_INGAME, ACCESS_DENIED, ADMIN_NO_PERMISSION,
        SMARTINV_ENABLED, SMARTINV_DISABLED, SMARTINV_STATUS,
        SMARTINV_STATUS_HEADER, SMARTINV_STATUS_INVENTORY, SMARTINV_STATUS_CHESTS,
        STATUS_ON, STATUS_OFF,
        PERSONAL_USAGE,
        ADMIN_HELP_HEADER, ADMIN_HELP_PLAYER, ADMIN_HELP_GROUP,
        ADMIN_PLAYER_ENABLED, ADMIN_PLAYER_DISABLED,
        ADMIN_PLAYER_STATUS, ADMIN_STATE_BLOCKED, ADMIN_STATE_GROUP,
        ADMIN_STATE_DIRECT, ADMIN_STATE_PERMISSION, ADMIN_STATE_UNASSIGNED,
        GROUP_HEADER, GROUP_EMPTY, GROUP_MEMBERS, LIST_SEPARATOR,
        GROUP_ADD_RESULT, GROUP_REMOVE_RESULT,
        GROUP_USAGE_ADD, GROUP_USAGE_REMOVE, GROUP_USAGE_LIST
    }

    /** The shipped languages (bundles are loaded from jar resources lang/<locale>.yml). */
    private static final String[] SUPPORTED_LOCALES = {
        "en_us", "es_mx", "de_de", "pt_br", "vi_vn", "tr_tr", "zh_cn", "ja_jp", "ca_es", "ru_ru"
    };

    private static final Map<String, EnumMap<Key, String>> BUNDLES = new HashMap<>();
    private static SmartInventoryPlugin plugin;

    private Lang() {}

    /**
     * Loads every bundle into memory. Each bundle is copied from the jar to the
     * plugin's data folder on first run; the copy there is read when present,
     * with missing keys filled in from the jar.
     */
    public static void init(SmartInventoryPlugin instance) {
        plugin = instance;
        plugin.getDataFolder().mkdirs();
        BUNDLES.clear();
        for (String locale : SUPPORTED_LOCALES) {
            loadBundle(locale);
        }
    }

    private static void loadBundle(String locale) {
        String path = "lang/" + locale + ".yml";
        InputStream stream = plugin.getResource(path);
        if (stream == null) {
            plugin.getLogger().warning("[Lang] Missing language resource: " + path);
            return;
        }
        YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
            new InputStreamReader(stream, StandardCharsets.UTF_8));

        try {
            plugin.saveResource(path, false); // write the editable copy on first run
        } catch (IllegalArgumentException ignored) {
            // copying is best-effort; the jar defaults are used otherwise
        }

        File file = new File(plugin.getDataFolder(), path);
        YamlConfiguration source = file.isFile()
            ? YamlConfiguration.loadConfiguration(file)
            : defaults;

        // Merge key by key against the jar default so a copy lacking a newly added
        // message still resolves instead of going missing. The freshly added jar
        // values are written back to the editable copy.
        EnumMap<Key, String> bundle = new EnumMap<>(Key.class);
        boolean added = false;
        for (Key key : Key.values()) {
            String value = source.getString(key.name());
            if (value == null) {
                value = defaults.getString(key.name());
                if (value != null) {
                    source.set(key.name(), value);
                    added = true;
                }
            }
            if (value != null) {
                bundle.put(key, ChatColor.translateAlternateColorCodes('&', value));
            }
        }
        if (added) {
            try {
                source.save(file);
            } catch (IOException e) {
                plugin.getLogger().warning("[Lang] Could not merge new keys into " + path);
            }
        }

        BUNDLES.put(locale, bundle);
        if (bundle.size() != Key.values().length) {
            plugin.getLogger().warning("[Lang] " + locale + " has " + bundle.size()
                + "/" + Key.values().length + " translations.");
        }
    }

    /** Translates a key for the sender's locale, with positional {0}, {1}, ... args. */
    public static String tr(CommandSender sender, Key key, Object... args) {
        String locale = (sender instanceof Player player)
            ? normalizeLocale(getPlayerLocale(player))
            : DEFAULT_LOCALE;

        String message = lookup(locale, key);
        if (message == null) {
            message = lookup(DEFAULT_LOCALE, key);
        }
        if (message == null) {
            message = key.name();
        }
        for (int i = 0; i < args.length; i++) {
            message = message.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return message;
    }

    /** Localized display name for a chest sort mode. */
    public static String modeName(Player player, PlayerSettingsManager.SortMode mode) {
        return tr(player, switch (mode) {
            case TYPE -> Key.MODE_TYPE;
            case NAME -> Key.MODE_NAME;
            case CATEGORY -> Key.MODE_CATEGORY;
        });
    }

    private static String normalizeLocale(String raw) {
        if (raw == null || raw.isEmpty()) return DEFAULT_LOCALE;
        String lower = raw.toLowerCase(Locale.ROOT);
        if (lower.startsWith("es")) return "es_mx";
        if (lower.startsWith("en")) return "en_us";
        if (lower.startsWith("de")) return "de_de";
        if (lower.startsWith("pt")) return "pt_br";
        if (lower.startsWith("vi")) return "vi_vn";
        if (lower.startsWith("tr")) return "tr_tr";
        if (lower.startsWith("zh")) return "zh_cn";
        if (lower.startsWith("ja")) return "ja_jp";
        if (lower.startsWith("ca")) return "ca_es";
        if (lower.startsWith("ru")) return "ru_ru";
        return DEFAULT_LOCALE;
    }

    /**
     * Prefers locale(), which returns java.util.Locale, and falls back to the
     * String-based getLocale() where that method is absent.
     */
    private static String getPlayerLocale(Player player) {
        try {
            Locale locale = player.locale();
            if (locale != null) return locale.toString();
        } catch (NoSuchMethodError ignored) {
            // Method absent; use the legacy accessor below.
        }
        return player.getLocale();
    }

    private static String lookup(String locale, Key key) {
        EnumMap<Key, String> bundle = BUNDLES.get(locale);
        return bundle == null ? null : bundle.get(key);
    }
}
