package com.zenlara;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.TextColor;

/**
 * A player's tier on a single kit.
 *
 * The API hands us strings such as "HT3", "MT3" or "LT3": a position
 * ({@link Position#HIGH}, {@link Position#MID} or {@link Position#LOW})
 * followed by a tier number from 1 to 6.
 */
public record TierResult(Position position, int number, boolean retired, boolean peak) {

    /**
     * Anchored and uppercase only, with tiers 1 to 6. "ht3", "HT0" and "HT7" are rejected;
     * surrounding whitespace is accepted because parse() trims first.
     */
    private static final Pattern TIER_PATTERN = Pattern.compile("^(H|M|L)T([1-6])$");

    /**
     * The three positions within a tier, with their API prefix and a
     * short English label.
     */
    public enum Position {
        HIGH("HT", "High"),
        MID ("MT", "Mid"),
        LOW ("LT", "Low");

        /** Prefix used by the API (HT/MT/LT). */
        public final String prefix;

        /** Player-facing English label for this position. */
        public final String label;

        Position(String prefix, String label) {
            this.prefix = prefix;
            this.label = label;
        }

        /**
         * Resolve an API letter to a Position. Throws
         * IllegalArgumentException for unknown letters.
         */
        static Position fromLetter(String letter) {
            return switch (letter) {
                case "H" -> HIGH;
                case "M" -> MID;
                case "L" -> LOW;
                // Unreachable from parse(), since the pattern only lets H, M or L through.
                default -> throw new IllegalArgumentException(
                        "Unknown tier position letter: " + letter);
            };
        }
    }

    /**
     * Tier accent colours as [position][tier].
     *
     * Indexed by {@link Position#ordinal()} then by tier number (1..6).
     */
    private static final TextColor[][] TIER_COLORS =
            new TextColor[Position.values().length][7];

    static {
        // HIGH band
        setColor(Position.HIGH, 1, 0x54FCFC);
        setColor(Position.HIGH, 2, 0xA2B1C5);
        setColor(Position.HIGH, 3, 0xDA8648);
        setColor(Position.HIGH, 4, 0x9DCF7D);
        setColor(Position.HIGH, 5, 0xC6784D);
        setColor(Position.HIGH, 6, 0x979797);

        // MID band
        setColor(Position.MID,  1, 0x995BFC);
        setColor(Position.MID,  2, 0x94A0AC);
        setColor(Position.MID,  3, 0xC6773C);
        setColor(Position.MID,  4, 0x87BB67);
        setColor(Position.MID,  5, 0xA35E40);
        setColor(Position.MID,  6, 0x757575);

        // LOW band
        setColor(Position.LOW,  1, 0xD2B154);
        setColor(Position.LOW,  2, 0x868B93);
        setColor(Position.LOW,  3, 0xB1672F);
        setColor(Position.LOW,  4, 0x729D56);
        setColor(Position.LOW,  5, 0x854A38);
        setColor(Position.LOW,  6, 0x535353);
    }

    /**
     * The tier number indexes the 7-wide row directly, so column 0 is never filled.
     */
    private static void setColor(Position pos, int tier, int rgb) {
        TIER_COLORS[pos.ordinal()][tier] = TextColor.fromRgb(rgb);
    }

    /** Parse a raw tier string ("HT3" etc.). Returns null when input is empty, malformed, or --. */
    public static TierResult parse(String raw, boolean retired) {
        return parse(raw, retired, false);
    }

    /**
     * Overload that tags the resulting TierResult as a peak entry.
     */
    public static TierResult parse(String raw, boolean retired, boolean peak) {
        // "--" is compared before trimming. " -- " therefore reaches the pattern and is rejected
        // there, with the same null result.
        if (raw == null || raw.isBlank() || raw.equals("--")) return null;
        Matcher m = TIER_PATTERN.matcher(raw.trim());
        if (!m.matches()) return null;
        Position pos = Position.fromLetter(m.group(1));
        // group(2) is one digit from 1 to 6, so parseInt cannot throw here.
        int num = Integer.parseInt(m.group(2));
        return new TierResult(pos, num, retired, peak);
    }

    /**
     * Resolved colour for this tier. Honours any per-tier override in
     * config (keyed by short label like "HT3"); otherwise uses the
     * built-in palette for the (position, tier) pair.
     */
    public TextColor color() {
        // Needs the client initializer to have run, or getInstance() is null. The key is the short
        // label only, so an override also covers retired and peak entries of that tier.
        Integer override = ZenlaRaClient.getInstance().config().tierColors.get(shortLabel());
        if (override != null) {
            return TextColor.fromRgb(override);
        }
        // Expects number in 1..6, as parse() produces. The record constructor accepts any int, and
        // values above 6 fall outside the palette.
        return TIER_COLORS[position.ordinal()][number];
    }

    /** Short HT/MT/LT label, e.g. "HT3". */
    public String shortLabel() {
        return position.prefix + number;
    }

    /**
     * Numeric rank for comparisons - lower is better:
     *   number * 3 + position offset (HIGH=0, MID=1, LOW=2),
     *   so HT1=3, MT1=4, LT1=5, HT2=6, ...
     */
    public int rank() {
        int positionOffset = switch (position) {
            case HIGH -> 0;
            case MID  -> 1;
            case LOW  -> 2;
        };
        // Every position of a tier ranks above every position of the next tier. For example, LT3 =
        // 3*3+2 = 11 beats HT4 = 12. The range is 3 (HT1) to 20 (LT6).
        return number * 3 + positionOffset;
    }

}
