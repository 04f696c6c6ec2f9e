/*
 * Checks BribelorConfig.load against files in the loader's config directory, which each test first
 * clears of the properties file, the JSON file and its .old copy. Loading writes the properties
 * file when it is missing, reads lenient values, clamps them and writes them back. It also
 * migrates old config versions and the JSON file into properties.
 */
package pl.bribelor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.bribelor.BribelorConfig.ChopStyle;

/** bribelor.properties: written with comments, read back, migrated, clamped. */
class BribelorConfigTest {
    private Path dir;

    @BeforeEach
    void clean() throws Exception {
        FabricLoaderImpl.launch();
        dir = FabricLoader.getInstance().getConfigDir();
        // With all three files gone, the first load always starts from defaults and writes a fresh
        // file.
        for (String f : new String[]{"bribelor.properties", "bribelor.json", "bribelor.json.old"}) Files.deleteIfExists(dir.resolve(f));
    }

    @Test
    void theFileIsWrittenWithSectionCommentsAndReadBackClamped() throws Exception {
        BribelorConfig.load();
        String text = Files.readString(dir.resolve("bribelor.properties"));
        // Sections are set off by a dashed rule comment line followed by a heading comment.
        assertTrue(text.contains("# ------------------------------------------------------------\n# "));
        assertTrue(text.contains("chopStyle=CARVE\n") && text.contains(", TOWARD\n"), "values and the enum choices");
        // Three awkward values go in: a lowercase enum name, a count far out of range and a comma
        // as the decimal mark.
        Files.writeString(dir.resolve("bribelor.properties"), text.replace("chopStyle=CARVE", "chopStyle=notch")
                .replace("maxLogs=320", "maxLogs=99999").replace("fallSpeed=1.0", "fallSpeed=0,5"));
        BribelorConfig c = BribelorConfig.load();
        assertEquals(ChopStyle.NOTCH, c.chopStyle);
        // 99999 is clamped to 2000, and the clamped value is the one written back to the file.
        assertEquals(2000, c.maxLogs);
        assertEquals(0.5, c.fallSpeed);
        assertTrue(Files.readString(dir.resolve("bribelor.properties")).contains("maxLogs=2000\n"));
    }

    @Test
    void oldVersionsAndTheJsonFileAreMigrated() throws Exception {
        // A version 4 file with old keys: multiHitChopping=true becomes the NOTCH style,
        // lyingSettle reads back false although it is set true, maxLeaves keeps its value and the
        // version is raised to current.
        Files.writeString(dir.resolve("bribelor.properties"), "configVersion=4\nmultiHitChopping=true\nlyingSettle=true\nmaxLeaves=99\n");
        BribelorConfig c = BribelorConfig.load();
        assertEquals(ChopStyle.NOTCH, c.chopStyle);
        assertFalse(c.lyingSettle);
        assertEquals(99, c.maxLeaves);
        assertEquals(BribelorConfig.CURRENT_VERSION, c.configVersion);

        Files.delete(dir.resolve("bribelor.properties"));
        // With only the JSON file present, its values are read, it is renamed to .old and a
        // properties file is written in its place.
        Files.writeString(dir.resolve("bribelor.json"), "{\"chopStyle\": \"INSTANT\", \"maxLogs\": 50}");
        c = BribelorConfig.load();
        assertEquals(ChopStyle.INSTANT, c.chopStyle);
        assertEquals(50, c.maxLogs);
        assertTrue(Files.exists(dir.resolve("bribelor.json.old")) && !Files.exists(dir.resolve("bribelor.json")));
        assertTrue(Files.readString(dir.resolve("bribelor.properties")).contains("chopStyle=INSTANT\n"));
    }
}
