// Stand-in for Minecraft's name-to-profile cache (the game is not available here): profiles the
// client has seen, by name, case-insensitive.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class NameToIdCache {
    private final Map<String, GameProfile> byName = new ConcurrentHashMap<>();

    public Optional<GameProfile> get(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    public void add(GameProfile profile) {
        byName.put(profile.name().toLowerCase(Locale.ROOT), profile);
    }
}
