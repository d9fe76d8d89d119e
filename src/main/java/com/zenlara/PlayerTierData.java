package com.zenlara;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Per-player snapshot: an overall tier plus the current and peak
 * per-kit tiers.
 *
 * {@link #UNRANKED} is a shared instance representing a player without
 * any ranking.
 */
public final class PlayerTierData {

    /** Shared instance meaning "no profile / unranked". */
    public static final PlayerTierData UNRANKED = new PlayerTierData(
            /* uuid */ null,
            /* name */ "",
            /* points */ 0.0,
            /* region */ "",
            /* overallTier */ null,
            new EnumMap<>(MCPvPKit.class),
            new EnumMap<>(MCPvPKit.class),
            true);

    public final UUID uuid;
    public final String name;
    public final double points;
    public final String region;

    /** Overall tier of the player; may be null. */
    public final TierResult overallTier;

    /**
     * Per-kit current tiers, indexed by kit. Missing entries or {@code null}
     * mean the player has no current tier for that kit.
     */
    public final Map<MCPvPKit, TierResult> kitRanks;

    /** Per-kit peak tiers, indexed by kit. */
    public final Map<MCPvPKit, TierResult> kitPeakRanks;

    /** True when this entry stands for an unranked player. */
    public final boolean unranked;

    public PlayerTierData(UUID uuid,
                          String name,
                          double points,
                          String region,
                          TierResult overallTier,
                          Map<MCPvPKit, TierResult> kitRanks,
                          Map<MCPvPKit, TierResult> kitPeakRanks,
                          boolean unranked) {
        this.uuid = uuid;
        this.name = name;
        this.points = points;
        this.region = region;
        this.overallTier = overallTier;
        // Both maps are kept by reference, not copied, so later changes to the caller's maps show
        // through here. UNRANKED's two empty maps are shared by every use of that instance.
        this.kitRanks = kitRanks;
        this.kitPeakRanks = kitPeakRanks;
        this.unranked = unranked;
    }

    /**
     * Current tier for {@code kit}, if the player is ranked there.
     * Empty when the player has no current tier on this kit.
     */
    public Optional<TierResult> tierFor(MCPvPKit kit) {
        // A kit with no entry and a kit mapped to null both give an empty Optional.
        return Optional.ofNullable(kitRanks.get(kit));
    }

    /**
     * Peak tier for {@code kit}. Empty when there is no peak entry for
     * this kit.
     */
    public Optional<TierResult> peakTierFor(MCPvPKit kit) {
        return Optional.ofNullable(kitPeakRanks.get(kit));
    }

    /** Convenience: returns the (kit, tier) with the lowest rank (best position), if any. */
    public Optional<Map.Entry<MCPvPKit, TierResult>> highest() {
        // Only current ranks count; peaks are ignored. An empty map, or one holding only nulls,
        // gives an empty result.
        Map.Entry<MCPvPKit, TierResult> best = null;
        for (Map.Entry<MCPvPKit, TierResult> e : kitRanks.entrySet()) {
            if (e.getValue() == null) continue;
            // The strict "<" keeps the first of equal ranks. For an EnumMap that is the kit
            // declared first.
            if (best == null || e.getValue().rank() < best.getValue().rank()) best = e;
        }
        return Optional.ofNullable(best);
    }
}
