/*
 * Builds an in-game options screen that edits the shared Bribelor.CONFIG in place, with a sidebar
 * of tab buttons on the left and a scrollable list of labelled rows in a panel on the right. init
 * creates the tab buttons, buildRows fills the rows list for the current tab, each row widget is
 * registered, and layoutRows positions them; switching tab or pressing Defaults goes through
 * rebuildWidgets, which runs init again. Every widget callback writes straight into the config and
 * then calls updateActive, so rows that depend on it grey out at once. On close the config is
 * clamped, saved and sent via BribelorClient.sendState, and leaf sway is refreshed if its settings
 * changed.
 */
package pl.bribelor.client;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import pl.bribelor.Bribelor;
import pl.bribelor.BribelorConfig;

public class BribelorConfigScreen extends Screen {
    /**
     * Array order sets sidebar order, and tab and lastTab index into it; each name picks a case in
     * buildRows and forms translation keys, and any name without its own case falls to the default
     * branch.
     */
    private static final String[] TABS = {"general", "chopping", "fall", "lying", "physics", "axe",
            "nature", "effects", "detection"};

    // Sidebar and content-panel geometry.
    private static final int SIDEBAR = 128, ROW = 26, WIDGET_W = 132;

    /**
     * Static, so a newly opened screen starts on the tab picked last, including after a language
     * switch.
     */
    private static int lastTab;

    /**
     * A null widget marks a group header; key names the public BribelorConfig field the row edits and
     * is null for headers.
     */
    private record Row(Component label, AbstractWidget widget, String key, BooleanSupplier enabled) {
    }

    private final Screen parent;
    private int tab = lastTab;
    /**
     * Pixel offset of the row list, kept within 0 and contentHeight() minus visibleHeight() by
     * layoutRows.
     */
    private double scroll;
    /**
     * Rebuilt on every init; list order is display order, and a row's index times ROW gives its y
     * offset.
     */
    private final List<Row> rows = new ArrayList<>();
    // Leaf sway settings when the screen was opened (kept across a language switch), to detect
    // changes on close.
    private boolean swayBefore = Bribelor.CONFIG.leafSway;
    private double swayStrengthBefore = Bribelor.CONFIG.leafSwayStrength;

    public BribelorConfigScreen(Screen parent) {
        super(Lang.tr("bribelor.config.title"));
        this.parent = parent;
    }

    /**
     * Panel starts right of the sidebar: a 10 px margin plus the 128 px sidebar plus an 8 px gap
     * gives 146.
     */
    private int panelX0() {
        return 10 + SIDEBAR + 8;
    }

    private int panelX1() {
        return width - 10;
    }

    private int panelY0() {
        return 30;
    }

    /**
     * Leaves 34 px at the bottom for the Defaults and Done buttons at height - 27.
     */
    private int panelY1() {
        return height - 34;
    }

    /**
     * 24 px below the panel top, leaving room for the tab title at panelY0() + 6 and the separator
     * line at panelY0() + 20.
     */
    private int listTop() {
        return panelY0() + 24;
    }

    @Override
    protected void init() {
        // init runs again on rebuildWidgets and on resize, so without this clear the rows would
        // pile up.
        rows.clear();
        int ty = panelY0();
        for (int i = 0; i < TABS.length; i++) {
            final int index = i;
            // Remembers the tab for later screens, resets the scroll and rebuilds everything
            // through init.
            Button b = Button.builder(Lang.tr("bribelor.config.tab." + TABS[i]), btn -> {
                tab = index;
                lastTab = index;
                scroll = 0;
                rebuildWidgets();
            }).bounds(10, ty + i * 22, SIDEBAR, 20).build();
            // The button of the tab being shown is inactive, which marks it as selected.
            b.active = i != tab;
            addRenderableWidget(b);
        }
        // Rows must exist before their widgets are registered and before layoutRows places them.
        buildRows();
        for (Row r : rows)
            if (r.widget() != null) addRenderableWidget(r.widget());
        layoutRows();
        int bw = 150;
        // Resets only the rows of the current tab; the rebuild makes the widgets read the restored
        // values.
        addRenderableWidget(Button.builder(Lang.tr("bribelor.config.defaults"), b -> {
            resetTab();
            rebuildWidgets();
        }).bounds(width / 2 - bw - 4, height - 27, bw, 20).build());
        addRenderableWidget(Button.builder(Lang.tr("bribelor.config.done"), b -> onClose())
                .bounds(width / 2 + 4, height - 27, bw, 20).build());
    }

