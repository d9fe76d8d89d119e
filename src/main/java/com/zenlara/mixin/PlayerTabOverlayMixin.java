/*
 * Rewrites the tab-list name returned by PlayerTabOverlay.getNameForDisplay so the tier tag
 * precedes it. The original name is returned when showInTab is off or no tag is cached yet.
 */
package com.zenlara.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.zenlara.ZenlaRaClient;
import com.zenlara.api.MCPvPApiClient;
import com.zenlara.render.TagTextBuilder;

import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(PlayerTabOverlay.class)
public abstract class PlayerTabOverlayMixin {
    @ModifyReturnValue(method = "getNameForDisplay", at = @At("RETURN"))
    private Component zenlara$appendTierTag(Component original, PlayerInfo entry) {
        if (!ZenlaRaClient.getInstance().config().showInTab) {
            return original;
        }
        java.util.UUID uuid = entry.getProfile().id();
        // The lookup uses the profile's id and name, and a miss queues a search at tab-list
        // priority.
        java.util.Optional<MutableComponent> tag = TagTextBuilder.buildTag(uuid, entry.getProfile().name(), MCPvPApiClient.PRIORITY_TABLIST);
        if (tag.isEmpty()) {
            return original;
        }
        return TagTextBuilder.appendName(tag.get(), original);
    }
}
