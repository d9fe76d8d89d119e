/*
 * Checks TierResult parsing, the ordering of tier ranks, and how PlayerTierData.highest picks a
 * kit.
 */
package com.zenlara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TierRulesTest {

    @Test
    void parseAcceptsOnlyUpperCaseTiersOneToSix() {
        // Surrounding spaces are trimmed; the two-argument form's flag becomes the third record
        // component and peak stays false.
        TierResult mid = TierResult.parse(" MT3 ", true);
        assertEquals(new TierResult(TierResult.Position.MID, 3, true, false), mid);
        assertEquals("MT3", mid.shortLabel());
        // The three-argument form sets peak.
        assertTrue(TierResult.parse("LT6", false, true).peak());
        // Lower case, tiers 0 and 7, an unknown letter, a missing number, blank text, "--" and
        // null all give null.
        for (String bad : new String[] {"ht3", "HT0", "HT7", "XT1", "HT", "", "   ", "--", " -- ", null}) {
            assertNull(TierResult.parse(bad, false), String.valueOf(bad));
        }
    }

    @Test
    void everyPositionOfATierRanksAboveTheNextTier() {
        // A lower rank is better: every position of tier n ranks before HT of tier n+1.
        String[] best = {"HT1", "MT1", "LT1", "HT2", "MT2", "LT2", "HT3", "LT3", "HT4", "LT6"};
        for (int i = 1; i < best.length; i++) {
            assertTrue(TierResult.parse(best[i - 1], false).rank() < TierResult.parse(best[i], false).rank(),
                    best[i - 1] + " before " + best[i]);
        }
    }

    @Test
    void highestTakesTheBestCurrentRankAndTheFirstKitOnATie() {
        Map<MCPvPKit, TierResult> ranks = new EnumMap<>(MCPvPKit.class);
        Map<MCPvPKit, TierResult> peaks = new EnumMap<>(MCPvPKit.class);
        // Empty maps give no highest tier.
        PlayerTierData data = new PlayerTierData(null, "Steve", 0, "", null, ranks, peaks, false);
        assertTrue(data.highest().isEmpty());

        ranks.put(MCPvPKit.SWORD, TierResult.parse("HT3", false));
        // A null tier in the map must be skipped.
        ranks.put(MCPvPKit.POT, null);
        ranks.put(MCPvPKit.MACE, TierResult.parse("LT2", false));
        ranks.put(MCPvPKit.BOW, TierResult.parse("LT2", false));
        // A peak tier, even HT1, does not count toward highest.
        peaks.put(MCPvPKit.SHIELD, TierResult.parse("HT1", false, true));
        // MACE and BOW tie at LT2 and both beat HT3; MACE wins as the earlier kit in MCPvPKit's
        // order, which is the order EnumMap iterates in.
        assertEquals(MCPvPKit.MACE, data.highest().orElseThrow().getKey());
    }
}
