// Stand-in for Minecraft's entity model set (the renderer is not available here); nothing to hold.
package net.minecraft.client.model.geom;

public final class EntityModelSet {
}
