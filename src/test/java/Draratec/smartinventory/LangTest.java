/*
 * Checks that replies come from per-locale YAML bundles in the data folder's lang directory. The
 * player's locale picks the bundle, and an edited copy on disk wins over the packaged text. A key
 * deleted from the copy is still answered and is written back into the file on the next start. The
 * last test deletes one bundle, restarts while listening on the SmartInventory logger, and expects
 * no warning tagged [Lang] and ten bundles in the folder again.
 */
package Draratec.smartinventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class LangTest extends ServerTestBase {

    @Test
    void repliesInThePlayersLanguage() {
        Player spanish = server.join("Mateo");
        // The es_MX locale gets the Spanish text, while Steve keeps the default English.
        spanish.setLocale(new Locale("es", "MX"));
        Player english = server.join("Steve");

        server.dispatchCommand(spanish, "/smartinv");
        server.dispatchCommand(english, "/smartinv");

        // Messages are read raw here, so they still carry the § colour codes.
        assertEquals(List.of("§cNo tienes acceso a SmartInventory."), spanish.getMessages());
        assertEquals(List.of("§cYou do not have access to SmartInventory."), english.getMessages());
    }

    @Test
    void editedCopyWinsAndMissingKeysAreWrittenBack() throws Exception {
        YamlConfiguration copy = yaml("lang/en_us.yml");
        copy.set("ACCESS_DENIED", "&cAsk an admin.");
        // Setting null deletes the key, so after the restart that message must come from the
        // packaged text.
        copy.set("CMD_ONLY_INGAME", null);
        copy.save(dataFile("lang/en_us.yml"));
        restart();

        server.dispatchCommand(server.join("Steve"), "/smartinv");
        // The console, typing without a slash, is told the command is for players in the game.
        server.dispatchCommand(server.getConsoleSender(), "smartinv");

        assertEquals(List.of("§cAsk an admin."), server.getPlayerExact("Steve").getMessages());
        assertEquals(List.of("§cThis command is for players in the game."), server.getConsoleSender().getMessages());
        // The file keeps & codes, while sent messages carry § codes.
        assertEquals("&cThis command is for players in the game.", yaml("lang/en_us.yml").getString("CMD_ONLY_INGAME"));
    }

    @Test
    void startLogsNoLangWarningAndCopiesEveryBundle() throws Exception {
        List<String> warnings = new ArrayList<>();
        Logger logger = Logger.getLogger("SmartInventory");
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.WARNING) warnings.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        logger.addHandler(handler);
        try {
            Files.delete(dataFile("lang/ru_ru.yml").toPath());
            restart();
        } finally {
            // The handler is removed in finally, so a failing restart does not leave it on the
            // shared logger.
            logger.removeHandler(handler);
        }

        assertTrue(warnings.stream().noneMatch(warning -> warning.contains("[Lang]")), warnings.toString());
        assertEquals(10, dataFile("lang").list().length);
    }
}
