/*
 * Hands Mod Menu a factory that opens ConfigScreen, with Mod Menu supplying the parent screen.
 */
package com.zenlara.integration;

import com.zenlara.config.ConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ConfigScreen::new;
    }
}
