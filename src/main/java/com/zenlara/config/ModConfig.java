/*
 * Holds the mod's user settings and stores them as pretty-printed JSON in zenlara.json under the
 * Fabric config directory. load() returns a fresh default instance when the file is missing,
 * unreadable or parses to null. After a successful parse it fills in missing tier colors and swaps
 * outdated default colors for current ones. Callers change the public fields directly and call
 * save(), which writes the whole object back.
 */
package com.zenlara.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlara.MCPvPKit;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("zenlara");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public enum KitSelection {
        HIGHEST, SWORD, SHIELD, POT, EARLY_GAME, END_GAME, MACE, LATE_GAME, SPEAR, NETHERITE_POT, DIAMOND_SMP, CREEPER, SMP, CART, BOW;

        public MCPvPKit toKit() {
            // HIGHEST maps to null, which means "use the player's best kit". Every other constant
            // is resolved by its name, so each name must match an MCPvPKit constant or valueOf
            // throws IllegalArgumentException.
            return this == HIGHEST ? null : MCPvPKit.valueOf(name());
        }
    }

    public boolean enabled = true;
    public boolean showInTab = true;
    public boolean showAboveHead = true;
    public boolean showKitIcon = true;
    public KitSelection selectedKit = KitSelection.HIGHEST;
    public int cacheDurationMinutes = 10;
    /**
     * Gson builds the object through the no-arg constructor, so this initializer supplies colors
     * whenever the JSON has no tierColors key.
     */
    public Map<String, Integer> tierColors = defaultTierColors();

    private static Map<String, Integer> defaultTierColors() {
        // LinkedHashMap keeps insertion order, so the saved JSON lists codes from HT1 down to LT6.
        Map<String, Integer> colors = new LinkedHashMap<>();
        colors.put("HT1", 0x54FCFC);
        colors.put("MT1", 0x995BFC);
        colors.put("LT1", 0xD2B154);
        colors.put("HT2", 0xA2B1C5);
        colors.put("MT2", 0x94A0AC);
        colors.put("LT2", 0x868B93);
        colors.put("HT3", 0xDA8648);
        colors.put("MT3", 0xC6773C);
        colors.put("LT3", 0xB1672F);
        colors.put("HT4", 0x9DCF7D);
        colors.put("MT4", 0x87BB67);
        colors.put("LT4", 0x729D56);
        colors.put("HT5", 0xC6784D);
        colors.put("MT5", 0xA35E40);
        colors.put("LT5", 0x854A38);
        colors.put("HT6", 0x979797);
        colors.put("MT6", 0x757575);
        colors.put("LT6", 0x535353);
        return colors;
    }

    /**
     * These are the colors fillMissingTierColorDefaults treats as outdated defaults for tiers 5
     * and 6.
     */
    private static final Map<String, Integer> SUPERSEDED_DEFAULTS = Map.of(
            "HT5", 0x7DC77D,
            "MT5", 0x6CAC6C,
            "LT5", 0x5B905B,
            "HT6", 0x4D4D4D,
            "MT6", 0x333333,
            "LT6", 0x1A1A1A);

    /**
     * Replaces the map outright, discarding every user edit and any extra codes.
     */
    public void resetTierColors() {
        tierColors = defaultTierColors();
    }

    private void fillMissingTierColorDefaults() {
        if (tierColors == null) {
            tierColors = defaultTierColors();
            return;
        }

        Map<String, Integer> defaults = defaultTierColors();
        for (Map.Entry<String, Integer> entry : defaults.entrySet()) {
            // putIfAbsent keeps user-set values and only adds codes the file lacks; codes found
            // only in the file stay.
            tierColors.putIfAbsent(entry.getKey(), entry.getValue());
        }

        // Replace earlier defaults for these codes, if still unchanged, with the current defaults.
        for (Map.Entry<String, Integer> superseded : SUPERSEDED_DEFAULTS.entrySet()) {
            String code = superseded.getKey();
            // Comparing from the superseded side means a missing entry (null) never matches.
            // Example: a stored HT5 of 0x7DC77D becomes 0xC6784D, including when a user picked
            // that exact color on purpose.
            if (superseded.getValue().equals(tierColors.get(code))) {
                tierColors.put(code, defaults.get(code));
            }
        }
    }

    private static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("zenlara.json");
    }

    public static ModConfig load() {
        Path path = configPath();
        if (Files.exists(path)) {
            try {
                String json = Files.readString(path, StandardCharsets.UTF_8);
                // Gson returns null for empty input, which falls through to the defaults below.
                ModConfig cfg = GSON.fromJson(json, ModConfig.class);
                if (cfg != null) {
                    cfg.fillMissingTierColorDefaults();
                    return cfg;
                }
            } catch (Exception e) {
                LOGGER.warn("[MCPVP Tier Tagger] Failed to read config, using defaults", e);
            }
        }
        // The default instance is not saved here, so no file exists until save() is called.
        return new ModConfig();
    }

    public void save() {
        try {
            // Creates or truncates the file. A failure is only logged, and the in-memory settings
            // are kept.
            Files.writeString(configPath(), GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("[MCPVP Tier Tagger] Failed to save config", e);
        }
    }

    /**
     * Widens the int field to long for callers doing time arithmetic.
     */
    public long cacheDurationMinutes() {
        return cacheDurationMinutes;
    }
}
