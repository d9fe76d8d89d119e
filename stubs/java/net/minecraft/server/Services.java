// Stand-in for Minecraft's services (the game is not available here).
package net.minecraft.server;

import net.minecraft.server.players.NameToIdCache;

public record Services(NameToIdCache nameToIdCache) {
}
