// Stand-in for Fabric Loader's FabricLoader: config dir, mod containers and entrypoints.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() { return FabricLoaderImpl.INSTANCE; }

    Path getConfigDir();

    Optional<ModContainer> getModContainer(String id);

    <T> List<T> getEntrypoints(String key, Class<T> type);
}
