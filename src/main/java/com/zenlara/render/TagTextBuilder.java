package com.zenlara.render;

import com.zenlara.MCPvPKit;
import com.zenlara.ZenlaRaClient;
import com.zenlara.PlayerTierData;
import com.zenlara.TierResult;
import com.zenlara.api.MCPvPApiClient;
import com.zenlara.config.ModConfig;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

public final class TagTextBuilder {
    private static final Identifier ICON_FONT =
            Identifier.fromNamespaceAndPath("zenlara", "icons");

    /**
     * Gray used for the "|" divider between tag and name.
     */
    private static final Style SEPARATOR_STYLE =
            Style.EMPTY.withColor(0xAAAAAA);

    private TagTextBuilder() {
    }

    public static Optional<MutableComponent> buildTag(java.util.UUID uuid, String playerName) {
        return buildTag(uuid, playerName, MCPvPApiClient.PRIORITY_TABLIST);
    }

    /**
     * Returns empty when disabled, uuid is null, data is not cached, the player is unranked, or
     * there is no tier for the chosen kit. On a full cache miss it queues a search and returns
     * empty now. The tag appears on a later call once the result is cached.
     */
    public static Optional<MutableComponent> buildTag(java.util.UUID uuid, String playerName, int searchPriority) {
        ModConfig config = ZenlaRaClient.getInstance().config();
        if (!config.enabled || uuid == null) {
            return Optional.empty();
        }

        ZenlaRaClient client = ZenlaRaClient.getInstance();
        // Look up by UUID first, then by name; otherwise queue a background search
        // so the tag can appear once the result is cached.
        Optional<PlayerTierData> maybeData = client.apiClient().cache().get(uuid);
        if (maybeData.isEmpty()) {
            // Falls back to an entry cached under this name when none is stored for this uuid.
            Optional<PlayerTierData> byName = client.apiClient().cache().getByName(playerName);
            if (byName.isPresent()) {
                maybeData = byName;
            } else {
                client.apiClient().searchPlayerAsync(playerName, searchPriority);
                return Optional.empty();
            }
        }

        PlayerTierData data = maybeData.get();
        // Unranked results are cached too, so they produce no tag and take the cached path instead
        // of searching again.
        if (data.unranked) {
            return Optional.empty();
        }

        MCPvPKit selectedKit = config.selectedKit.toKit();
        MCPvPKit resolvedKit;
        TierResult tier;
        // With a specific kit selected, a player with no tier in it gets no tag. It does not fall
        // back to another kit.
        if (selectedKit == null) {
            Optional<java.util.Map.Entry<MCPvPKit, TierResult>> best = data.highest();
            if (best.isEmpty()) {
                return Optional.empty();
            }
            resolvedKit = best.get().getKey();
            tier = best.get().getValue();
        } else {
            Optional<TierResult> t = data.tierFor(selectedKit);
            if (t.isEmpty()) {
                return Optional.empty();
            }
            resolvedKit = selectedKit;
            tier = t.get();
        }

        return Optional.of(kitBadge(resolvedKit, tier, config.showKitIcon));
    }

    public static MutableComponent iconComponent(MCPvPKit kit) {
        // White glyph rendered with the zenlara:icons font so it uses the mod's sprites.
        Style iconStyle = Style.EMPTY
                .withFont(new net.minecraft.network.chat.FontDescription.Resource(ICON_FONT))
                .withColor(0xFFFFFF);
        return Component.literal(String.valueOf(kit.iconGlyph)).setStyle(iconStyle);
    }

    /** Builds "[icon] HT3" with the kit icon first (when enabled) and its tier beside it, both styled. */
    public static MutableComponent kitBadge(MCPvPKit kit, TierResult tier, boolean showIcon) {
        Style tierStyle = Style.EMPTY.withColor(tier.color()).withBold(tier.retired());
        MutableComponent label = Component.literal(tier.shortLabel()).setStyle(tierStyle);
        if (!showIcon) {
            return label;
        }
        MutableComponent icon = iconComponent(kit);
        return Component.empty()
                .append(icon)
                .append(Component.literal(" "))
                .append(label);
    }

    /** Places the tag before the player's name, separated by a gray divider. */
    public static MutableComponent appendName(MutableComponent tag, Component name) {
        // Appends to copies under an unstyled root, so the caller's tag and name are left unchanged
        // and the tag's style does not pass on to the name. The result reads like "HT3 | Steve".
        return Component.empty().append(tag.copy())
                .append(Component.literal(" "))
                .append(Component.literal("|").setStyle(SEPARATOR_STYLE))
                .append(Component.literal(" "))
                .append(name.copy());
    }
}
