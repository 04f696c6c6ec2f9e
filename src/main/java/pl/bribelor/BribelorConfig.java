/*
 * Holds the mod's settings as public instance fields with defaults, and keeps them in step with a
 * commented properties file in the Fabric config directory. load starts from a fresh instance and
 * overlays values from bribelor.properties through readFrom, or imports bribelor.json once with
 * Gson. It then applies version migrations, clamp and save, so the file on disk is rewritten on
 * each load. readFrom and save both walk the same reflective list from optionFields, so a new
 * public non-static field is read and written with no further code. The Opis and Sekcja
 * annotations only feed the comments that save writes. clamp is public and separate from save, so
 * save writes whatever the fields hold at that moment.
 */
package pl.bribelor;

import com.google.gson.Gson;

import java.io.Reader;
import java.io.Writer;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * A fresh instance is the source of defaults: load uses one as its base and another to reset
 * options during migration.
 */
public class BribelorConfig {

    /**
     * load stamps every loaded properties file with this value after migrating. The migration
     * thresholds 6, 5 and 4 are all below it, so a file already at 7 passes through with clamping
     * only.
     */
    public static final int CURRENT_VERSION = 7;

    /**
     * Description of an option, kept at runtime so save can read it by reflection. save splits it
     * on newlines and writes each line as a '# ' comment above the key, which Properties.load then
     * skips.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Opis { String value(); }

    /**
     * Marks the first field of a group, and save prints a banner with this title before that
     * field. The grouping in the file therefore follows the order in which getDeclaredFields
     * returns the fields.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Sekcja { String value(); }

    /** Which way a felled tree falls. */
    public enum FallDirection { AWAY, TOWARD }

    /** What happens to the tree after it hits the ground. */
    public enum AfterFall { ENTITY, LOG, SHATTER }

    /** How trees come down: one-shot, chops/notches appearing, or multi-hit carving (TreeChop style). */
    public enum ChopStyle { INSTANT, NOTCH, CARVE }

    /** Language used in the settings screen. GAME = follow the game's own language. */
    public enum ScreenLanguage { POLISH, ENGLISH, GAME }

    /** What to leave in the ground after a tree is felled. */
    public enum StumpMode { STUMP, REPLANT, NONE }

    /**
     * clamp falls back to OFF if a loaded value is null, matching the field default.
     */
    public enum DominoMode { OFF, LEAVES, FULL }

    /** FALL = knocked over with fall animation and physics; DROP = no fall animation,
     *  the logs simply drop as items where they stood (leaves per {@link DropLeaves}). */
    public enum FellMode { FALL, DROP }

    /** What the surviving leaves do when the logs drop without falling. */
    public enum DropLeaves { DROP, VANISH, STAY }

    @Sekcja("OG\u00d3LNE")
    @Opis("Mod w\u0142\u0105czony. Prze\u0142\u0105czasz klawiszem K.")
    public boolean modEnabled = true;
    @Opis("J\u0119zyk ekranu ustawie\u0144: POLISH = polski, ENGLISH = angielski, GAME = taki jak w grze.")
    public ScreenLanguage screenLanguage = ScreenLanguage.POLISH;
    @Opis("Drzewo przewraca si\u0119 tylko, gdy \u015bcinasz je siekier\u0105.")
    public boolean requireAxe = true;
    @Opis("Z wci\u015bni\u0119tym Shiftem \u015bcinasz zwyk\u0142y pojedynczy klocek (bez przewracania drzewa).")
    public boolean sneakToDisable = true;
    @Opis("Szanuj ochron\u0119 terenu (spawn, dzia\u0142ki z innych mod\u00f3w). Je\u015bli cho\u0107 jeden klocek drzewa jest chroniony, drzewo si\u0119 nie przewraca.")
    public boolean respectProtection = true;
    @Opis("Osi\u0105gni\u0119cia Drwala (zak\u0142adka \"Bribelor\" w osi\u0105gni\u0119ciach) i statystyka \u015bci\u0119tych drzew.")
    public boolean advancements = false;

