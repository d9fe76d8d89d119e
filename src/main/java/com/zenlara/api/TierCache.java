package com.zenlara.api;

import com.zenlara.PlayerTierData;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache of tier data. Not persisted to disk.
 */
public final class TierCache {
    /**
     * The authoritative map; size() and allRanked() read only this one.
     */
    private final Map<UUID, PlayerTierData> byUuid = new ConcurrentHashMap<>();
    /**
     * Keys are lowercased with Locale.ROOT. Only clear() removes keys, so a renamed player's old
     * name still points at them, and when two uuids share a name the last put wins.
     */
    private final Map<String, PlayerTierData> byNameLower = new ConcurrentHashMap<>();

    /**
     * Set when a full refresh fetched at least one player; reset only by {@link #clear()}.
     * Unlike {@code size() > 0}, this isn't flipped by individual on-demand lookups.
     */
    private volatile long lastFullRefreshMillis = -1L;

    /** Empty if the player isn't cached. */
    public Optional<PlayerTierData> get(UUID uuid) {
        return Optional.ofNullable(byUuid.get(uuid));
    }

    /** Case-insensitive lookup by username. */
    public Optional<PlayerTierData> getByName(String name) {
        if (name == null || name.isBlank()) return Optional.empty();
        return Optional.ofNullable(byNameLower.get(name.toLowerCase(Locale.ROOT)));
    }

    /** True once at least one full refresh has completed. See {@link #lastFullRefreshMillis}. */
    public boolean isPopulated() {
        // Strictly greater than 0 because -1 means no full refresh yet.
        return lastFullRefreshMillis > 0;
    }

    /** Epoch millis of the most recent completed full refresh, or {@code -1} if none yet. */
    public long lastFullRefreshMillis() {
        return lastFullRefreshMillis;
    }

    void put(UUID uuid, PlayerTierData data) {
        byUuid.put(uuid, data);
        // Keep byNameLower in sync unless this is the UNRANKED sentinel.
        if (data != PlayerTierData.UNRANKED && data.name != null && !data.name.isBlank()) {
            byNameLower.put(data.name.toLowerCase(Locale.ROOT), data);
        }
    }

    /** Marks a player as known-unranked unless an entry already exists. */
    void putNegative(UUID uuid) {
        // A real entry is never replaced by the negative marker, but a later put() replaces the
        // marker.
        byUuid.putIfAbsent(uuid, PlayerTierData.UNRANKED);
    }

    void markFullRefreshComplete() {
        this.lastFullRefreshMillis = System.currentTimeMillis();
    }

    public Optional<PlayerTierData> findByName(String name) {
        // Scans every cached entry instead of using the name index, so its cost grows with cache
        // size.
        return byUuid.values().stream()
            .filter(d -> d != PlayerTierData.UNRANKED && d.name != null && d.name.equalsIgnoreCase(name))
            .findFirst();
    }

    /** All players that actually have tier data. */
    public List<PlayerTierData> allRanked() {
        return byUuid.values().stream()
            .filter(d -> d != PlayerTierData.UNRANKED)
            .toList();
    }

    public int size() {
        // Includes UNRANKED entries, so it can be larger than allRanked().size().
        return byUuid.size();
    }

    public void clear() {
        byUuid.clear();
        byNameLower.clear();
        this.lastFullRefreshMillis = -1L;
    }
}
