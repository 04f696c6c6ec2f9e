// Stand-in for Mod Menu's ModMenuApi; openConfigScreen is the host's Mod Menu: it opens the `modmenu` entrypoint's screen.
package com.terraformersmc.modmenu.api;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();

    static void openConfigScreen(Screen parent) {
        Minecraft.getInstance().gui.setScreen(FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0).getModConfigScreenFactory().create(parent));
    }
}
