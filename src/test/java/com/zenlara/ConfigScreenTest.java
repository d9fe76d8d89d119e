/*
 * Drives the settings screen by clicking widgets found by their text in the rendered frame,
 * checking that the Display tab changes settings at once and saves them, that the Colors tab takes
 * only complete six-digit hex values and can reset them, and that the Search tab shows a cached
 * player at once but asks the API for anyone else. Each test first closes any open screen, puts
 * Steve online with a fresh cache, resets the settings and colours to known values, then opens the
 * screen with the "menu" command.
 */
package com.zenlara;

import static com.zenlara.HostSession.click;
import static com.zenlara.HostSession.gameDir;
import static com.zenlara.HostSession.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlara.config.ModConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The settings screen as Mod Menu opens it, clicked in native coordinates at GUI scale 3. */
class ConfigScreenTest {
    final ZenlaRaClient mod = ZenlaRaClient.getInstance();
    final ModConfig config = mod.config();
    final Path file = gameDir.resolve("config/zenlara.json");

    @BeforeEach
    void openTheScreen() throws Exception {
        // Any screen left open by an earlier test is closed so that "menu" opens a new one.
        Minecraft.getInstance().gui.setScreen(null);
        run("join " + TagJobsTest.STEVE);
        HostSession.refreshNow();
        config.enabled = config.showInTab = config.showKitIcon = true;
        config.selectedKit = ModConfig.KitSelection.HIGHEST;
        config.cacheDurationMinutes = 10;
        config.resetTierColors();
        run("menu");
    }

    /**
     * True when any line of the client's current frame contains the text.
     */
    static boolean shows(String text) {
        return HostSession.client.frame().stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void displayTabChangesTheSettingsAndDoneSavesAndCloses() throws Exception {
        // Clicking a toggle flips it, so ON becomes false.
        click("Show in Tab: ON");
        assertFalse(config.showInTab);
        assertEquals("tab  Steve", run("tab").get(0));
        config.showInTab = true;
        // One click moves the kit choice from Highest to Sword.
        click("Kit: Highest");
        assertEquals(ModConfig.KitSelection.SWORD, config.selectedKit);
        // With the icon off and the Sword kit chosen, the tab line shows Steve's Sword tier in the
        // default HT3 colour restored by the setup.
        click("Show Kit Icon: ON");
        assertEquals("tab  {#DA8648}HT3{/} {#AAAAAA}|{/} Steve", run("tab").get(0));

        // Turning the mod off writes the file before Done is pressed and removes the tag even
        // though Show in Tab is on again.
        click("Enabled: ON");
        assertTrue(Files.readString(file).contains("\"enabled\": false"), "Enabled saves at once");
        assertEquals("tab  Steve", run("tab").get(0));
        // One click steps the cache duration from 10 to 15 minutes, and that is saved at once too.
        click("Cache duration: 10 min");
        assertEquals(15, config.cacheDurationMinutes);
        assertTrue(Files.readString(file).contains("\"cacheDurationMinutes\": 15"));

        // Going to Colors and back shows that the Display tab still reads Enabled as OFF.
        click("Button Colors");
        assertTrue(shows("Reset to Defaults"));
        click("Button Display");
        assertTrue(shows("Enabled: OFF"));
        // Set in code rather than clicked, so the saved file shows that Done writes the whole
        // settings object; the value is restored afterwards.
        config.showAboveHead = false;
        click("Button Done");
        assertNull(Minecraft.getInstance().gui.screen());
        assertTrue(Files.readString(file).contains("\"showAboveHead\": false"));
        config.showAboveHead = true;
    }

    @Test
    void colorsTabStoresCompleteHexValuesOnlyAndResets() {
        // The Sword kit and no icon make the tab line show only the HT3 colour under test.
        config.selectedKit = ModConfig.KitSelection.SWORD;
        config.showKitIcon = false;
        click("Button Colors");
        // The HT3 field shows its current colour; six backspaces empty it.
        click("[DA8648]");
        run("backspace 6");
        run("type 1a2b3");
        // Five digits are not a complete colour, so the stored value stays as it was.
        assertEquals(0xDA8648, config.tierColors.get("HT3"), "a partial value changes nothing");
        // Of "xyz!c9" only "c" is taken: the letters and "!" are refused, and once "c" completes
        // six digits the "9" is not taken either.
        run("type xyz!c9");
        assertTrue(shows("[1a2b3c]"), "non-hex input is refused");
        assertEquals(0x1A2B3C, config.tierColors.get("HT3"));
        // The swatch paints the new colour at full alpha.
        assertTrue(shows("fill #FF1A2B3C"));
        assertEquals("tab  {#1A2B3C}HT3{/} {#AAAAAA}|{/} Steve", run("tab").get(0));

        click("Reset to Defaults");
        assertEquals(0xDA8648, config.tierColors.get("HT3"));
        assertTrue(shows("[DA8648]") && shows("fill #FFDA8648"));
    }

    @Test
    void searchTabShowsCachedHitsAtOnceAndAsksTheApiOtherwise() {
        // Opens the Search tab and focuses its edit box for typing.
        click("Button Search");
        click("FilteredEditBox");
        run("type steve");
        // Steve was cached by the setup's refresh, so the frame returned by this one click already
        // holds his points and tiers; only his skin widget needs further ticks.
        List<String> frame = click("Button Search");
        assertTrue(frame.contains("  StringWidget {#B0B0B0}Points: {/}{#FFFFFF}262 {/}{#B0B0B0}({/}{#A2B1C5}HT2{/}{#B0B0B0}){/} @291,80 147x6"));
        assertTrue(frame.stream().anyMatch(line -> line.contains("{font=zenlara:icons #FFFFFF}U+F000{/} {#A2FAED}Sword: {/}{#DA8648}HT3{/}")));
        HostSession.await(() -> shows("PlayerSkinWidget Steve"));

        // With the cache empty, Orrin must come from the API: the first frame shows the searching
        // text and the result arrives in later ticks.
        mod.apiClient().cache().clear();
        click("FilteredEditBox");
        // Five backspaces remove "steve" before the next name is typed.
        run("backspace 5");
        run("type Orrin");
        assertTrue(click("Button Search").stream().anyMatch(line -> line.contains("Searching for \"Orrin\"")));
        HostSession.await(() -> shows("Region: {/}{#FFFFFF}SA{/}"));
        assertTrue(shows("{#54FCFC}HT1{/}"));

        click("FilteredEditBox");
        run("backspace 5");
        run("type Nobody2");
        click("Button Search");
        // A name the API does not know ends in the not-found message.
        HostSession.await(() -> shows("No player named \"Nobody2\" found"));
        click("FilteredEditBox");
        run("backspace 7");
        click("Button Search");
        // An empty name gives the prompt rather than a search.
        assertTrue(shows("Type a name above to look up their tier."));
    }
}
