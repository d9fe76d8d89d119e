package com.zenlara.mixin;

import com.zenlara.render.ChatNameTagger;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {
    /**
     * Swaps each incoming chat message for its tagged copy before the chat component keeps it.
     */
    @ModifyVariable(method = "addMessage", at = @At("HEAD"), argsOnly = true)
    private Component zenlara$tagChatMessage(Component message) {
        return ChatNameTagger.tag(message);
    }
}
