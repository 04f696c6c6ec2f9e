// Stand-in for Fabric Loader's launcher: reads fabric.mod.json from the class path and runs the entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private static final ClassLoader CL = FabricLoaderImpl.class.getClassLoader();
    private final Map<String, Object> instances = new HashMap<>();
    private boolean launched;

    public static synchronized void launch() {
        if (INSTANCE.launched) return;
        INSTANCE.launched = true;
        INSTANCE.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        INSTANCE.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    // Every class-path resource with this path (mods' data and assets too), parsed as a JSON object.
    public static List<JsonObject> readJson(String path) {
        List<JsonObject> out = new ArrayList<>();
        try {
            for (URL u : Collections.list(CL.getResources(path)))
                try (var r = new InputStreamReader(u.openStream(), StandardCharsets.UTF_8)) { out.add(JsonParser.parseReader(r).getAsJsonObject()); }
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return out;
    }

    public List<JsonObject> mods() { return readJson("fabric.mod.json"); }

    @Override public Path getConfigDir() {
        // The config dir comes from a system property or run/config here, not from the game
        // directory as in Fabric.
        Path p = Path.of(System.getProperty("bribelor.configDir", "run/config")).toAbsolutePath();
        try { return Files.createDirectories(p); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    @Override public Optional<ModContainer> getModContainer(String id) {
        // The container's findPath searches the whole class path, not only this mod's files as in
        // Fabric, so another mod's file at the same path can be found.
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
