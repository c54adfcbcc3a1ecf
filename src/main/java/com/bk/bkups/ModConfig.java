package com.bk.bkups;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The mod's settings, kept as JSON in the game's config folder. The defaults are the values that
 * the config screen's Reset sets.
 */
public class ModConfig {
    /**
     * Pretty printing keeps the file readable and editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public boolean autoEnabled = true;
    public int backupIntervalMinutes = 60;
    public int storageLimit = 5;
    public String storageType = "gb";
    public boolean reminderEnabled = true;
    public int reminderHours = 3;
    public boolean hideManual = false;
    public boolean soundManual = true;
    public boolean hideAuto = false;
    public boolean soundAuto = true;
    public boolean showProgress = true;
    public boolean exitEnabled = true;
    public int minExitMinutes = 30;
    public boolean trashEnabled = true;
    public int trashLimit = 24;
    public String trashType = "hours";
    public String compression = "fast";
    public String backupPath = "bkups";
    public List<String> admins = new ArrayList<>();
    public int pauseButtonLayout = 0;

    /**
     * Looked up on each call rather than stored, so whatever config folder is current at that
     * moment is used.
     */
    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("bkups.json");
    }

    /**
     * Reads the settings file. When there is none, the defaults are written there; when it cannot
     * be read, the defaults are used and the file is left as it is.
     */
    public static ModConfig load() {
        Path file = file();
        // On first run the defaults are written, so the file exists for hand editing from then on.
        if (!Files.exists(file)) {
            ModConfig defaults = new ModConfig();
            defaults.save();
            return defaults;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            ModConfig config = GSON.fromJson(reader, ModConfig.class);
            // Gson gives null for an empty file. Keys missing from the file keep the field
            // defaults, because Gson builds the object with the no-argument constructor.
            return config != null ? config : new ModConfig();
        } catch (IOException | JsonParseException e) {
            // The unreadable file is not overwritten, so a hand edit with a mistake can still be
            // fixed.
            BkupsMod.LOGGER.error("[Bkups] Could not read " + file + ", using defaults", e);
            return new ModConfig();
        }
    }

    /**
     * A failed save is only logged. The caller is not told, and the values stay in memory.
     */
    public void save() {
        Path file = file();
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(this, writer);
        } catch (IOException e) {
            BkupsMod.LOGGER.error("[Bkups] Could not save " + file, e);
        }
    }
}