    private void buildRows() {
        BribelorConfig c = Bribelor.CONFIG;
        // These predicates are read on every updateActive call, so they follow the live config
        // values rather than those at build time.
        BooleanSupplier carve = () -> c.chopStyle == BribelorConfig.ChopStyle.CARVE;
        BooleanSupplier falls = () -> c.fellMode == BribelorConfig.FellMode.FALL;
        BooleanSupplier lying = () -> falls.getAsBoolean() && c.afterFall == BribelorConfig.AfterFall.ENTITY;
        BooleanSupplier adv = () -> c.advancedPhysics;
        BooleanSupplier throwing = () -> c.axeThrow;

        // Each helper appends one row, and when() swaps the enabled predicate of the row just
        // appended, so every when() call must come straight after the row it governs; for example
        // when(carve) below applies to chopAnyTrunkLog.
        switch (TABS[tab]) {
            case "general" -> {
                header("mod");
                toggle("modEnabled", () -> c.modEnabled, v -> c.modEnabled = v);
                cycle("screenLanguage", BribelorConfig.ScreenLanguage.values(),
                        () -> c.screenLanguage, v -> {
                            c.screenLanguage = v;
                            // Opening a fresh screen rebuilds every translated label in the new
                            // language; parent is passed on so Done still returns to the original
                            // screen, and the sway values from when this screen opened so Done still
                            // sees their change.
                            BribelorConfigScreen next = new BribelorConfigScreen(parent);
                            next.swayBefore = swayBefore;
                            next.swayStrengthBefore = swayStrengthBefore;
                            minecraft.gui.setScreen(next);
                        });
                header("when");
                toggle("requireAxe", () -> c.requireAxe, v -> c.requireAxe = v);
                toggle("sneakToDisable", () -> c.sneakToDisable, v -> c.sneakToDisable = v);
                toggle("respectProtection", () -> c.respectProtection, v -> c.respectProtection = v);
                header("extras");
                toggle("advancements", () -> c.advancements, v -> c.advancements = v);
            }
            case "chopping" -> {
                header("style");
                cycle("chopStyle", BribelorConfig.ChopStyle.values(),
                        () -> c.chopStyle, v -> c.chopStyle = v);
                slider("chopHitsMultiplier", 0.2, 5.0, 0.1, () -> c.chopHitsMultiplier,
                        v -> c.chopHitsMultiplier = v, v -> fmt("%.1fx", v));
                toggle("chopAnyTrunkLog", () -> c.chopAnyTrunkLog, v -> c.chopAnyTrunkLog = v);
                when(carve);
                // Integer fields round the slider's double, which is already snapped to the 5-step
                // grid.
                slider("chopResetSeconds", 5, 600, 5, () -> c.chopResetSeconds,
                        v -> c.chopResetSeconds = (int) Math.round(v), v -> fmt("%.0f s", v));
                when(() -> c.chopStyle == BribelorConfig.ChopStyle.NOTCH);
                header("cost");
                slider("toolDamagePerLog", 0, 10, 1, () -> c.toolDamagePerLog,
                        v -> c.toolDamagePerLog = (int) Math.round(v), v -> fmt("%.0f", v));
                header("after");
                cycle("stumpMode", BribelorConfig.StumpMode.values(),
                        () -> c.stumpMode, v -> c.stumpMode = v);
            }
            case "fall" -> {
                header("how");
                cycle("fellMode", BribelorConfig.FellMode.values(),
                        () -> c.fellMode, v -> c.fellMode = v);
                cycle("dropLeaves", BribelorConfig.DropLeaves.values(),
                        () -> c.dropLeaves, v -> c.dropLeaves = v);
                when(() -> !falls.getAsBoolean());
                header("animation");
                cycle("fallDirection", BribelorConfig.FallDirection.values(),
                        () -> c.fallDirection, v -> c.fallDirection = v);
                when(falls);
                slider("fallSpeed", 0.2, 5.0, 0.1, () -> c.fallSpeed,
                        v -> c.fallSpeed = v, v -> fmt("%.1fx", v));
                when(falls);
                slider("creakSeconds", 0.0, 3.0, 0.1, () -> c.creakSeconds,
                        v -> c.creakSeconds = v, v -> fmt("%.1f s", v));
                when(falls);
                slider("bounceStrength", 0.0, 0.8, 0.02, () -> c.bounceStrength,
                        v -> c.bounceStrength = v, v -> Math.round(v * 100) + "%");
                when(falls);
                header("impact");
                toggle("damageEntities", () -> c.damageEntities, v -> c.damageEntities = v);
                when(falls);
                // The label shows half of the stored value, for example 7 shows as 3.5.
                slider("maxDamage", 0.0, 40.0, 1.0, () -> c.maxDamage,
                        v -> c.maxDamage = (float) v, v -> fmt("%.1f", v / 2) + " \u2764");
                when(() -> falls.getAsBoolean() && c.damageEntities);
                toggle("crushPlants", () -> c.crushPlants, v -> c.crushPlants = v);
                when(falls);
                cycle("dominoMode", BribelorConfig.DominoMode.values(),
                        () -> c.dominoMode, v -> c.dominoMode = v);
                when(falls);
                slider("maxDominoChain", 1, 10, 1, () -> c.maxDominoChain,
                        v -> c.maxDominoChain = (int) Math.round(v), v -> fmt("%.0f", v));
                when(() -> falls.getAsBoolean() && c.dominoMode == BribelorConfig.DominoMode.FULL);
            }
            case "lying" -> {
                header("afterFall");
                cycle("afterFall", BribelorConfig.AfterFall.values(),
                        () -> c.afterFall, v -> c.afterFall = v);
                when(falls);
                toggle("lyingLeaves", () -> c.lyingLeaves, v -> c.lyingLeaves = v);
                when(lying);
                header("cutting");
                slider("lyingChopSpeed", 0.2, 5.0, 0.1, () -> c.lyingChopSpeed,
                        v -> c.lyingChopSpeed = v, v -> fmt("%.1fx", v));
                when(lying);
                toggle("lyingCollision", () -> c.lyingCollision,
                        v -> c.lyingCollision = v);
                when(lying);
                toggle("lyingSettle", () -> c.lyingSettle, v -> c.lyingSettle = v);
                when(lying);
                // The step is 5, so values below 0.5 can only be 0, which is labelled with the
                // translated never text.
                slider("lyingDespawnMinutes", 0, 240, 5, () -> c.lyingDespawnMinutes,
                        v -> c.lyingDespawnMinutes = (int) Math.round(v), v -> v < 0.5
                                ? Lang.tr("bribelor.config.never").getString() : fmt("%.0f min", v));
                when(lying);
            }
            case "physics" -> {
                toggle("advancedPhysics", () -> c.advancedPhysics, v -> c.advancedPhysics = v);
                header("motion");
                slider("gravityMultiplier", 0.3, 3.0, 0.1, () -> c.gravityMultiplier,
                        v -> c.gravityMultiplier = v, v -> fmt("%.1fx", v));
                when(adv);
                slider("airDrag", 0.0, 1.0, 0.05, () -> c.airDrag, v -> c.airDrag = v,
                        v -> Math.round(v * 100) + "%");
                when(adv);
                slider("naturalLean", 0.0, 1.0, 0.05, () -> c.naturalLean, v -> c.naturalLean = v,
                        v -> Math.round(v * 100) + "%");
                when(adv);
                slider("windStrength", 0.0, 1.0, 0.05, () -> c.windStrength,
                        v -> c.windStrength = v, v -> Math.round(v * 100) + "%");
                when(adv);
                slider("maxBounces", 0, 4, 1, () -> c.maxBounces,
                        v -> c.maxBounces = (int) Math.round(v), v -> fmt("%.0f", v));
                when(adv);
                header("hit");
                slider("impactBreaking", 0.0, 1.0, 0.05, () -> c.impactBreaking,
                        v -> c.impactBreaking = v, v -> Math.round(v * 100) + "%");
                when(adv);
                slider("knockback", 0.0, 2.0, 0.1, () -> c.knockback,
                        v -> c.knockback = v, v -> Math.round(v * 100) + "%");
                when(adv);
                toggle("crushFragile", () -> c.crushFragile, v -> c.crushFragile = v);
                when(adv);
                header("water");
                toggle("floatingLogs", () -> c.floatingLogs, v -> c.floatingLogs = v);
                when(adv);
                slider("waterDrift", 0.0, 2.0, 0.1, () -> c.waterDrift,
                        v -> c.waterDrift = v, v -> Math.round(v * 100) + "%");
                when(() -> c.advancedPhysics && c.floatingLogs);
            }
            case "axe" -> {
                header("throw");
                toggle("axeThrow", () -> c.axeThrow, v -> c.axeThrow = v);
                toggle("axeThrowSneak", () -> c.axeThrowSneak, v -> c.axeThrowSneak = v);
                when(throwing);
                slider("axeThrowPower", 0.3, 2.0, 0.1, () -> c.axeThrowPower,
                        v -> c.axeThrowPower = v, v -> Math.round(v * 100) + "%");
                when(throwing);
                slider("axeThrowDamage", 0.0, 3.0, 0.1, () -> c.axeThrowDamage,
                        v -> c.axeThrowDamage = v, v -> Math.round(v * 100) + "%");
                when(throwing);
                toggle("axeThrowStick", () -> c.axeThrowStick, v -> c.axeThrowStick = v);
                when(throwing);
                header("tweaks");
                toggle("axeTweaks", () -> c.axeTweaks, v -> c.axeTweaks = v);
                toggle("axeFences", () -> c.axeFences, v -> c.axeFences = v);
                when(() -> c.axeTweaks);
                toggle("axePanes", () -> c.axePanes, v -> c.axePanes = v);
                when(() -> c.axeTweaks);
                toggle("axeWalls", () -> c.axeWalls, v -> c.axeWalls = v);
                when(() -> c.axeTweaks);
                toggle("axeStairs", () -> c.axeStairs, v -> c.axeStairs = v);
                when(() -> c.axeTweaks);
            }
            case "nature" -> {
                header("leaves");
                toggle("leafSway", () -> c.leafSway, v -> c.leafSway = v);
                slider("leafSwayStrength", 0.1, 1.4, 0.1, () -> c.leafSwayStrength,
                        v -> c.leafSwayStrength = v, v -> Math.round(v * 100) + "%");
                when(() -> c.leafSway);
                toggle("fallingLeaves", () -> c.fallingLeaves, v -> c.fallingLeaves = v);
                toggle("snowEffects", () -> c.snowEffects, v -> c.snowEffects = v);
                header("bees");
                toggle("beeNests", () -> c.beeNests, v -> c.beeNests = v);
                toggle("angryBees", () -> c.angryBees, v -> c.angryBees = v);
            }
            case "effects" -> {
                header("particles");
                slider("chopParticles", 0.0, 2.0, 0.1, () -> c.chopParticles,
                        v -> c.chopParticles = v, v -> Math.round(v * 100) + "%");
                toggle("splashEffects", () -> c.splashEffects, v -> c.splashEffects = v);
                header("sound");
                toggle("fallSounds", () -> c.fallSounds, v -> c.fallSounds = v);
                toggle("cameraShake", () -> c.cameraShake, v -> c.cameraShake = v);
                slider("shakeStrength", 0.0, 2.0, 0.1, () -> c.shakeStrength,
                        v -> c.shakeStrength = v, v -> Math.round(v * 100) + "%");
                when(() -> c.cameraShake);
                header("performance");
                toggle("perBlockLight", () -> c.perBlockLight, v -> c.perBlockLight = v);
                toggle("hideInnerBlocks", () -> c.hideInnerBlocks, v -> c.hideInnerBlocks = v);
            }
            // Covers the detection tab and any tab name without a case of its own.
            default -> {
                header("limits");
                slider("maxLogs", 10, 2000, 10, () -> c.maxLogs,
                        v -> c.maxLogs = (int) Math.round(v), v -> fmt("%.0f", v));
                slider("maxLeaves", 0, 8000, 50, () -> c.maxLeaves,
                        v -> c.maxLeaves = (int) Math.round(v), v -> fmt("%.0f", v));
                slider("maxBranchReach", 1, 32, 1, () -> c.maxBranchReach,
                        v -> c.maxBranchReach = (int) Math.round(v), v -> fmt("%.0f", v));
                header("safety");
                slider("minLeaves", 0, 100, 1, () -> c.minLeaves,
                        v -> c.minLeaves = (int) Math.round(v), v -> fmt("%.0f", v));
            }
        }
        // Sets the first active state of each widget once all when() predicates are in place.
        updateActive();
    }

