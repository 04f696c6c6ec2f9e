// Stand-in for Fabric Loader's launcher: reads fabric.mod.json from the class path and runs the entrypoints.
package net.fabricmc.loader.impl;

import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private static final ClassLoader CL = FabricLoaderImpl.class.getClassLoader();
    private final Map<String, Object> instances = new HashMap<>();
    private List<JsonObject> mods;
    private boolean launched;

    public static synchronized void launch() {
        if (INSTANCE.launched) return;
        INSTANCE.launched = true;
        INSTANCE.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        INSTANCE.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    // Every fabric.mod.json on the class path, parsed.
    public synchronized List<JsonObject> mods() {
        if (mods == null) try {
            mods = new ArrayList<>();
            for (URL u : Collections.list(CL.getResources("fabric.mod.json")))
                try (var r = new InputStreamReader(u.openStream(), StandardCharsets.UTF_8)) { mods.add(JsonParser.parseReader(r).getAsJsonObject()); }
        } catch (Exception e) { throw new IllegalStateException(e); }
        return mods;
    }

    @Override public Path getConfigDir() {
        Path p = Path.of(System.getProperty("bribelor.configDir", "run/config")).toAbsolutePath();
        try { return Files.createDirectories(p); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    @Override public Optional<ModContainer> getModContainer(String id) {
        return mods().stream().anyMatch(m -> m.get("id").getAsString().equals(id))
                ? Optional.of(FabricLoaderImpl::find) : Optional.empty();
    }

    private static Optional<Path> find(String file) {
        URL u = CL.getResource(file);
        if (u == null) return Optional.empty();
        try {
            URI uri = u.toURI();
            if (uri.getScheme().equals("jar")) try { FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException e) { }
            return Optional.of(Path.of(uri));
        } catch (Exception e) { return Optional.empty(); }
    }

    @Override public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (JsonObject m : mods()) {
            JsonObject eps = m.getAsJsonObject("entrypoints");
            if (eps != null && eps.has(key)) for (JsonElement e : eps.getAsJsonArray(key))
                out.add(type.cast(instances.computeIfAbsent(e.getAsString(), FabricLoaderImpl::create)));
        }
        return out;
    }

    private static Object create(String cls) {
        try { return Class.forName(cls, true, CL).getDeclaredConstructor().newInstance(); }
        catch (ReflectiveOperationException e) { throw new IllegalStateException("entrypoint " + cls, e); }
    }
}
