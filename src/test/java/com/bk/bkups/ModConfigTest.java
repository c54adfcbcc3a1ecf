/*
 * Checks the settings' round trip through config/bkups.json: an empty game folder gives the
 * defaults and writes the file, and changed values saved back load equal.
 */
package com.bk.bkups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModConfigTest {
    @TempDir
    Path dir;

    @Test
    void noFileGivesTheDefaultsAndWritesThemThenSavedValuesLoadBack() {
        // The config folder sits under the game folder, so the first load finds no file and writes
        // its defaults into dir/config.
        FMLPaths.setGameDir(dir);
        ModConfig config = ModConfig.load();
        assertTrue(Files.exists(dir.resolve("config/bkups.json")));
        // A field added to ModConfig needs its default here and its read in values(), at the same
        // position.
        assertEquals(List.of(true, 60, 5, "gb", true, 3, false, true, false, true, true, true, 30, true, 24, "hours", "fast", "bkups", List.of(), 0),
                values(config));

        config.autoEnabled = false;
        config.storageLimit = 12;
        config.storageType = "backups";
        config.trashType = "backups_accumulated";
        config.backupPath = "/srv/backups";
        config.admins.add("Alex");
        config.pauseButtonLayout = 3;
        config.save();
        assertEquals(values(config), values(ModConfig.load()));
    }

    /**
     * Fields in declaration order; List.copyOf snapshots admins, and List.of throws on a null
     * field rather than comparing it.
     */
    private static List<Object> values(ModConfig c) {
        return List.of(c.autoEnabled, c.backupIntervalMinutes, c.storageLimit, c.storageType, c.reminderEnabled, c.reminderHours,
                c.hideManual, c.soundManual, c.hideAuto, c.soundAuto, c.showProgress, c.exitEnabled, c.minExitMinutes,
                c.trashEnabled, c.trashLimit, c.trashType, c.compression, c.backupPath, List.copyOf(c.admins), c.pauseButtonLayout);
    }
}
