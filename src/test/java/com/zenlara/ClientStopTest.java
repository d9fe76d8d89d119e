/*
 * Quitting the client must save the current settings to config/zenlara.json and end every thread
 * named with the "mcpvp-tier-tagger" prefix.
 */
package com.zenlara;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Runs last: the client stops. */
@Order(Integer.MAX_VALUE)
class ClientStopTest {

    @Test
    void quitSavesTheSettingsAndStopsTheApiThreads() throws Exception {
        // A value the file does not already hold, so finding it proves that quit wrote it.
        ZenlaRaClient.getInstance().config().cacheDurationMinutes = 120;
        HostSession.run("quit");
        assertTrue(Files.readString(HostSession.gameDir.resolve("config/zenlara.json"))
                .contains("\"cacheDurationMinutes\": 120"));
        // The threads may end after quit returns, so client ticks run until none is left.
        HostSession.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("mcpvp-tier-tagger")));
    }
}