    /**
     * Uses reflection to copy each row's value from a newly built BribelorConfig into the live
     * one, using the row key as the public field name. Rows whose key has no matching public
     * field, or whose copy fails, are skipped without notice.
     */
    private void resetTab() {
        BribelorConfig c = Bribelor.CONFIG;
        BribelorConfig d = new BribelorConfig();
        for (Row r : rows) {
            // Headers have no key, and the language is left alone so Defaults never switches the
            // screen language.
            if (r.key() == null || r.key().equals("screenLanguage")) continue;
            try {
                Field f = BribelorConfig.class.getField(r.key());
                // Copies the value from a freshly built BribelorConfig, so the defaults are whatever
                // its field initialisers set.
                f.set(c, f.get(d));
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }

    /**
     * Header rows have no widget and are skipped; all other widgets take their active state from
     * their predicate.
     */
    private void updateActive() {
        for (Row r : rows)
            if (r.widget() != null) r.widget().active = r.enabled().getAsBoolean();
    }

    private void header(String key) {
        rows.add(new Row(Lang.tr("bribelor.config.group." + key), null, null, () -> true));
    }

    /**
     * Needs at least one row already added, since remove(-1) throws. Record fields are final, so
     * the last row is rebuilt with the new predicate.
     */
    private void when(BooleanSupplier enabled) {
        Row last = rows.remove(rows.size() - 1);
        rows.add(new Row(last.label(), last.widget(), last.key(), enabled));
    }

    /**
     * Locale.ROOT keeps a dot as decimal separator whatever the system locale, so fmt("%.1fx",
     * 1.5) gives "1.5x".
     */
    private static String fmt(String pattern, double v) {
        return String.format(Locale.ROOT, pattern, v);
    }

    /**
     * Tooltip text comes from key + ".tip" and the row label from the key itself, both under
     * bribelor.config.
     */
    private void add(String key, AbstractWidget widget) {
        String tipKey = "bribelor.config." + key + ".tip";
        widget.setTooltip(Tooltip.create(Lang.tr(tipKey)));
        rows.add(new Row(Lang.tr("bribelor.config." + key), widget, key, () -> true));
    }

    /**
     * Green on and red off; displayOnlyValue leaves only the value on the button, since
     * extractRenderState draws the label to the left. Position 0,0 is a placeholder that
     * layoutRows replaces.
     */
    private void toggle(String key, Supplier<Boolean> getter, Consumer<Boolean> setter) {
        CycleButton<Boolean> button = CycleButton
                .booleanBuilder(Lang.tr("bribelor.config.on").copy().withStyle(ChatFormatting.GREEN),
                        Lang.tr("bribelor.config.off").copy().withStyle(ChatFormatting.RED),
                        getter.get())
                .displayOnlyValue()
                .create(0, 0, WIDGET_W, 20, Lang.tr("bribelor.config." + key),
                        (b, value) -> {
                            setter.accept(value);
                            updateActive();
                        });
        add(key, button);
    }

    /**
     * Value labels come from the lowercased enum name, so ChopStyle.CARVE uses
     * bribelor.config.chopStyle.carve; Locale.ROOT keeps the lowercasing independent of the system
     * locale.
     */
    private <E extends Enum<E>> void cycle(String key, E[] values, Supplier<E> getter,
                                           Consumer<E> setter) {
        CycleButton<E> button = CycleButton.<E>builder(
                        v -> Lang.tr("bribelor.config." + key + "." + v.name().toLowerCase(Locale.ROOT)),
                        getter.get())
                .withValues(values)
                .displayOnlyValue()
                .create(0, 0, WIDGET_W, 20, Lang.tr("bribelor.config." + key),
                        (b, value) -> {
                            setter.accept(value);
                            updateActive();
                        });
        add(key, button);
    }

    private void slider(String key, double min, double max, double step, DoubleSupplier getter,
                        DoubleConsumer setter, DoubleFunction<String> format) {
        // Every slider drag step writes straight to Bribelor.CONFIG; it is only clamped and saved on
        // close.
        add(key, new ConfigSlider(0, 0, WIDGET_W, min, max, step, getter, v -> {
            setter.accept(v);
            updateActive();
        }, format));
    }

    /**
     * Headers count as full rows, so 20 rows make 520 px.
     */
    private int contentHeight() {
        return rows.size() * ROW;
    }

    /**
     * For a screen 240 px high: panelY1() is 206 and listTop() is 54, so 148 px are visible.
     */
    private int visibleHeight() {
        return panelY1() - listTop() - 4;
    }

    /**
     * Clamps the scroll first, so a resize or a shorter tab never leaves the list scrolled past
     * its end. Widgets are right-aligned 8 px inside the panel, sit 2 px down in their 26 px row,
     * and are hidden unless fully inside the list area; for example, with listTop() 54, a widget
     * at y 50 is hidden because 50 < 52.
     */
    private void layoutRows() {
        double maxScroll = Math.max(0, contentHeight() - visibleHeight());
        scroll = Mth.clamp(scroll, 0, maxScroll);
        int x = panelX1() - 8 - WIDGET_W;
        for (int i = 0; i < rows.size(); i++) {
            AbstractWidget w = rows.get(i).widget();
            if (w == null) continue;
            int y = listTop() + i * ROW - (int) scroll + 2;
            w.setX(x);
            w.setY(y);
            w.visible = y >= listTop() - 2 && y + 20 <= panelY1() - 2;
        }
    }

    /**
     * Moves one row per wheel notch, with wheel up lowering the offset; nothing moves when all
     * rows fit. Always returns true, so the event is consumed.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (contentHeight() > visibleHeight()) {
            scroll -= scrollY * ROW;
            layoutRows();
        }
        return true;
    }

    /**
     * Draws the translucent panel, its top and bottom border lines and the separator under the tab
     * title. Header rows get a dark band with an underline, and odd-indexed widget rows get a
     * faint stripe. Rows are skipped with the same position test the header labels use.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        int x0 = panelX0(), x1 = panelX1(), y0 = panelY0(), y1 = panelY1();
        g.fill(x0, y0, x1, y1, 0xB0101418);
        g.fill(x0, y0, x1, y0 + 1, 0xFF6B5333);
        g.fill(x0, y1 - 1, x1, y1, 0xFF6B5333);
        g.fill(x0, y0 + 20, x1, y0 + 21, 0x806B5333);

        for (int i = 0; i < rows.size(); i++) {
            int y = listTop() + i * ROW - (int) scroll;
            if (y < listTop() - 2 || y + ROW > y1) continue;
            if (rows.get(i).widget() == null) {
                g.fill(x0 + 2, y + ROW - 22, x1 - 2, y + ROW - 2, 0x40000000);
                g.fill(x0 + 2, y + ROW - 3, x1 - 2, y + ROW - 2, 0x906B5333);
            } else if (i % 2 == 1) {
                g.fill(x0 + 2, y, x1 - 2, y + ROW, 0x14FFFFFF);
            }
        }
    }

    /**
     * Runs after the superclass has drawn the widgets, then adds the screen title, tab title, row
     * labels and scrollbar. Header labels are placed from the scroll offset, while widget labels
     * follow the widget's own y and visibility, so each label lines up with its widget.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, title.copy().withStyle(ChatFormatting.BOLD), width / 2, 11, 0xFFE8C88A);
        g.text(font,
                Lang.tr("bribelor.config.tab." + TABS[tab]).copy().withStyle(ChatFormatting.BOLD),
                panelX0() + 8, panelY0() + 6, 0xFFE8C88A);

        for (int i = 0; i < rows.size(); i++) {
            Row r = rows.get(i);
            if (r.widget() == null) {
                int y = listTop() + i * ROW - (int) scroll;
                if (y < listTop() - 2 || y + ROW > panelY1()) continue;
                g.text(font, r.label().copy().withStyle(ChatFormatting.BOLD),
                        panelX0() + 8, y + 10, 0xFFE8C88A);
            } else if (r.widget().visible) {
                int y = r.widget().getY() + 6;
                // Space between the label start and the widget, less a 10 px gap; for width 400
                // that is 390 - 8 - 132 - 10 - 164 = 76 px, and it never falls below 20.
                int maxW = panelX1() - 8 - WIDGET_W - 10 - (panelX0() + 18);
                String label = font.plainSubstrByWidth(r.label().getString(), Math.max(20, maxW));
                g.text(font, label, panelX0() + 18, y, r.widget().active ? 0xFFFFFFFF : 0xFF8A8A8A);
            }
        }

        int content = contentHeight(), visible = visibleHeight();
        if (content > visible) {
            int x = panelX1() - 4, top = listTop();
            // Thumb height is visible squared over content, at least 12 px; with 148 visible and
            // 520 content that is 21904 / 520, so 42 px. The divisor content - visible is positive
            // inside this branch.
            int barH = Math.max(12, visible * visible / content);
            int barY = top + (int) ((visible - barH) * (scroll / (content - visible)));
            g.fill(x, top, x + 2, top + visible, 0x40FFFFFF);
            g.fill(x, barY, x + 2, barY + barH, 0xFFC8A060);
        }
    }

    /**
     * Clamping comes before saving, so the saved file holds in-range values even though sliders
     * and buttons wrote raw values during editing. Leaf sway is refreshed only when its toggle or
     * strength differs from the values recorded at opening.
     */
    @Override
    public void onClose() {
        Bribelor.CONFIG.clamp();
        Bribelor.CONFIG.save();
        BribelorClient.sendState();
        if (Bribelor.CONFIG.leafSway != swayBefore || Bribelor.CONFIG.leafSwayStrength != swayStrengthBefore) {
            LeafSway.refresh();
        }
        minecraft.gui.setScreen(parent);
    }

    /**
     * Maps the slider's 0..1 position onto min..max, snapped to the step, and passes each snapped
     * value to the setter.
     */
    private static final class ConfigSlider extends AbstractSliderButton {
        private final double min, max, step;
        private final DoubleConsumer setter;
        private final DoubleFunction<String> format;

        ConfigSlider(int x, int y, int width, double min, double max, double step,
                     DoubleSupplier getter, DoubleConsumer setter,
                     DoubleFunction<String> format) {
            // The starting position is the current config value normalised to 0..1 and clamped, so
            // an out-of-range stored value pins the knob to an end.
            super(x, y, width, 20, Component.empty(),
                    Mth.clamp((getter.getAsDouble() - min) / (max - min), 0, 1));
            this.min = min;
            this.max = max;
            this.step = step;
            this.setter = setter;
            this.format = format;
            // updateMessage returns early while format is still null, so this call is what sets
            // the first label text.
            updateMessage();
        }

        /**
         * Example with min 0.2, max 5.0, step 0.1 and position 0.5: raw is 2.6, which rounds to 26
         * steps, giving 2.6; the clamp keeps rounding from leaving the range.
         */
        private double current() {
            double raw = min + value * (max - min);
            return Mth.clamp(Math.round(raw / step) * step, min, max);
        }

        @Override
        protected void updateMessage() {
            if (format == null) return;
            setMessage(Component.literal(format.apply(current())));
        }

        @Override
        protected void applyValue() {
            // The setter always gets the snapped value, so the config only ever holds values on
            // the step grid, such as multiples of 10 for maxLogs.
            setter.accept(current());
        }
    }
}
