package com.elnora;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
/**
 * ModMenu integration that provides a config screen factory. ModMenu will discover
 * implementations of {@link com.terraformersmc.modmenu.api.ModMenuApi} and use them
 * to create per-mod config buttons in the mods list.
 */
public class DodgerModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Each call builds a new DodgerConfigScreen and passes the screen it receives as its
        // parent.
        return parent -> new DodgerConfigScreen(parent);
    }
}
