/*
 * Tests ModConfig.load on the settings file the running mod uses: a missing, empty or unparsable
 * file gives the defaults, and an older file keeps the values it sets, gains the colours it lacks
 * and loses a colour equal to a superseded default. A null colour map is replaced by the defaults,
 * and save writes back what was loaded.
 */
package com.zenlara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlara.config.ModConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ModConfigTest {
    final Path file = HostSession.gameDir.resolve("config/zenlara.json");

    @Test
    void missingEmptyOrBrokenFilesGiveTheDefaults() throws Exception {
        // The missing file is tried first, then an empty file and a broken one.
        Files.deleteIfExists(file);
        assertDefaults(ModConfig.load());
        for (String content : new String[] {"", "{broken"}) {
            Files.writeString(file, content);
            assertDefaults(ModConfig.load());
        }
    }

    static void assertDefaults(ModConfig config) {
        assertTrue(config.enabled && config.showInTab);
        assertEquals(10, config.cacheDurationMinutes);
        assertEquals(ModConfig.KitSelection.HIGHEST, config.selectedKit);
        // The default colour map holds 18 entries.
        assertEquals(18, config.tierColors.size());
    }

    @Test
    void oldFilesGetMissingColoursAndLoseUnchangedSupersededDefaults() throws Exception {
        Files.writeString(file, "{\"showInTab\": false, \"selectedKit\": \"MACE\","
                + " \"tierColors\": {\"HT3\": 1, \"HT5\": 8243069, \"MT5\": 291}}");
        ModConfig config = ModConfig.load();
        assertFalse(config.showInTab);
        assertEquals(ModConfig.KitSelection.MACE, config.selectedKit);
        assertEquals(1, config.tierColors.get("HT3"), "a chosen colour is kept");
        // Of the three colours in the file, only 8243069 matches a superseded default, so only HT5
        // is replaced; 1 and 291 count as chosen and stay.
        assertEquals(0xC6784D, config.tierColors.get("HT5"), "the old default is replaced");
        assertEquals(291, config.tierColors.get("MT5"));
        assertEquals(0xD2B154, config.tierColors.get("LT1"), "a missing colour is filled");

        // A null map loads as the full defaults.
        Files.writeString(file, "{\"tierColors\": null}");
        assertEquals(0x54FCFC, ModConfig.load().tierColors.get("HT1"));

        // Saving the config read from the older file puts MACE back on disk, so loading again
        // returns it.
        config.save();
        assertEquals(ModConfig.KitSelection.MACE, ModConfig.load().selectedKit);
    }
}
