package com.zenlara;

/**
 * All tracked kits.
 * The "apiId" is the identifier the API uses for the kit.
 */
public enum MCPvPKit {
    /**
     * Icon codepoints run consecutively from U+F000 in declaration order, one per kit, so every
     * kit keeps a distinct glyph.
     */
    SWORD       ("sword",        "Sword",         (char) 0xF000),
    SHIELD      ("shield",       "Shield",        (char) 0xF001),
    POT         ("pot",          "Pot",           (char) 0xF002),
    EARLY_GAME  ("early-game",   "Early Game",    (char) 0xF003),
    END_GAME    ("end-game",     "End Game",      (char) 0xF004),
    MACE        ("mace",         "Mace",          (char) 0xF005),
    LATE_GAME   ("late-game",    "Late Game",     (char) 0xF006),
    SPEAR       ("spear",        "Spear",         (char) 0xF007),
    NETHERITE_POT("netherite-pot","Netherite Pot", (char) 0xF008),
    DIAMOND_SMP ("diamond-smp",  "Diamond SMP",   (char) 0xF009),
    CREEPER     ("creeper",      "Creeper",       (char) 0xF00A),
    SMP         ("smp",          "SMP",           (char) 0xF00B),
    CART        ("cart",         "Cart",          (char) 0xF00C),
    BOW         ("bow",          "Bow",           (char) 0xF00D);

    /** The kit identifier used by the API. */
    public final String apiId;

    /** Human-readable name of the kit. */
    public final String displayName;

    /** The Private Use Area codepoint of the kit icon glyph. */
    public final char iconGlyph;

    MCPvPKit(String apiId, String displayName, char iconGlyph) {
        this.apiId = apiId;
        this.displayName = displayName;
        this.iconGlyph = iconGlyph;
    }

    /** Kit name colour (RGB). */
    public int nameColor() {
        // This switch has no default, so a new kit constant that lacks a case here will not
        // compile.
        return switch (this) {
            case SWORD        -> 0xA2FAED;
            case SHIELD       -> 0x51F251;
            case POT          -> 0xFC0000;
            case EARLY_GAME   -> 0xE9C944;
            case END_GAME     -> 0xFF55FF;
            case MACE         -> 0xFF5555;
            case LATE_GAME    -> 0x9944BB;
            case SPEAR        -> 0x00E5D0;
            case NETHERITE_POT-> 0x8B7BA8;
            case DIAMOND_SMP  -> 0x4A90E2;
            case CREEPER      -> 0x5A8F3D;
            case SMP          -> 0x1F9E89;
            case CART         -> 0xC77B4B;
            case BOW          -> 0xA0785A;
        };
    }

    /** Look up by API id; returns null if not tracked. */
    public static MCPvPKit fromApiId(String apiId) {
        // Matching is exact and case-sensitive, so "Sword" finds nothing. A null id also returns
        // null, because equals(null) is false.
        for (MCPvPKit k : values()) {
            if (k.apiId.equals(apiId)) return k;
        }
        return null;
    }
}
