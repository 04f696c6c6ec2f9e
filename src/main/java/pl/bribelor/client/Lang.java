/*
 * Supplies settings-screen text in the language chosen in the mod config, read from the mod's
 * bundled JSON language files rather than the game's current language. tr picks the language code,
 * load reads and caches a flat key-to-text map for that code, and tr falls back to a translatable
 * component when the game language is chosen or the key is absent.
 */
package pl.bribelor.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;

import pl.bribelor.Bribelor;
import pl.bribelor.BribelorConfig;

/**
 * Teksty ekranu ustawień w języku wybranym w konfiguracji, wczytywane
 * z plików językowych moda, niezależnie od języka gry.
 */
final class Lang {

    /**
     * Maps are cached per language code and never evicted. A missing or failed file caches an
     * empty or partial map, so it is not read again.
     */
    private static final Map<String, Map<String, String>> CACHE = new HashMap<>();

    private Lang() {
    }

    private static Map<String, String> load(String code) {
        return CACHE.computeIfAbsent(code, c -> {
            Map<String, String> map = new HashMap<>();
            try {
                // If the mod container or the file is absent, the map stays empty and no warning
                // is logged.
                Optional<Path> path = FabricLoader.getInstance()
                        .getModContainer("bribelor")
                        .flatMap(m -> m.findPath("assets/bribelor/lang/" + c + ".json"));
                if (path.isPresent()) {
                    try (Reader reader = Files.newBufferedReader(
                            path.get(), StandardCharsets.UTF_8)) {
                        JsonObject o = JsonParser.parseReader(reader).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                            // A value that is not a JSON string primitive throws here. Keys read
                            // before that failure stay in the map, which is still cached.
                            map.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } catch (Exception e) {
                Bribelor.LOGGER.warn("Nie udalo sie wczytac tekstow ustawien ({})", c, e);
            }
            return map;
        });
    }

    /**
     * Zwraca tekst w wybranym języku; gdy go brak lub wybrano język gry,
     * zwraca zwykły komponent tłumaczony. Argumenty wstawia
     * {@code String.format}.
     */
    static Component tr(String key, Object... args) {
        BribelorConfig.ScreenLanguage lang = Bribelor.CONFIG.screenLanguage;
        // A null language setting is treated like GAME.
        if (lang == null || lang == BribelorConfig.ScreenLanguage.GAME) {
            return Component.translatable(key, args);
        }
        // Any choice other than GAME or POLISH reads en_us.
        String code = lang == BribelorConfig.ScreenLanguage.POLISH ? "pl_pl" : "en_us";
        String text = load(code).get(key);
        if (text == null) return Component.translatable(key, args);
        // Arguments use String.format syntax, so "Speed: %s" with 1.5 gives "Speed: 1.5". With no
        // arguments the text is returned unchanged.
        return Component.literal(args.length == 0 ? text : String.format(text, args));
    }
}
