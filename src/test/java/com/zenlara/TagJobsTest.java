/*
 * Covers the mod's background work and tag display: start reads the settings file and refreshes at
 * once, a bulk refresh pages through the API and skips malformed entries, joining triggers
 * searches for players the cache lacks, and tab-list and above-head names carry tags in the
 * configured colours. Each test first waits for a fresh refresh and turns every display option
 * back on with the HIGHEST kit. STEVE and ALEX are "name:id" arguments for the join command,
 * Steve's id written without dashes.
 */
package com.zenlara;

import static com.zenlara.HostSession.API_LOG;
import static com.zenlara.HostSession.await;
import static com.zenlara.HostSession.refreshNow;
import static com.zenlara.HostSession.run;
import static com.zenlara.HostSession.searched;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlara.api.MCPvPApiClient;
import com.zenlara.api.TierCache;
import com.zenlara.config.ModConfig;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TagJobsTest {
    static final String STEVE = "Steve:5f1c2a9e8b7d4c3fa1e2d3c4b5a69788";
    static final String ALEX = "Alex:a3b4c5d6-e7f8-4a1b-9c2d-3e4f5a6b7c8d";

    final MCPvPApiClient api = ZenlaRaClient.getInstance().apiClient();
    final TierCache cache = api.cache();
    final ModConfig config = ZenlaRaClient.getInstance().config();

    @BeforeEach
    void defaults() throws Exception {
        refreshNow();
        config.enabled = config.showInTab = config.showAboveHead = config.showKitIcon = true;
        config.selectedKit = ModConfig.KitSelection.HIGHEST;
    }

    @Test
    void startReadsTheSettingsFileAndRefreshesAtOnce() {
        // Both values come from the file HostSession writes before boot, where 1193046 is
        // 0x123456; they hold only while no other test has changed these fields.
        assertEquals(5, config.cacheDurationMinutes);
        assertEquals(0x123456, config.tierColors.get("HT3"));
        // The first request logged since the API started.
        assertTrue(API_LOG.get(0).startsWith("GET /tiers/data?offset=0&"), "the first request is the start's refresh");
    }

    @Test
    void bulkRefreshPagesThroughTheListAndSkipsMalformedEntries() throws Exception {
        int before = API_LOG.size();
        // The cache is emptied and the log length noted so that both checks count only this
        // refresh.
        cache.clear();
        refreshNow();

        assertEquals(6, cache.size());
        assertTrue(cache.findByName("NoUuidEntry").isEmpty());
        assertTrue(cache.findByName("Tamsin").isPresent(), "the last page is read");
        // The API serves pages of 2, as HostSession starts it, so reading to the last page takes 4
        // data requests here.
        assertEquals(4, API_LOG.subList(before, API_LOG.size()).stream()
                .filter(line -> line.startsWith("GET /tiers/data?")).count());
        // The dashed form of the id in STEVE.
        PlayerTierData steve = cache.get(UUID.fromString("5f1c2a9e-8b7d-4c3f-a1e2-d3c4b5a69788")).orElseThrow();
        assertEquals("HT2", steve.overallTier.shortLabel());
        assertEquals("HT2", steve.peakTierFor(MCPvPKit.SWORD).orElseThrow().shortLabel());
        PlayerTierData alex = cache.get(UUID.fromString("a3b4c5d6-e7f8-4a1b-9c2d-3e4f5a6b7c8d")).orElseThrow();
        assertEquals("HT4", alex.overallTier.shortLabel(), "derived from 57 points");
        assertTrue(alex.tierFor(MCPvPKit.MACE).orElseThrow().retired());
        // With no overall tier given, 410 points yield HT1.
        assertEquals("HT1", cache.findByName("Orrin").orElseThrow().overallTier.shortLabel(), "null overall, 410 points");
        assertTrue(cache.findByName("Kestrel").orElseThrow().tierFor(MCPvPKit.SPEAR).isEmpty(), "\"--\" is no tier");
    }

    @Test
    void joinSearchesTheOnlinePlayersTheCacheLacks() {
        // Kestrel and Quillon are joined without an id, Steve with one the refresh has cached;
        // only the first two are searched.
        run("join " + STEVE + " Kestrel Quillon");
        await(() -> searched("Kestrel") && searched("Quillon"));
        assertFalse(searched("Steve"));
    }

    @Test
    void tabListShowsTheTagInTheSettingsColours() {
        run("join " + STEVE + " " + ALEX);
        assertEquals("tab  {font=zenlara:icons #FFFFFF}U+F005{/} {#995BFC bold}MT1{/} {#AAAAAA}|{/} Alex", run("tab").get(2));
        config.selectedKit = ModConfig.KitSelection.SWORD;
        config.showKitIcon = false;
        // Steve's Sword tier shows in the 0x123456 colour from the settings file.
        assertEquals("tab  {#123456}HT3{/} {#AAAAAA}|{/} Steve", run("tab").get(0));
        config.showInTab = false;
        assertEquals("tab  Steve", run("tab").get(0));
    }

    @Test
    void tabListMissSearchesAndTagsOnceCached() throws Exception {
        run("join Briar_Vale:7c6b5a4f3e2d1c0b9a8f7e6d5c4b3a21");
        // The refresh is awaited before the cache is cleared so that no refresh in flight refills
        // it; the first tab line then misses and shows the bare name.
        refreshNow();
        cache.clear();
        assertEquals("tab  Briar_Vale", run("tab").get(0));
        // Ticks run until the search started by that miss has filled the cache and the tab line
        // carries the tag.
        await(() -> run("tab").get(0).contains("LT6"));
        assertTrue(searched("Briar_Vale"));
    }

    @Test
    void nameAboveHeadFollowsShowAboveHead() {
        run("join " + ALEX);
        config.showKitIcon = false;
        assertEquals("head {#995BFC bold}MT1{/} {#AAAAAA}|{/} Alex", run("tab").get(1));
        config.showAboveHead = false;
        assertEquals("head Alex", run("tab").get(1));
    }
}
