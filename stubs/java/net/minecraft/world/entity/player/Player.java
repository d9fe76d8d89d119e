// Stand-in for Minecraft's player entity (the game is not available here).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public class Player {
    private final GameProfile profile;

    public Player(GameProfile profile) {
        this.profile = profile;
    }

    public UUID getUUID() {
        return profile.id();
    }

    public String getScoreboardName() {
        return profile.name();
    }

    /** The name shown above the head, among other places. */
    public Component getDisplayName() {
        return Component.literal(profile.name());
    }
}