    /**
     * Files below version 5 take this from the old multiHitChopping key (true gives NOTCH,
     * anything else CARVE). Files below version 4 then have it reset to the default CARVE by the
     * next migration step, so the old key only matters for version-4 files.
     */
    @Sekcja("R\u0104BANIE PNIA")
    @Opis("Spos\u00f3b r\u0105bania pnia. CARVE = ciosanie jak w TreeChop: ka\u017cde ci\u0119cie zdziera kor\u0119 i ociosuje klocek pnia coraz cie\u0144szy\n" +
          "(mo\u017cesz ci\u0105\u0107 dowolny klocek pnia, ci\u0119cia rozchodz\u0105 si\u0119 po pniu), drzewo pada po ostatnim ci\u0119ciu. Liczba ci\u0119\u0107 ro\u015bnie z wielko\u015bci\u0105\n" +
          "drzewa (d\u0105b ~5, ciemny d\u0105b 2x2 ~16), siekiera tylko przyspiesza ka\u017cde ci\u0119cie. Ile zosta\u0142o - pokazuje Jade.\n" +
          "NOTCH = p\u0119kni\u0119cia na pniu (znikaj\u0105 po czasie), INSTANT = drzewo pada od jednego uderzenia.")
    public ChopStyle chopStyle = ChopStyle.CARVE;
    /**
     * readFrom accepts a comma as the decimal separator here, so 1,5 reads as 1.5. clamp then
     * limits it to 0.2–5, so 8 becomes 5.
     */
    @Opis("Mno\u017cnik liczby ci\u0119\u0107/uderze\u0144 potrzebnych do \u015bci\u0119cia drzewa (0.2 - 5). 2.0 = dwa razy d\u0142u\u017cej.")
    public double chopHitsMultiplier = 1.0;
    @Opis("Tryb CARVE: mo\u017cna ci\u0105\u0107 dowolny klocek pnia (true, jak w TreeChop) albo tylko najni\u017cszy klocek przy ziemi (false).")
    public boolean chopAnyTrunkLog = true;
    /**
     * Stored as an int but read through Double.parseDouble and Math.round, so 45.6 in the file
     * becomes 46 before clamping to 5–600.
     */
    @Opis("Tryb NOTCH: po ilu sekundach bez r\u0105bania p\u0119kni\u0119cia w pniu znikaj\u0105 (5 - 600).")
    public int chopResetSeconds = 45;
    @Opis("Ile wytrzyma\u0142o\u015bci siekiery kosztuje ka\u017cdy klocek pnia (0 - 10).")
    public int toolDamagePerLog = 1;
    @Opis("Co zostaje po \u015bci\u0119ciu. STUMP = niski pieniek do wykopania (daje k\u0142od\u0119), REPLANT = automatycznie sadzi sadzonk\u0119 z drzewa,\n" +
          "NONE = nic nie zostaje.")
    public StumpMode stumpMode = StumpMode.NONE;

    @Sekcja("UPADEK DRZEWA")
    @Opis("Jak drzewo pada po \u015bci\u0119ciu. FALL = przewraca si\u0119 z animacj\u0105 i fizyk\u0105,\n" +
          "DROP = bez przewracania - k\u0142ody od razu wypadaj\u0105 jako przedmioty w miejscu, gdzie sta\u0142y.")
    public FellMode fellMode = FellMode.FALL;
    @Opis("Tryb DROP: co dzieje si\u0119 z li\u015b\u0107mi. DROP = rozsypuj\u0105 si\u0119 i daj\u0105 \u0142upy (sadzonki, patyki, jab\u0142ka),\n" +
          "VANISH = znikaj\u0105 bez \u0142up\u00f3w, STAY = zostaj\u0105 i same opadaj\u0105 jak w zwyk\u0142ym Minecrafcie.")
    public DropLeaves dropLeaves = DropLeaves.DROP;
    @Opis("W kt\u00f3r\u0105 stron\u0119 pada drzewo. AWAY = od ciebie (bezpiecznie), TOWARD = w twoj\u0105 stron\u0119 (uwa\u017caj!).\n" +
          "Kierunek to \u015brednia ze stron, z kt\u00f3rych r\u0105ba\u0142e\u015b.")
    public FallDirection fallDirection = FallDirection.AWAY;
    @Opis("Mno\u017cnik szybko\u015bci upadku (0.2 - 5). 1.0 = realistycznie.")
    public double fallSpeed = 1.0;
    @Opis("Ile sekund drzewo trzeszczy i chwieje si\u0119, zanim zacznie pada\u0107 (0 - 3).")
    public double creakSeconds = 0.6;
    @Opis("Si\u0142a odbicia od ziemi po upadku (0 = bez odbicia, 0.8 = mocne).")
    public double bounceStrength = 0.28;
    @Opis("Padaj\u0105ce drzewo rani moby i graczy, na kt\u00f3rych spadnie.")
    public boolean damageEntities = true;
    /**
     * Clamped to 0–100. As a float it is written as 12.0, which readFrom parses back with
     * Float.parseFloat.
     */
    @Opis("Maksymalne obra\u017cenia od uderzenia drzewem (w po\u0142\u00f3wkach serc).")
    public float maxDamage = 12f;
    @Opis("Drzewo mia\u017cd\u017cy traw\u0119, kwiaty i sadzonki, na kt\u00f3re spada.")
    public boolean crushPlants = true;
    @Opis("Efekt domina. OFF = wy\u0142\u0105czony, LEAVES = drzewo str\u0105ca li\u015bcie innych drzew,\n" +
          "FULL = du\u017ce drzewo przewraca mniejsze drzewa, w kt\u00f3re uderzy.")
    public DominoMode dominoMode = DominoMode.OFF;
    @Opis("Ile drzew mo\u017ce si\u0119 przewr\u00f3ci\u0107 \u0142a\u0144cuchowo w efekcie domina (1 - 10).")
    public int maxDominoChain = 3;

