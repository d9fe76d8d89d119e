package com.zenlara.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlara.MCPvPKit;
import com.zenlara.PlayerTierData;
import com.zenlara.TierResult;
import com.zenlara.config.ModConfig;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches tier data from the public MCPvP endpoints:
 * <ul>
 *   <li>Bulk:   GET https://www.mcpvp.com/tiers/data  (paginated by offset)</li>
 *   <li>Search: GET https://www.mcpvp.com/tiers/search?q=&lt;name&gt;&amp;kit=overall</li>
 * </ul>
 * Maintains a periodic refresh plus on-demand search.
 */
public final class MCPvPApiClient {
    private static final Logger LOGGER = LoggerFactory.getLogger("zenlara");
    /** Safety valve — never page further than this. */
    private static final int MAX_PAGES = 200;
    /** Expected players-per-page size from the API. Used for how far we advance offset per page if the response doesn't report an explicit next offset. */
    private static final int PAGE_SIZE_HINT = 100;

    /** Priority levels for {@link #searchPlayerAsync(String, int)} — higher values jump the queue. */
    public static final int PRIORITY_BACKGROUND = 0;
    public static final int PRIORITY_TABLIST    = 1;
    public static final int PRIORITY_NEARBY     = 2;

    /**
     * Wraps each search task so the search pool's PriorityBlockingQueue can order it. That queue
     * only accepts Comparable elements, so tasks must go in through execute() with a PriorityTask:
     * submit() would wrap them in a non-Comparable FutureTask.
     */
    private static final class PriorityTask implements Runnable, Comparable<PriorityTask> {
        private static final AtomicLong SEQUENCE = new AtomicLong();
        private final int priority;
        private final long seq;
        private final Runnable task;

        PriorityTask(int priority, Runnable task) {
            this.priority = priority;
            // One sequence shared by every task, so equal-priority tasks run in the order they
            // were created.
            this.seq = SEQUENCE.getAndIncrement();
            this.task = task;
        }

        @Override public void run() { task.run(); }

        // Higher priority first; equal priorities keep submission order.
        @Override public int compareTo(PriorityTask other) {
            // Arguments are swapped so that higher priority sorts first. For NEARBY (2) against
            // BACKGROUND (0), Integer.compare(0, 2) is -1, so NEARBY runs first.
            int cmp = Integer.compare(other.priority, this.priority);
            return cmp != 0 ? cmp : Long.compare(this.seq, other.seq);
        }
    }
    /** The API base; the system property zenlara.apiBase points it elsewhere. */
    private static final String API_BASE = System.getProperty("zenlara.apiBase", "https://www.mcpvp.com");
    private static final String BULK_API_URL = API_BASE + "/tiers/data";
    private static final String SEARCH_API_URL = API_BASE + "/tiers/search";

    /**
     * How long after a lookup is kicked off we refuse to kick off another one for the same player,
     * unless the new request is a higher priority than what we last asked for. Covers both the
     * queued-but-not-finished case and the resolved case.
     */
    private static final long SEARCH_RETRY_COOLDOWN_MILLIS = Duration.ofSeconds(30).toMillis();
    /**
     * Keyed by lowercased name. This class only puts or overwrites entries here and never removes
     * them, so each distinct name searched keeps one entry.
     */
    private final Map<String, Long> recentSearchAttempts = new ConcurrentHashMap<>();
    /**
     * Always written together with recentSearchAttempts for the same key.
     */
    private final Map<String, Integer> recentSearchPriority = new ConcurrentHashMap<>();

    private final TierCache cache = new TierCache();
    private final ModConfig config;
    private final HttpClient http;
    private final ExecutorService workerPool;
    /**
     * Dedicated channel for on-demand search lookups, ordered by {@link PriorityTask} rather than
     * FIFO. Kept separate from {@link #workerPool} so it doesn't have to contend with
     * {@link #refreshAsync()}'s bulk fetch.
     */
    private final ExecutorService searchPool;
    private final ScheduledExecutorService scheduler;

    /**
     * Only one full refresh should ever be running at a time, so that the cache isn't filled
     * from two overlapping refreshes.
     */
    private volatile boolean refreshInFlight = false;

    /**
     * If we've been skipping refreshes for this long, something genuinely hung — forcibly clear
     * the flag and start fresh instead of silently never refreshing again.
     */
    private volatile long refreshStartedMillis = -1;
    private static final long STUCK_REFRESH_TIMEOUT_MILLIS = Duration.ofMinutes(5).toMillis();

