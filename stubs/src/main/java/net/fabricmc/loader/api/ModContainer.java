// Stand-in for Fabric Loader's ModContainer: finds files inside the mod's resources.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

public interface ModContainer {
    Optional<Path> findPath(String file);
}