    @Sekcja("LE\u017b\u0104CY PIE\u0143")
    @Opis("Co dzieje si\u0119 po upadku. ENTITY = pie\u0144 zostaje le\u017c\u0105cy w ca\u0142o\u015bci (jako obiekt, nie bloki) i tniesz go siekier\u0105\n" +
          "kawa\u0142ek po kawa\u0142ku - przytrzymaj lewy przycisk na k\u0142odzie; rozsypuj\u0105 si\u0119 tylko li\u015bcie.\n" +
          "LOG = pie\u0144 zamienia si\u0119 w le\u017c\u0105ce klocki k\u0142\u00f3d, SHATTER = ca\u0142e drzewo rozsypuje si\u0119 na przedmioty.")
    public AfterFall afterFall = AfterFall.ENTITY;
    @Opis("Tryb ENTITY: li\u015bcie zostaj\u0105 na le\u017c\u0105cym drzewie (true) - tniesz je jak k\u0142ody, z li\u015bci lec\u0105 sadzonki i patyki.\n" +
          "false = li\u015bcie rozsypuj\u0105 si\u0119 po upadku, zostaje sam pie\u0144.")
    public boolean lyingLeaves = false;
    @Opis("Tryb ENTITY: mno\u017cnik szybko\u015bci ci\u0119cia le\u017c\u0105cego pnia (0.2 - 5). 1.0 = jak kopanie zwyk\u0142ej k\u0142ody.")
    public double lyingChopSpeed = 1.0;
    @Opis("Le\u017c\u0105cy pie\u0144 jest twardy: mo\u017cna po nim chodzi\u0107 i nie da si\u0119 przez niego przej\u015b\u0107 (niewidzialna kolizja dopasowana do k\u0142\u00f3d).")
    public boolean lyingCollision = true;
    /**
     * Forced off for any file below version 6, whatever value the file stored; this includes files
     * with no configVersion key.
     */
    @Opis("Grawitacja: le\u017c\u0105cy pie\u0144 opada, a\u017c oprze si\u0119 o grunt, a gdy wykopiesz ziemi\u0119 pod nim albo przetniesz podpor\u0119 - przechyla si\u0119 dalej.")
    public boolean lyingSettle = false;
    @Opis("Po ilu minutach nieprzeci\u0119ty le\u017c\u0105cy pie\u0144 sam rozsypie si\u0119 na przedmioty (0 = nigdy, max 240).")
    public int lyingDespawnMinutes = 0;

