// Stand-in for Minecraft's skin service (a sign-in service, not rebuilt here): every profile gets
// the plain default skin.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public class SkinManager {
    public Supplier<PlayerSkin> createLookup(GameProfile profile, boolean requireSecure) {
        PlayerSkin skin = new PlayerSkin(profile.name(), Identifier.fromNamespaceAndPath("standin", "skin/default"));
        return () -> skin;
    }
}
