/*
 * Rewrites the result of Player.getDisplayName so the tier tag sits before the player's name
 * wherever the game uses it, such as above the head. When showAboveHead is off or no tag is
 * available yet, the original component is returned untouched.
 */
package com.zenlara.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.zenlara.ZenlaRaClient;
import com.zenlara.api.MCPvPApiClient;
import com.zenlara.render.TagTextBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Player.class)
public abstract class PlayerDisplayNameMixin {
    @ModifyReturnValue(method = "getDisplayName", at = @At("RETURN"))
    private Component zenlara$appendTierTag(Component original) {
        if (!ZenlaRaClient.getInstance().config().showAboveHead) {
            return original;
        }
        // The cast goes through Object because the mixin class is not a Player subtype at compile
        // time.
        Player self = (Player) (Object) this;
        java.util.UUID uuid = self.getUUID();
        // A cache miss queues a background search at nearby priority, so the tag shows up on a
        // later call.
        java.util.Optional<MutableComponent> tag = TagTextBuilder.buildTag(uuid, self.getScoreboardName(), MCPvPApiClient.PRIORITY_NEARBY);
        if (tag.isEmpty()) {
            return original;
        }
        return TagTextBuilder.appendName(tag.get(), original);
    }
}