    /**
     * Exposed through adv(). Forced off for files below version 6, the same way as lyingSettle.
     */
    @Sekcja("FIZYKA ZAAWANSOWANA")
    @Opis("W\u0142\u0105cza wszystkie opcje z tej sekcji. false = prostsza, sprawdzona fizyka (zwyk\u0142a grawitacja, jedno odbicie, bez wiatru,\n" +
          "pochylenia, \u0142amania, odrzutu, p\u0142ywania i rozbijania blok\u00f3w).")
    public boolean advancedPhysics = false;
    @Opis("Mno\u017cnik grawitacji dla padaj\u0105cych drzew i spadaj\u0105cych kawa\u0142k\u00f3w pnia (0.3 - 3). 1.0 = ziemska.")
    public double gravityMultiplier = 1.0;
    @Opis("Op\u00f3r powietrza korony (0 - 1): g\u0119sta korona hamuje upadek. 0 = brak oporu.")
    public double airDrag = 0.5;
    @Opis("Naturalne pochylenie (0 - 1): drzewo pada troch\u0119 w stron\u0119, w kt\u00f3r\u0105 jest przechylone (ci\u0119\u017csza strona korony).")
    public double naturalLean = 0.5;
    @Opis("Wiatr (0 - 1): losowe zboczenie kierunku upadku.")
    public double windStrength = 0.2;
    @Opis("Ile razy drzewo mo\u017ce odbi\u0107 si\u0119 od ziemi (0 - 4). Si\u0142\u0119 odbicia ustawia bounceStrength.")
    public int maxBounces = 1;
    @Opis("\u0141amanie przy uderzeniu (0 - 1): du\u017ce drzewo przy mocnym uderzeniu o ziemi\u0119 mo\u017ce p\u0119kn\u0105\u0107 na kawa\u0142ki,\n" +
          "kt\u00f3re tocz\u0105 si\u0119 i k\u0142ad\u0105 osobno (p\u0119kni\u0119ta k\u0142oda wypada jako przedmiot).")
    public double impactBreaking = 0.3;
    @Opis("Odrzut (0 - 2): padaj\u0105ce drzewo odpycha moby i graczy w stron\u0119 upadku.")
    public double knockback = 1.0;
    @Opis("Padaj\u0105ce drzewo rozbija delikatne bloki, w kt\u00f3re uderzy (szk\u0142o, pochodnie, warstwy \u015bniegu, doniczki).")
    public boolean crushFragile = true;
    @Opis("Odci\u0119te kawa\u0142ki pnia p\u0142ywaj\u0105 po wodzie (wyp\u0142ywaj\u0105 na powierzchni\u0119 zamiast ton\u0105\u0107).")
    public boolean floatingLogs = true;
    @Opis("Si\u0142a, z jak\u0105 nurt rzeki unosi p\u0142ywaj\u0105ce kawa\u0142ki (0 - 2).")
    public double waterDrift = 1.0;

    @Sekcja("SIEKIERA")
    @Opis("Rzucanie siekier\u0105: przytrzymaj prawy przycisk (r\u0119ka za g\u0142ow\u0105) i pu\u015b\u0107. Im d\u0142u\u017cej trzymasz, tym dalej leci.\n" +
          "Siekiera obraca si\u0119 w locie, wbija w \u015bciany i drzewa, rani moby. Podnosisz j\u0105, podchodz\u0105c.")
    public boolean axeThrow = true;
    @Opis("Rzut tylko z wci\u015bni\u0119tym Shiftem (\u017ceby prawy przycisk siekier\u0105 nie zaczyna\u0142 zamachu przypadkiem).")
    public boolean axeThrowSneak = false;
    @Opis("Mno\u017cnik si\u0142y rzutu - jak daleko leci siekiera (0.3 - 2).")
    public double axeThrowPower = 1.0;
    @Opis("Mno\u017cnik obra\u017ce\u0144 rzuconej siekiery (0 - 3). 1.0 = jak uderzenie t\u0105 siekier\u0105 przy pe\u0142nym zamachu.")
    public double axeThrowDamage = 1.0;
    @Opis("Rzucona siekiera wbija si\u0119 w bloki (true) albo odbija si\u0119 i spada jako przedmiot (false).")
    public boolean axeThrowStick = true;

