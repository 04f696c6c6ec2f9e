/*
 * Opens the config screen with a plain Screen as Mod Menu's parent and works it only through
 * Client.click, which presses at a widget's left edge, and through text read from extracted
 * frames. The test goes through tab buttons, a toggle, a cycle button and a slider, then the
 * per-tab Defaults and Done. It checks the shared Bribelor.CONFIG, the saved config and the
 * server's disabled-player set. It ends by checking that every tab and tooltip in both languages
 * shows translated text.
 */
package pl.bribelor.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import pl.bribelor.Bribelor;
import pl.bribelor.BribelorConfig;
import pl.bribelor.BribelorConfig.ChopStyle;
import pl.bribelor.BribelorConfig.ScreenLanguage;

/** The config screen opened from Mod Menu, used with the mouse. */
class ConfigScreenTest {
    /**
     * Buttons come in this order: the nine tabs first, then Defaults at index TABS and Done at
     * TABS + 1.
     */
    private static final int TABS = 9;

    @Test
    void tabsTogglesCyclesSlidersDefaultsDoneAndNoRawKeys() {
        Client c = new Client(0.5, 0.5, Items.IRON_AXE);
        Bribelor.CONFIG.screenLanguage = ScreenLanguage.ENGLISH;
        // A screen of its own kind, so Done returning to it can be checked with assertSame.
        Screen modMenu = new Screen(Component.literal("Mods")) { };
        c.openConfig(modMenu);
        c.click(c.widgets(Button.class).get(0));
        assertEquals(TABS + 2, c.widgets(Button.class).size(), "tabs, Defaults and Done");
        var drawn = c.mc.gui.extract(0, 0);
        assertTrue(drawn.texts.contains("General"));
        // The settings panel is found by its fill colour value.
        assertTrue(drawn.fills.stream().anyMatch(f -> f[4] == 0xB0101418), "the settings panel");

        CycleButton<?> modEnabled = c.widgets(CycleButton.class).get(0);
        // On the General tab the first cycle button is the mod-enabled toggle.
        c.click(modEnabled);
        assertFalse(Bribelor.CONFIG.modEnabled);
        assertEquals("Off", c.widgets(CycleButton.class).get(0).getMessage().getString());

        c.click(c.widgets(Button.class).get(1));
        assertTrue(c.mc.gui.extract(0, 0).texts.contains("Chopping Style"), "the chopping tab");
        // On the chopping tab, one click on the style button moves it from CARVE to INSTANT.
        c.click(c.widgets(CycleButton.class).get(0));
        assertEquals(ChopStyle.INSTANT, Bribelor.CONFIG.chopStyle, "CARVE cycles round to INSTANT");
        assertEquals("Instant", c.widgets(CycleButton.class).get(0).getMessage().getString());
        // A click at the left edge sets the slider to its lowest value, 0.2.
        c.click(c.widgets(AbstractSliderButton.class).get(0));
        assertEquals(0.2, Bribelor.CONFIG.chopHitsMultiplier, 1e-9, "a click at the slider's left end");
        assertEquals("0.2x", c.widgets(AbstractSliderButton.class).get(0).getMessage().getString());

        List<Button> buttons = c.widgets(Button.class);
        // Defaults resets only the open tab, so modEnabled, set on General, stays off.
        c.click(buttons.get(TABS));
        assertEquals(ChopStyle.CARVE, Bribelor.CONFIG.chopStyle, "Defaults resets this tab");
        assertEquals(1.0, Bribelor.CONFIG.chopHitsMultiplier, 1e-9);
        assertFalse(Bribelor.CONFIG.modEnabled, "but not the other tabs");
        // A value set straight on CONFIG, and not through a widget, is still saved by Done.
        Bribelor.CONFIG.chopStyle = ChopStyle.NOTCH;
        c.click(buttons.get(TABS + 1));
        assertSame(modMenu, c.mc.gui.screen(), "Done returns to Mod Menu");
        BribelorConfig saved = BribelorConfig.load();
        assertFalse(saved.modEnabled);
        assertEquals(ChopStyle.NOTCH, saved.chopStyle);
        // Done also tells the server that this player has felling off.
        assertTrue(Bribelor.DISABLED_PLAYERS.contains(c.player.getUUID()), "the server was told");

        // Polish runs last, so the screen left open afterwards shows Polish tab names.
        for (ScreenLanguage language : List.of(ScreenLanguage.ENGLISH, ScreenLanguage.POLISH)) {
            Bribelor.CONFIG.screenLanguage = language;
            c.openConfig(null);
            List<String> shown = new ArrayList<>();
            for (int tab = 0; tab < TABS; tab++) {
                c.click(c.widgets(Button.class).get(tab));
                shown.addAll(c.mc.gui.extract(0, 0).texts);
                // Hovering each widget shows its tooltip too.
                for (AbstractWidget w : c.mc.gui.screen().children()) shown.addAll(c.mc.gui.extract(w.getX(), w.getY()).texts);
            }
            // The 200-string floor shows that every tab and tooltip was actually drawn.
            assertTrue(shown.size() > 200, language + ": " + shown.size());
            // A missing translation would show its key.
            assertEquals(List.of(), shown.stream().filter(t -> t.contains("bribelor.")).distinct().toList(), language.name());
        }
        assertEquals("Ogólne", c.widgets(Button.class).get(0).getMessage().getString(), "Polish tab names");
    }
}
