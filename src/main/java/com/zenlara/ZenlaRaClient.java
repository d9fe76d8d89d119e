/*
 * Client entry point: it loads the config, builds and starts the API client, and hooks server join
 * and client shutdown events. On join it requests a refresh and queues background name searches
 * for online players not yet cached; on stop it saves the config and shuts the client down. The
 * static instance gives other code, such as TierResult.color(), access to the config and API
 * client, and stays null until onInitializeClient runs.
 */
package com.zenlara;

import com.zenlara.api.MCPvPApiClient;
import com.zenlara.config.ModConfig;
import com.mojang.authlib.GameProfile;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.multiplayer.PlayerInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single entry point for the client-side mod. Wires together the config
 * and the API client.
 */
public final class ZenlaRaClient implements ClientModInitializer {

    public static final String MOD_ID = "zenlara";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static ZenlaRaClient instance;

    private ModConfig config;
    private MCPvPApiClient apiClient;

    public static ZenlaRaClient getInstance() {
        return instance;
    }

    @Override
    public void onInitializeClient() {
        // Assigned first so that getInstance() is already non-null during the following setup
        // steps.
        instance = this;
        config = ModConfig.load();
        // The API client is built from the config loaded just above, so the order matters.
        apiClient = new MCPvPApiClient(config);
        apiClient.start();

        // On join: kick off a refresh + a search request per player not yet cached.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            apiClient.refreshAsync();
            for (PlayerInfo info : handler.getOnlinePlayers()) {
                GameProfile gp = info.getProfile();
                String name = gp.name();
                if (name == null || name.isBlank()) continue;
                // Without a profile id there is no cache key, so the player is searched by name
                // anyway.
                if (gp.id() == null || apiClient.cache().get(gp.id()).isEmpty()) {
                    apiClient.searchPlayerAsync(name, MCPvPApiClient.PRIORITY_BACKGROUND);
                }
            }
        });

        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            config.save();
            apiClient.shutdown();
        });

        LOGGER.info("[MCPVP Tier Tagger] Initialized. Tracking kits: sword, shield, pot, early-game, end-game, mace, late-game, spear.");
    }

    public ModConfig config() { return config; }
    public MCPvPApiClient apiClient() { return apiClient; }

    /**
     * Saves first and then reschedules the timer of the API client, which was built with this same
     * config object.
     */
    public void saveConfigAndReschedule() {
        config.save();
        apiClient.rescheduleTimer();
    }
}