    @Opis("Prawy przycisk siekier\u0105 ustawia po\u0142\u0105czenia blok\u00f3w (jak debug stick). Shift + prawy = powr\u00f3t do automatu.")
    public boolean axeTweaks = true;
    @Opis("P\u0142oty: klik w bok w\u0142\u0105cza/wy\u0142\u0105cza po\u0142\u0105czenie z tej strony.")
    public boolean axeFences = true;
    @Opis("Szyby i kraty: klik w bok w\u0142\u0105cza/wy\u0142\u0105cza po\u0142\u0105czenie.")
    public boolean axePanes = false;
    @Opis("Murki: bok prze\u0142\u0105cza brak/niski/wysoki, wierzch - s\u0142upek.")
    public boolean axeWalls = false;
    @Opis("Schody: ka\u017cdy klik zmienia kszta\u0142t (prosty, naro\u017cniki).")
    public boolean axeStairs = false;

    /**
     * Forced on for files below version 5, regardless of the stored value.
     */
    @Sekcja("LI\u015aCIE I PRZYRODA")
    @Opis("Powiew wiatru: li\u015bcie drzew (te barwione kolorem biomu) delikatnie faluj\u0105. Dzia\u0142a ze zwyk\u0142ym renderowaniem Minecrafta\n" +
          "(bez Sodium/Iris - one maj\u0105 w\u0142asne shadery).")
    public boolean leafSway = true;
    @Opis("Si\u0142a powiewu li\u015bci (0.1 - 1.4).")
    public double leafSwayStrength = 0.6;
    @Opis("Opadaj\u0105ce li\u015bcie w kolorze drzewa (drzewa, kt\u00f3re w grze nie gubi\u0105 li\u015bci, jak \u015bwierki, nie sypi\u0105 nimi).")
    public boolean fallingLeaves = true;
    @Opis("\u015anieg osypuje si\u0119 z drzew w zimowych biomach.")
    public boolean snowEffects = false;
    @Opis("Ule i gniazda pszcz\u00f3\u0142 przyczepione do drzewa spadaj\u0105 razem z nim.")
    public boolean beeNests = false;
    @Opis("Pszczo\u0142y z gniazda na \u015bci\u0119tym drzewie w\u015bciekaj\u0105 si\u0119 na drwala.")
    public boolean angryBees = false;

    @Sekcja("EFEKTY I D\u0179WI\u0118K")
    @Opis("Ilo\u015b\u0107 wi\u00f3r\u00f3w i od\u0142amk\u00f3w przy r\u0105baniu i ci\u0119ciu (0 = brak, 2 = du\u017co).")
    public double chopParticles = 1.0;
    @Opis("Plusk i b\u0105belki, gdy drzewo wpada do wody.")
    public boolean splashEffects = true;
    @Opis("Dodatkowe d\u017awi\u0119ki upadku (p\u0119kanie pnia, \u0142omot uderzenia) z\u0142o\u017cone z d\u017awi\u0119k\u00f3w Minecrafta.")
    public boolean fallSounds = false;
    @Opis("Wstrz\u0105s kamery, gdy du\u017ce drzewo uderza o ziemi\u0119 niedaleko ciebie.")
    public boolean cameraShake = true;
    @Opis("Si\u0142a wstrz\u0105su kamery (0 - 2).")
    public double shakeStrength = 1.0;
    @Opis("O\u015bwietlenie liczone osobno dla ka\u017cdego klocka padaj\u0105cego drzewa (\u0142adniej w cieniu i noc\u0105).")
    public boolean perBlockLight = true;
    @Opis("Nie rysuj klock\u00f3w zakrytych innymi (szybciej przy wielkich drzewach).")
    public boolean hideInnerBlocks = true;

    /**
     * The limits in this section are clamped to 1–2000 logs, 0–8000 leaves, 1–100 blocks of reach
     * and 0–1000 minimum leaves, so a log limit of zero cannot be configured.
     */
    @Sekcja("WYKRYWANIE DRZEW")
    @Opis("Maksymalna liczba klock\u00f3w pnia i ga\u0142\u0119zi w jednym drzewie (wi\u0119ksze = zwyk\u0142e niszczenie, chroni budowle).")
    public int maxLogs = 320;
    @Opis("Maksymalna liczba li\u015bci zabieranych razem z drzewem.")
    public int maxLeaves = 2500;
    @Opis("Jak daleko w poziomie od pnia mog\u0105 si\u0119ga\u0107 ga\u0142\u0119zie (w klockach).")
    public int maxBranchReach = 12;
    @Opis("Minimalna liczba naturalnych li\u015bci, \u017ceby uzna\u0107 konstrukcj\u0119 za drzewo (chroni domki z k\u0142\u00f3d).")
    public int minLeaves = 4;

