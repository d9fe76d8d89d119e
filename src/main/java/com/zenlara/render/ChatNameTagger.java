/*
 * Puts a tier tag before one player name in a chat message. The message is first flattened into
 * styled text segments. Online players' names are tried first, then every cached ranked player.
 * The first whole-word match that yields a tag rebuilds the message, so at most one name per
 * message gets a tag; otherwise the original comes back.
 */
package com.zenlara.render;

import com.zenlara.ZenlaRaClient;
import com.zenlara.PlayerTierData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class ChatNameTagger {
    private ChatNameTagger() {}

    public static Component tag(Component message) {
        // A null message is passed back as null.
        if (message == null) return message;
        ZenlaRaClient client = ZenlaRaClient.getInstance();
        // The client instance can be null before the mod has started, so messages pass through
        // unchanged.
        if (client == null || !client.config().enabled) return message;

        List<StyledSegments.Segment> segments = flatten(message);
        // A message with no visible text has nothing to match.
        if (segments.isEmpty()) return message;

        // Match names of online players first, then fall back to cached ranked players.
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null) {
            for (PlayerInfo info : connection.getOnlinePlayers()) {
                String name = info.getProfile().name();
                if (name == null || name.isBlank()) continue;
                MutableComponent rebuilt = StyledSegments.insertTagBeforeName(segments, info.getProfile().id(), name);
                // The first match wins, so the order of getOnlinePlayers decides which name is
                // tagged when several appear.
                if (rebuilt != null) return rebuilt;
            }
        }
        // This catches names of ranked players who are not in the current tab list.
        for (PlayerTierData data : client.apiClient().cache().allRanked()) {
            if (data.name == null || data.name.isBlank()) continue;
            MutableComponent rebuilt = StyledSegments.insertTagBeforeName(segments, data.uuid, data.name);
            if (rebuilt != null) return rebuilt;
        }

        return message;
    }

    private static List<StyledSegments.Segment> flatten(Component message) {
        List<StyledSegments.Segment> segments = new ArrayList<>();
        // visit walks every text part in order with its resolved style, starting from Style.EMPTY.
        // Returning an empty Optional keeps the walk going, and empty strings are skipped.
        message.visit((style, text) -> {
            if (!text.isEmpty()) {
                segments.add(new StyledSegments.Segment(style, text));
            }
            return java.util.Optional.empty();
        }, Style.EMPTY);
        return segments;
    }

}
