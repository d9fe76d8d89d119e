package com.zenlara.render;

import com.zenlara.api.MCPvPApiClient;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class StyledSegments {
    private StyledSegments() {}

    public record Segment(Style style, String text) {}

    /**
     * Builds a copy of the message with the tier tag inserted before {@code name} on the
     * first segment where it appears and a tag is available, preserving every original style.
     * Returns null when no such segment exists.
     */
    public static MutableComponent insertTagBeforeName(List<Segment> segments,
                                                java.util.UUID uuid, String name) {
        // Defaults to search priority 1.
        return insertTagBeforeName(segments, uuid, name, MCPvPApiClient.PRIORITY_TABLIST);
    }

    public static MutableComponent insertTagBeforeName(List<Segment> segments,
                                                java.util.UUID uuid, String name, int searchPriority) {
        // Scans segments in order, and the first one that both contains the name and yields a tag
        // wins.
        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            int idx = indexOfWord(segment.text(), name);
            if (idx < 0) continue;

            Optional<MutableComponent> tag = TagTextBuilder.buildTag(uuid, name, searchPriority);
            // buildTag runs only for segments containing the name, so a cache lookup or background
            // search happens only when the name appears.
            if (tag.isEmpty()) continue;

            // The copy is flat: one literal per segment under an empty root. Each piece keeps its
            // Style, but the original component nesting is not kept.
            MutableComponent result = Component.empty();
            for (int j = 0; j < i; j++) {
                result.append(Component.literal(segments.get(j).text()).setStyle(segments.get(j).style()));
            }

            // For "<Steve> hi" and name "Steve": idx 1, nameEnd 6, prefix "<", suffix "> hi".
            int nameEnd = idx + name.length();
            if (idx > 0) {
                result.append(Component.literal(segment.text().substring(0, idx)).setStyle(segment.style()));
            }
            // Takes the name text from the message, so its original casing is shown.
            MutableComponent nameComponent = Component.literal(segment.text().substring(idx, nameEnd)).setStyle(segment.style());
            result.append(TagTextBuilder.appendName(tag.get(), nameComponent));
            if (nameEnd < segment.text().length()) {
                result.append(Component.literal(segment.text().substring(nameEnd)).setStyle(segment.style()));
            }

            for (int j = i + 1; j < segments.size(); j++) {
                result.append(Component.literal(segments.get(j).text()).setStyle(segments.get(j).style()));
            }
            return result;
        }
        return null;
    }

    /**
     * Case-insensitive index of {@code needle} in {@code haystack} honoring word
     * boundaries: the match must not be preceded or followed by a letter or digit.
     */
    static int indexOfWord(String haystack, String needle) {
        // A null or blank name never matches.
        if (needle == null || needle.isBlank()) return -1;
        String lowerHaystack = haystack.toLowerCase();
        String lowerNeedle = needle.toLowerCase();
        int from = 0;
        while (true) {
            int idx = lowerHaystack.indexOf(lowerNeedle, from);
            if (idx < 0) return -1;
            // Underscores and punctuation count as boundaries: "Steve" matches in "x_Steve:" but
            // not in "Steve2".
            boolean leftOk = idx == 0 || !Character.isLetterOrDigit(haystack.charAt(idx - 1));
            int end = idx + needle.length();
            boolean rightOk = end >= haystack.length() || !Character.isLetterOrDigit(haystack.charAt(end));
            if (leftOk && rightOk) return idx;
            // Advances by one so overlapping candidates after a rejected match are still tried.
            from = idx + 1;
        }
    }
}