    /**
     * Read and written like any option, but load overrides it. A missing key becomes 0 so that
     * every migration runs, and after migrating it is set to CURRENT_VERSION before saving. clamp
     * leaves it alone.
     */
    @Opis("Wersja pliku ustawie\u0144 - nie zmieniaj.")
    public int configVersion = CURRENT_VERSION;

    /**
     * Resolved on each call against the Fabric config directory; load and save both write and read
     * through it.
     */
    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("bribelor.properties");
    }

    /**
     * Only consulted when the properties file is absent; load renames it to bribelor.json.old
     * after the import.
     */
    private static Path legacyJson() {
        return FabricLoader.getInstance().getConfigDir().resolve("bribelor.json");
    }

    /**
     * Builds the config from defaults, overlays bribelor.properties (or the older bribelor.json),
     * migrates old files, clamps and always writes the result back. A read failure is only logged,
     * so the game still starts with whatever was read before the error.
     */
    public static BribelorConfig load() {
        // The fresh instance supplies defaults for any key the file lacks or holds in an
        // unparseable form.
        BribelorConfig config = new BribelorConfig();
        Path file = file();
        try {
            if (Files.exists(file)) {
                Properties props = new Properties();
                // Properties.load with a Reader keeps the UTF-8 text as read, and the '#' lines
                // written by save are skipped as comments.
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    props.load(reader);
                }
                config.readFrom(props);
                // readFrom leaves the default CURRENT_VERSION when the key is missing, so this
                // marks such a file as version 0. A hand-written file with only modEnabled=false
                // therefore runs all three migrations.
                if (props.getProperty("configVersion") == null) config.configVersion = 0;
                // The checks run from the newest threshold to the oldest, so an older file passes
                // through every later step too. For a version-3 file, the chopStyle chosen in the
                // version-5 step is overwritten by the version-4 reset.
                if (config.configVersion < 6) {
                    // Files older than version 6: switch settle and advanced physics off.
                    config.lyingSettle = false;
                    config.advancedPhysics = false;
                }
                if (config.configVersion < 5) {
                    // Migrate the old boolean to the chop style enum.
                    String multi = props.getProperty("multiHitChopping");
                    // The key is no longer a field, so it is read straight from props. save drops
                    // keys that match no field, which makes the first load of an old file the only
                    // time this key is seen.
                    config.chopStyle = "true".equalsIgnoreCase(multi == null ? "" : multi.trim())
                            ? ChopStyle.NOTCH : ChopStyle.CARVE;
                    config.afterFall = AfterFall.ENTITY;
                    config.leafSway = true;
                }
                if (config.configVersion < 4) {
                    // Files older than version 4: reset these options to the current defaults.
                    BribelorConfig d = new BribelorConfig();
                    config.chopStyle = d.chopStyle;
                    config.stumpMode = d.stumpMode;
                    config.afterFall = d.afterFall;
                    config.dominoMode = d.dominoMode;
                    config.beeNests = d.beeNests;
                    config.angryBees = d.angryBees;
                    config.snowEffects = d.snowEffects;
                    config.fallSounds = d.fallSounds;
                    config.advancements = d.advancements;
                }
                // Set here so the save below records the migrated state and the migrations do not
                // run again on the next load.
                config.configVersion = CURRENT_VERSION;
            } else if (Files.exists(legacyJson())) {
                try (Reader reader = Files.newBufferedReader(legacyJson(), StandardCharsets.UTF_8)) {
                    // Gson fills fields by name, and fields absent from the JSON keep the
                    // constructor defaults. A null result, as from an empty file, keeps the
                    // defaults already in config.
                    BribelorConfig read = new Gson().fromJson(reader, BribelorConfig.class);
                    if (read != null) config = read;
                }
                // Renaming the old file stops it from being imported again, because from now on
                // bribelor.properties exists and takes the first branch. If the move throws, the JSON
                // values already read are still used and saved.
                Files.move(legacyJson(), legacyJson().resolveSibling("bribelor.json.old"));
            }
        } catch (Exception e) {
            // Read, parse and move failures all end up here. If props.load fails, config holds
            // only defaults, and the save below then replaces the file with them.
            Bribelor.LOGGER.warn("Nie udalo sie wczytac config/bribelor.properties, uzywam domyslnych ustawien", e);
        }
        // clamp runs on every path, including the Gson import, which is where null enums can come
        // from.
        config.clamp();
        // Saving each time adds options new to this version with their defaults and drops keys
        // that no longer match a field.
        config.save();
        return config;
    }

    /**
     * Overlays each option whose key is present; missing keys, and values that fail to parse, keep
     * the current value. The parser is chosen by field type. Boolean.parseBoolean turns anything
     * other than true in any case (for example yes) into false without an error. Ints go through
     * Double.parseDouble and Math.round, so 3.5 gives 4, and doubles and floats accept a comma as
     * the decimal point. No range checks happen here; clamp does that.
     */
    private void readFrom(Properties props) {
        for (Field f : optionFields()) {
            String raw = props.getProperty(f.getName());
            if (raw == null) continue;
            // Trimming removes trailing spaces left by hand edits, which Properties.load keeps in
            // the value.
            raw = raw.trim();
            try {
                Class<?> t = f.getType();
                if (t == boolean.class) f.setBoolean(this, Boolean.parseBoolean(raw));
                else if (t == int.class) f.setInt(this, (int) Math.round(Double.parseDouble(raw)));
                else if (t == double.class) f.setDouble(this, Double.parseDouble(raw.replace(',', '.')));
                else if (t == float.class) f.setFloat(this, Float.parseFloat(raw.replace(',', '.')));
                else if (t.isEnum()) f.set(this, parseEnum(t, raw, f.get(this)));
            } catch (Exception e) {
                // The field keeps whatever it held before, which for a fresh config is its
                // default.
                Bribelor.LOGGER.warn("Bledna wartosc w bribelor.properties: {}={} (zostawiam domyslna)", f.getName(), raw);
            }
        }
    }

    /**
     * Matches the constant name ignoring case, so away reads as AWAY. With no match it returns
     * fallback, the field's current value, so an unknown name leaves the default rather than null.
     */
    private static Object parseEnum(Class<?> type, String raw, Object fallback) {
        for (Object c : type.getEnumConstants()) {
            if (((Enum<?>) c).name().equalsIgnoreCase(raw)) return c;
        }
        return fallback;
    }

    /** True when the advanced fall physics are switched on. */
    public boolean adv() { return advancedPhysics; }

    /**
     * Pulls every numeric option except configVersion into its range with max(low, min(value,
     * high)); for example, fallSpeed 7 gives 5 and 0.1 gives 0.2. Each null enum is replaced with
     * the constant its field starts with. Nulls can only come from the Gson import or direct
     * assignment, since parseEnum returns the field's prior value when nothing matches.
     */
    public void clamp() {
        chopHitsMultiplier = Math.max(0.2, Math.min(chopHitsMultiplier, 5.0));
        chopResetSeconds = Math.max(5, Math.min(chopResetSeconds, 600));
        toolDamagePerLog = Math.max(0, Math.min(toolDamagePerLog, 10));
        maxLogs = Math.max(1, Math.min(maxLogs, 2000));
        maxLeaves = Math.max(0, Math.min(maxLeaves, 8000));
        maxBranchReach = Math.max(1, Math.min(maxBranchReach, 100));
        minLeaves = Math.max(0, Math.min(minLeaves, 1000));
        fallSpeed = Math.max(0.2, Math.min(fallSpeed, 5.0));
        maxDamage = Math.max(0f, Math.min(maxDamage, 100f));
        maxDominoChain = Math.max(1, Math.min(maxDominoChain, 10));
        shakeStrength = Math.max(0.0, Math.min(shakeStrength, 2.0));
        lyingChopSpeed = Math.max(0.2, Math.min(lyingChopSpeed, 5.0));
        leafSwayStrength = Math.max(0.1, Math.min(leafSwayStrength, 1.4));
        creakSeconds = Math.max(0.0, Math.min(creakSeconds, 3.0));
        bounceStrength = Math.max(0.0, Math.min(bounceStrength, 0.8));
        lyingDespawnMinutes = Math.max(0, Math.min(lyingDespawnMinutes, 240));
        chopParticles = Math.max(0.0, Math.min(chopParticles, 2.0));
        gravityMultiplier = Math.max(0.3, Math.min(gravityMultiplier, 3.0));
        airDrag = Math.max(0.0, Math.min(airDrag, 1.0));
        naturalLean = Math.max(0.0, Math.min(naturalLean, 1.0));
        windStrength = Math.max(0.0, Math.min(windStrength, 1.0));
        maxBounces = Math.max(0, Math.min(maxBounces, 4));
        impactBreaking = Math.max(0.0, Math.min(impactBreaking, 1.0));
        knockback = Math.max(0.0, Math.min(knockback, 2.0));
        waterDrift = Math.max(0.0, Math.min(waterDrift, 2.0));
        if (fallDirection == null) fallDirection = FallDirection.AWAY;
        if (afterFall == null) afterFall = AfterFall.ENTITY;
        if (chopStyle == null) chopStyle = ChopStyle.CARVE;
        if (screenLanguage == null) screenLanguage = ScreenLanguage.POLISH;
        if (stumpMode == null) stumpMode = StumpMode.NONE;
        if (dominoMode == null) dominoMode = DominoMode.OFF;
        if (fellMode == null) fellMode = FellMode.FALL;
        if (dropLeaves == null) dropLeaves = DropLeaves.DROP;
        axeThrowPower = Math.max(0.3, Math.min(axeThrowPower, 2.0));
        axeThrowDamage = Math.max(0.0, Math.min(axeThrowDamage, 3.0));
    }

    /**
     * Rebuilds the whole file from the current field values: a fixed header, then for each option
     * an optional section banner, a blank line, its description as '#' lines, a list of constants
     * for enums, and finally name=value. Values are written with String.valueOf, so enums appear
     * by name and doubles as 1.0, forms that readFrom parses back.
     */
    public void save() {
        StringBuilder sb = new StringBuilder();
        sb.append("# ============================================================\n");
        sb.append("#  BETTER TREECHOP - ustawienia moda (Minecraft 26.3, Fabric)\n");
        sb.append("#  Zmieniaj warto\u015bci po znaku '='. true = w\u0142\u0105czone, false = wy\u0142\u0105czone.\n");
        sb.append("#  Plik mo\u017cesz edytowa\u0107 przy wy\u0142\u0105czonej grze albo w grze: Mod Menu -> Better TreeChop -> Konfiguruj.\n");
        sb.append("# ============================================================\n");
        for (Field f : optionFields()) {
            Sekcja sekcja = f.getAnnotation(Sekcja.class);
            if (sekcja != null) {
                sb.append("\n# ------------------------------------------------------------\n");
                sb.append("# ").append(sekcja.value()).append('\n');
                sb.append("# ------------------------------------------------------------\n");
            }
            sb.append('\n');
            Opis opis = f.getAnnotation(Opis.class);
            if (opis != null) {
                // Splitting on newlines gives each description line its own '#', so multi-line
                // descriptions stay comments for Properties.load.
                for (String line : opis.value().split("\n")) {
                    sb.append("# ").append(line).append('\n');
                }
            }
            // optionFields keeps only public fields, which reflection reads without setAccessible,
            // so the catch below is not expected to fire.
            try {
                Object value = f.get(this);
                // Arrays.toString with the brackets removed gives a plain list, such as AWAY,
                // TOWARD for FallDirection.
                if (f.getType().isEnum()) {
                    sb.append("# Mo\u017cliwe warto\u015bci: ")
                            .append(Arrays.toString(f.getType().getEnumConstants()).replace("[", "").replace("]", ""))
                            .append('\n');
                }
                sb.append(f.getName()).append('=').append(value).append('\n');
            } catch (IllegalAccessException ignored) {}
        }
        // Overwrites the file with the built text in one write. A failure is only logged, and the
        // caller keeps using the in-memory values.
        try (Writer writer = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
            writer.write(sb.toString());
        } catch (Exception e) {
            Bribelor.LOGGER.warn("Nie udalo sie zapisac config/bribelor.properties", e);
        }
    }

    /**
     * Keeps only public instance fields, which excludes CURRENT_VERSION and includes
     * configVersion; nested enums and annotations are not fields. A new array is built on each
     * call.
     */
    private static Field[] optionFields() {
        return Arrays.stream(BribelorConfig.class.getDeclaredFields())
                .filter(f -> !Modifier.isStatic(f.getModifiers()) && Modifier.isPublic(f.getModifiers()))
                .toArray(Field[]::new);
    }
}