    /** Active refresh timer — replaced by {@link #rescheduleTimer()}. */
    private volatile ScheduledFuture<?> scheduledRefresh;

    public MCPvPApiClient(ModConfig config) {
        this.config = config;
        // Limits connection setup to 8s. fetchJson also sets a 10s timeout on each request.
        this.http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();
        // Daemon threads, so they never keep the JVM alive. The refreshInFlight flag normally
        // keeps bulk refreshes to one at a time.
        this.workerPool = Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "mcpvp-tier-tagger-worker");
            t.setDaemon(true);
            return t;
        });
        // The core and max sizes are both 2 and the PriorityBlockingQueue is unbounded, so no
        // third thread is ever created. Waiting tasks are ordered by PriorityTask rather than by
        // arrival.
        this.searchPool = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<>(),
                r -> {
                    Thread t = new Thread(r, "mcpvp-tier-tagger-search");
                    t.setDaemon(true);
                    return t;
                });
        // Each timer tick only hands the refresh to workerPool, so this single thread never blocks
        // on network I/O.
        this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "mcpvp-tier-tagger-refresh");
            t.setDaemon(true);
            return t;
        });
    }

    public TierCache cache() { return cache; }

    public void start() {
        // First refresh right away, then on the configured schedule.
        refreshAsync();
        // The timer's first tick comes a full interval after start, so the immediate refresh above
        // is the only early one.
        rescheduleTimer();
    }

    /**
     * Re-applies {@code cache_duration_minutes} by cancelling the previously scheduled timer and
     * rebuilding it at the new interval.
     */
    public void rescheduleTimer() {
        ScheduledFuture<?> previous = scheduledRefresh;
        // cancel(false) lets a tick that is already running finish rather than interrupting it.
        if (previous != null) previous.cancel(false);
        // Clamped to 1..1440 minutes, so 0 becomes 1 and 5000 becomes 1440. This also keeps
        // scheduleAtFixedRate from rejecting a non-positive period.
        long minutes = Math.max(1L, Math.min(1440L, config.cacheDurationMinutes()));
        this.scheduledRefresh = scheduler.scheduleAtFixedRate(this::refreshAsync, minutes, minutes, TimeUnit.MINUTES);
    }

    public void shutdown() {
        scheduler.shutdownNow();
        workerPool.shutdownNow();
        searchPool.shutdownNow();
    }

    /** Pulls the whole tier list. */
    public CompletableFuture<Void> refreshAsync() {
        // A skipped refresh returns an already-completed future, so callers can't tell it apart
        // from a finished one.
        if (refreshInFlight) {
            long stuckFor = System.currentTimeMillis() - refreshStartedMillis;
            if (stuckFor < STUCK_REFRESH_TIMEOUT_MILLIS) {
                LOGGER.debug("[MCPVP Tier Tagger] Skipping scheduled refresh — one is already in flight ({}ms so far)", stuckFor);
                return CompletableFuture.completedFuture(null);
            }
            // The in-flight refresh hasn't finished for longer than any legitimate run should take —
            // assume it's hung rather than just slow, and let this one proceed.
            LOGGER.warn(
                "[MCPVP Tier Tagger] Previous refresh has been \"in flight\" for {}ms with no completion — forcing it clear and starting a new one. This means a previous refresh hung somewhere instead of failing normally; if this keeps happening, that's the actual bug to chase.",
                stuckFor
            );
            refreshInFlight = false;
        }
        refreshInFlight = true;
        // Read by the stuck check above. It is only set when a refresh actually starts.
        refreshStartedMillis = System.currentTimeMillis();
        return CompletableFuture.runAsync(this::refreshBlocking, workerPool)
            .whenComplete((v, err) -> {
                // Runs on both success and failure, so a thrown refresh never leaves the flag set.
                refreshInFlight = false;
                if (err != null) {
                    LOGGER.warn("[MCPVP Tier Tagger] Full tier list refresh failed", err);
                }
            });
    }

    private void refreshBlocking() {
        // Paginate via offset until the API says it has no more pages. Each page's
        // response carries hasMore and optionally nextOffset.
        int offset = 0;
        int pages = 0;
        boolean any = false;

        // Captured only for the log line. A refresh never clears the cache, so players missing
        // from the new list stay cached and a refresh never shrinks size().
        int previousSize = cache.size();
        for (; pages < MAX_PAGES; pages++) {
            // The "_=" timestamp makes every page URL unique, which together with the no-cache
            // headers keeps intermediate caches from serving stale pages. For offset 200 the URL
            // is ".../tiers/data?offset=200&_=<millis>".
            final String url = BULK_API_URL + (BULK_API_URL.contains("?") ? "&" : "?") + "offset=" + offset + "&_=" + System.currentTimeMillis();
            JsonObject page;
            try {
                page = fetchJson(url);
            } catch (Exception e) {
                LOGGER.warn("[MCPVP Tier Tagger] Failed fetching page at offset {}: {}", offset, e.toString());
                // A failed page ends paging but keeps what earlier pages added. If they added
                // players, the refresh still counts as complete.
                break;
            }
            // null means the server answered 404, which is treated as the end of the data.
            if (page == null) break;

            JsonArray players = page.getAsJsonArray("players");
            if (players != null) {
                for (JsonElement el : players) {
                    try {
                        // A bad entry is skipped on its own; the rest of the page is still used.
                        PlayerTierData data = parsePlayer(el.getAsJsonObject());
                        cache.put(data.uuid, data);
                        any = true;
                    } catch (Exception e) {
                        LOGGER.debug("[MCPVP Tier Tagger] Skipping malformed player entry", e);
                    }
                }
            }

            // Stop unless the API explicitly says there are more pages.
            boolean hasMore = page.has("hasMore") && page.get("hasMore").getAsBoolean();
            if (!hasMore) break;

            // Without nextOffset the offset goes 0, 100, 200 and so on. With MAX_PAGES at 200, the
            // last page requested this way is offset 19900.
            int nextOffset = page.has("nextOffset")
                ? page.get("nextOffset").getAsInt()
                : offset + PAGE_SIZE_HINT;
            if (nextOffset <= offset) break; // guard against a non-advancing offset looping forever
            offset = nextOffset;
        }
        // Only successfully parsed players set this, so pages of nothing but malformed entries
        // don't mark a refresh.
        if (any) {
            cache.markFullRefreshComplete();
            int newSize = cache.size();
            // pages is the index of the page where the loop broke, so +1 counts that page.
            LOGGER.info(
                "[MCPVP Tier Tagger] Refreshed tier cache: {} players ({} pages, was {} before this refresh){}",
                newSize,
                pages + 1,
                previousSize,
                // Only worth calling out when the count is unchanged across a refresh.
                newSize == previousSize ? " — identical count to last refresh, which is expected if nobody's tier list changed, but worth watching if it never changes across many refreshes" : ""
            );
        } else {
            LOGGER.warn(
                "[MCPVP Tier Tagger] Refresh completed but fetched zero players — cache left as-is ({} players from a previous refresh, if any)",
                previousSize
            );
        }
    }

    /** Fires a search in the background; never blocks the caller. */
    public void searchPlayerAsync(String name) {
        searchPlayerAsync(name, PRIORITY_BACKGROUND);
    }

    /**
     * Like {@link #searchPlayerAsync(String)}, but orders this lookup against everything else
     * currently queued for on-demand search by {@code priority} — see the {@code PRIORITY_*}
     * constants. Also refuses to kick off another lookup for the same player at all within
     * {@link #SEARCH_RETRY_COOLDOWN_MILLIS} of the last one, unless this request is a
     * higher priority than what was last asked for.
     */
    public void searchPlayerAsync(String name, int priority) {
        // Null or blank names are dropped without touching the cooldown maps.
        if (name == null || name.isBlank()) return;
        // "Steve" and "steve" share one cooldown.
        String key = name.toLowerCase();

        long now = System.currentTimeMillis();
        Long lastAttempt = recentSearchAttempts.get(key);
        Integer lastPriority = recentSearchPriority.get(key);
        // After an attempt at t=0, a call at t=29,999ms is still within the cooldown and one at
        // t=30,000ms is not.
        boolean withinCooldown = lastAttempt != null && (now - lastAttempt) < SEARCH_RETRY_COOLDOWN_MILLIS;
        // A strictly higher priority re-check is allowed through even mid-cooldown.
        boolean higherThanBefore = lastPriority == null || priority > lastPriority;
        // After BACKGROUND at t=0, a NEARBY call at t=10s passes and restarts the cooldown at
        // NEARBY. A TABLIST call before t=40s is then refused.
        if (withinCooldown && !higherThanBefore) {
            return;
        }
        // Recorded before the lookup runs, so the cooldown covers queued, failed and successful
        // lookups alike. A failed lookup isn't retried for 30s unless a higher priority asks.
        recentSearchAttempts.put(key, now);
        recentSearchPriority.put(key, priority);
        searchPool.execute(new PriorityTask(priority, () -> {
            // searchPlayerBlocking caches a hit itself, so this task only logs. A miss caches
            // nothing.
            Optional<PlayerTierData> result = searchPlayerBlocking(name);
            if (result.isPresent()) {
                LOGGER.debug(
                    "[MCPVP Tier Tagger] On-demand search resolved {} -> {} pts, {} kit(s) ranked",
                    result.get().name,
                    result.get().points,
                    result.get().kitRanks.size()
                );
            }
        }));
    }

    /**
     * Async on-demand lookup that exposes the result as a future — complete with
     * {@link Optional#empty()} if the player isn't found — instead of only caching the result
     * like {@link #searchPlayerAsync(String)} does.
     */
    public CompletableFuture<Optional<PlayerTierData>> searchPlayerFuture(String name) {
        if (name == null || name.isBlank()) {
            return CompletableFuture.completedFuture(Optional.empty());
        }
        CompletableFuture<Optional<PlayerTierData>> future = new CompletableFuture<>();
        // Always runs at NEARBY priority and ignores the cooldown maps, so every call reaches the
        // API.
        searchPool.execute(new PriorityTask(PRIORITY_NEARBY, () -> {
            try {
                future.complete(searchPlayerBlocking(name));
            } catch (Exception e) {
                // searchPlayerBlocking already turns its own errors into Optional.empty(), so a
                // failed lookup usually completes normally with an empty result.
                future.completeExceptionally(e);
            }
        }));
        return future;
    }

    private Optional<PlayerTierData> searchPlayerBlocking(String name) {
        try {
            // Encoded so that spaces or '&' in the name can't break the query string.
            String query = URLEncoder.encode(name, StandardCharsets.UTF_8);
            // include_retired=0 — retired tiers are excluded from search results.
            String url = SEARCH_API_URL + "?q=" + query + "&kit=overall&include_retired=0";
            JsonObject result = fetchJson(url);
            if (result == null) return Optional.empty();

            JsonArray matches = result.getAsJsonArray("players");
            if (matches == null || matches.isEmpty()) return Optional.empty();

            // Take the first match as the best guess.
            PlayerTierData data = parsePlayer(matches.get(0).getAsJsonObject());
            cache.put(data.uuid, data);
            return Optional.of(data);
        } catch (Exception e) {
            LOGGER.debug("[MCPVP Tier Tagger] On-demand search failed for {}: {}", name, e.toString());
            return Optional.empty();
        }
    }

    private JsonObject fetchJson(String url) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
            .timeout(Duration.ofSeconds(10))
            .header("Accept", "application/json")
            .header("User-Agent", "mcpvp-tier-tagger-fabric-mod")
            .header("Cache-Control", "no-cache, no-store")
            .header("Pragma", "no-cache")
            .GET()
            .build();
        HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
        // A 404 is not an error: refresh stops paging and search returns empty.
        if (response.statusCode() == 404) return null;
        // Any other non-2xx status throws. Refresh stops at that page and search returns empty.
        if (response.statusCode() / 100 != 2) {
            throw new IllegalStateException("HTTP " + response.statusCode() + " from " + url);
        }
        // The body must be a JSON object; Gson throws on an array or other value.
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    private PlayerTierData parsePlayer(JsonObject obj) {
        // UUIDs may arrive in compact form (no dashes); parseUuid normalizes them.
        UUID uuid = parseUuid(obj.get("uuid").getAsString());
        String name = obj.get("name").getAsString();
        // Missing points count as 0.0, which falls in the lowest band when no overall tier is
        // sent.
        double points = obj.has("points") ? obj.get("points").getAsDouble() : 0.0;
        String region = obj.has("region") ? obj.get("region").getAsString() : "";

        JsonObject kitRanksJson = obj.has("kitRanks") ? obj.getAsJsonObject("kitRanks") : new JsonObject();
        JsonObject kitPeakJson = obj.has("kitPeakRanks") ? obj.getAsJsonObject("kitPeakRanks") : new JsonObject();
        JsonObject kitRetiredJson = obj.has("kitRetired") ? obj.getAsJsonObject("kitRetired") : new JsonObject();

        Map<MCPvPKit, TierResult> kitRanks = new EnumMap<>(MCPvPKit.class);
        Map<MCPvPKit, TierResult> kitPeakRanks = new EnumMap<>(MCPvPKit.class);
        for (MCPvPKit kit : MCPvPKit.values()) {
            // A missing retired flag means not retired.
            boolean retired = kitRetiredJson.has(kit.apiId) && kitRetiredJson.get(kit.apiId).getAsBoolean();
            // Only a current entry counts as a current rank — a retired flag alone adds nothing.
            if (kitRanksJson.has(kit.apiId) && !kitRanksJson.get(kit.apiId).isJsonNull()) {
                TierResult t = TierResult.parse(kitRanksJson.get(kit.apiId).getAsString(), retired, false);
                // A null from parse leaves the kit out of the map.
                if (t != null) kitRanks.put(kit, t);
            }
            if (kitPeakJson.has(kit.apiId) && !kitPeakJson.get(kit.apiId).isJsonNull()) {
                TierResult t = TierResult.parse(kitPeakJson.get(kit.apiId).getAsString(), retired, true);
                if (t != null) kitPeakRanks.put(kit, t);
            }
        }

        // Use an explicit overall tier if the API sends one; otherwise derive it from the points score.
        TierResult overallTier = null;
        if (kitRanksJson.has("overall") && !kitRanksJson.get("overall").isJsonNull()) {
            overallTier = TierResult.parse(kitRanksJson.get("overall").getAsString(), false, false);
        }
        // Also used when an explicit overall value is present but parse returns null for it.
        if (overallTier == null) {
            overallTier = overallTierForPoints(points);
        }

        return new PlayerTierData(uuid, name, points, region, overallTier, kitRanks, kitPeakRanks, false);
    }

    /**
     * Derives the overall tier from a raw points score. Never returns null — the lowest band
     * covers anything below {@code 1}.
     */
    private static TierResult overallTierForPoints(double points) {
        // Lower bounds are inclusive: 400 gives HIGH 1 and 399.9 gives MID 1. 0.5, negatives and
        // NaN all fail every test and fall through to LOW 5.
        if (points >= 400) return new TierResult(TierResult.Position.HIGH, 1, false, false);
        if (points >= 350) return new TierResult(TierResult.Position.MID,  1, false, false);
        if (points >= 300) return new TierResult(TierResult.Position.LOW,  1, false, false);
        if (points >= 250) return new TierResult(TierResult.Position.HIGH, 2, false, false);
        if (points >= 200) return new TierResult(TierResult.Position.MID,  2, false, false);
        if (points >= 150) return new TierResult(TierResult.Position.LOW,  2, false, false);
        if (points >= 125) return new TierResult(TierResult.Position.HIGH, 3, false, false);
        if (points >= 100) return new TierResult(TierResult.Position.MID,  3, false, false);
        if (points >= 75)  return new TierResult(TierResult.Position.LOW,  3, false, false);
        if (points >= 50)  return new TierResult(TierResult.Position.HIGH, 4, false, false);
        if (points >= 30)  return new TierResult(TierResult.Position.MID,  4, false, false);
        if (points >= 15)  return new TierResult(TierResult.Position.LOW,  4, false, false);
        if (points >= 5)   return new TierResult(TierResult.Position.HIGH, 5, false, false);
        if (points >= 1)   return new TierResult(TierResult.Position.MID,  5, false, false);
        return new TierResult(TierResult.Position.LOW, 5, false, false);
    }

    /** Expands a 32-char compact uuid into the canonical dashed form. */
    public static UUID parseUuid(String compact) {
        // Takes dashed or compact input, since dashes are stripped first. Fewer than 32 characters
        // throws from substring, characters past 32 are ignored, and non-hex text throws from
        // UUID.fromString.
        String c = compact.replace("-", "");
        String dashed = c.substring(0, 8) + "-" + c.substring(8, 12) + "-"
            + c.substring(12, 16) + "-" + c.substring(16, 20) + "-" + c.substring(20, 32);
        return UUID.fromString(dashed);
    }
}
