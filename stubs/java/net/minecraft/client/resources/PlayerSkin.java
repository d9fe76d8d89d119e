// Stand-in for Minecraft's player skin (the game is not available here).
package net.minecraft.client.resources;

import net.minecraft.resources.Identifier;

public record PlayerSkin(String owner, Identifier texture) {
}
