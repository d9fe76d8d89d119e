// Stand-in for Minecraft's player skin widget (the renderer is not available here): shows whose skin it holds.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;

public class PlayerSkinWidget extends AbstractWidget {
    private final Supplier<PlayerSkin> skin;

    public PlayerSkinWidget(int width, int height, EntityModelSet models, Supplier<PlayerSkin> skin) {
        super(0, 0, width, height, Component.empty());
        this.skin = skin;
    }

    @Override
    public Component getMessage() {
        return Component.literal(skin.get().owner() + " " + skin.get().texture());
    }
}
