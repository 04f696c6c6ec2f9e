/*
 * Registers BribelorConfigScreen as the Mod Menu config screen for this mod, passing its
 * constructor as the factory.
 */
package pl.bribelor.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return BribelorConfigScreen::new;
    }
}
