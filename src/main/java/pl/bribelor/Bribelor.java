/*
 * Wires the mod into the game at startup. The static fields build the block, block-entity and
 * entity definitions while the class loads, and onInitialize then registers them under the
 * matching keys after loading the configuration. It also registers two client-to-server payloads
 * and hooks block-use, block-break, disconnect and end-of-tick events. DISABLED_PLAYERS is shared
 * state: the toggle payload handler adds or removes a player, and the disconnect handler removes
 * the entry, so the setting lasts one session. Block breaks go to TreeFeller.onBlockBreak before
 * they happen, and ChopTracker and TreeFeller get a call at the end of every server tick.
 */
package pl.bribelor;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityDataRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bribelor: scinanie drzew od dolu. Rejestruje bloki, encje, pakiety i zdarzenia
 * moda.
 */
public class Bribelor implements ModInitializer {

    /**
     * The namespace for every identifier made by id(), and also the logger's name.
     */
    public static final String MOD_ID = "bribelor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Klody drzew (tag bribelor:tree_logs). */
    public static final TagKey<Block> TREE_LOGS =
            TagKey.create(Registries.BLOCK, id("tree_logs"));
    /** Liscie drzew (tag bribelor:tree_leaves). */
    public static final TagKey<Block> TREE_LEAVES =
            TagKey.create(Registries.BLOCK, id("tree_leaves"));
    /** Bloki poprawnej gleby (tag bribelor:tree_soil). */
    public static final TagKey<Block> TREE_SOIL =
            TagKey.create(Registries.BLOCK, id("tree_soil"));

    /** Pniak pozostaly po scietym drzewie. */
    public static final ResourceKey<Block> STUMP_KEY =
            ResourceKey.create(Registries.BLOCK, id("stump"));
    /**
     * Wood-like block with strength 2.0. noOcclusion is needed because the stump's shape is only
     * half a block tall, so faces next to it must still be drawn.
     */
    public static final StumpBlock STUMP = new StumpBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
                    .noOcclusion()
                    .setId(STUMP_KEY));
    /**
     * The type is bound to STUMP alone, so a StumpBlockEntity is valid only at positions holding
     * that block.
     */
    public static final BlockEntityType<StumpBlockEntity> STUMP_BLOCK_ENTITY =
            FabricBlockEntityTypeBuilder.create(StumpBlockEntity::new, STUMP).build();

    /** Naciety fragment klody. */
    public static final ResourceKey<Block> NOTCHED_LOG_KEY =
            ResourceKey.create(Registries.BLOCK, id("notched_log"));
    /**
     * Uses the same wood properties as the stump. noOcclusion matters here because the hitbox
     * narrows with each notch and no longer fills the block.
     */
    public static final NotchedLogBlock NOTCHED_LOG = new NotchedLogBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
                    .noOcclusion()
                    .setId(NOTCHED_LOG_KEY));
    /**
     * Bound to NOTCHED_LOG alone, which is what lets NotchedLogBlock cast the block entity at its
     * own positions.
     */
    public static final BlockEntityType<NotchedLogBlockEntity> NOTCHED_LOG_BLOCK_ENTITY =
            FabricBlockEntityTypeBuilder.create(NotchedLogBlockEntity::new, NOTCHED_LOG).build();

    /** Niezniszczalny blok kolizji lezacego pnia. */
    public static final ResourceKey<Block> TRUNK_COLLIDER_KEY =
            ResourceKey.create(Registries.BLOCK, id("lying_trunk"));
    /**
     * Strength -1 makes the block unbreakable by players, and the 3,600,000 blast resistance keeps
     * explosions from removing it. It drops nothing, never suffocates, never conducts redstone,
     * and PushReaction.BLOCK keeps pistons from moving it. randomTicks makes it receive random
     * block ticks.
     */
    public static final TrunkColliderBlock TRUNK_COLLIDER = new TrunkColliderBlock(
            BlockBehaviour.Properties.of()
                    .strength(-1f, 3_600_000f)
                    .noLootTable()
                    .noOcclusion()
                    .randomTicks()
                    .isSuffocating((s, l, p) -> false)
                    .isRedstoneConductor((s, l, p) -> false)
                    .pushReaction(PushReaction.BLOCK)
                    .sound(SoundType.WOOD)
                    .setId(TRUNK_COLLIDER_KEY));

    /** Drzewo w locie. */
    public static final ResourceKey<EntityType<?>> FALLING_TREE_KEY =
            ResourceKey.create(Registries.ENTITY_TYPE, id("falling_tree"));
    /**
     * One-by-one box, tracked by clients within 10 chunks, with updateInterval 1 so clients get
     * its position every tick while it falls.
     */
    public static final EntityType<FallingTreeEntity> FALLING_TREE = EntityType.Builder
            .of(FallingTreeEntity::new, MobCategory.MISC)
            .sized(1.0f, 1.0f)
            .clientTrackingRange(10)
            .updateInterval(1)
            .build(FALLING_TREE_KEY);

    /** Rzucony toporek. */
    public static final ResourceKey<EntityType<?>> THROWN_AXE_KEY =
            ResourceKey.create(Registries.ENTITY_TYPE, id("thrown_axe"));
    /**
     * Half-block box with eye height 0.13. Clients track it within 4 chunks and are updated only
     * every 20 ticks.
     */
    public static final EntityType<ThrownAxe> THROWN_AXE = EntityType.Builder
            .of(ThrownAxe::new, MobCategory.MISC)
            .noLootTable()
            .sized(0.5f, 0.5f)
            .eyeHeight(0.13f)
            .clientTrackingRange(4)
            .updateInterval(20)
            .build(THROWN_AXE_KEY);

    /** Gracze z wylaczona automatyka (toggle 'wylacz automatyke'). */
    public static final Set<UUID> DISABLED_PLAYERS = ConcurrentHashMap.newKeySet();

    /** Globalna konfiguracja; ladowana przy inicjalizacji. */
    public static BribelorConfig CONFIG = new BribelorConfig();

    /**
     * Every mod identifier goes through here, for example id("stump") gives bribelor:stump.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Config is loaded first because later steps, such as advancement awards, read Bribelor.CONFIG.
     */
    @Override
    public void onInitialize() {
        CONFIG = BribelorConfig.load();

        // Pniak + jego BE.
        Registry.register(BuiltInRegistries.BLOCK, STUMP_KEY, STUMP);
        // Registered under the same path as the block it belongs to, right after that block.
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id("stump"),
                STUMP_BLOCK_ENTITY);
        // Naciety fragment klody: BE niesie oryginalny stan, a getDrops
        // zwraca jego blok.
        Registry.register(BuiltInRegistries.BLOCK, NOTCHED_LOG_KEY, NOTCHED_LOG);
        Registry.register(BuiltInRegistries.BLOCK, TRUNK_COLLIDER_KEY, TRUNK_COLLIDER);
        // Uses the path "notched_log", the same path as NOTCHED_LOG_KEY.
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                id("notched_log"), NOTCHED_LOG_BLOCK_ENTITY);

        // Postep drzewiarza (statystyka + kamienie milowe).
        BribelorProgress.init();

        // Ksztalt drzewa w locie trafia do danych encji.
        FabricEntityDataRegistry.register(id("tree_shape"), TreeShape.SERIALIZER);
        Registry.register(BuiltInRegistries.ENTITY_TYPE, FALLING_TREE_KEY, FALLING_TREE);
        Registry.register(BuiltInRegistries.ENTITY_TYPE, THROWN_AXE_KEY, THROWN_AXE);

        // --- Toggle 'wylacz automatyke' dla gracza (per-sesja, bez zapisu) ---
        PayloadTypeRegistry.serverboundPlay().register(
                ToggleBribelorPayload.TYPE, ToggleBribelorPayload.CODEC);
        // Both payloads are registered only for the serverbound direction. Each type is registered
        // here before its receiver is attached below.
        PayloadTypeRegistry.serverboundPlay().register(
                ChopLyingPayload.TYPE, ChopLyingPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(ToggleBribelorPayload.TYPE,
                (payload, context) -> {
                    // enabled=true removes the player from the disabled set, and enabled=false
                    // adds them. Sending the same value twice leaves the set as it was.
                    UUID id = context.player().getUUID();
                    if (payload.enabled()) DISABLED_PLAYERS.remove(id);
                    else DISABLED_PLAYERS.add(id);
                });
        // Ciecie lezacego drzewa wskazanego przez klienta.
        ServerPlayNetworking.registerGlobalReceiver(ChopLyingPayload.TYPE,
                (payload, context) -> {
                    // The id is looked up only in the sender's own level. An id that is unknown
                    // there, or that belongs to any entity other than a FallingTreeEntity, is
                    // ignored.
                    Entity e = context.player().level().getEntity(payload.entityId());
                    if (e instanceof FallingTreeEntity tree) {
                        tree.chopLying(context.player(), payload.index());
                    }
                });

        // AxeTweaks is initialised before its use-block callback is registered on the next line.
        AxeTweaks.init();
        UseBlockCallback.EVENT.register((player, level, hand, hit) ->
                AxeTweaks.onUseBlock(player, level, hand, hit));
        // Po zniszczeniu bloku obslugiwanego przez AxeTweaks zapomnij jego pozycje.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, be) -> {
            // The filter limits forget calls to blocks AxeTweaks treats as adjustable, so breaking
            // any other block leaves its data untouched.
            if (AxeTweaks.adjustable(state.getBlock()))
                AxeTweaks.forget(level, pos);
        });
        // Because the entry is dropped here, a player who reconnects starts with automation
        // enabled again.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                DISABLED_PLAYERS.remove(handler.getPlayer().getUUID()));

        ServerTickEvents.END_SERVER_TICK.register(ChopTracker::tick);
        ServerTickEvents.END_SERVER_TICK.register(TreeFeller::tickResend);
        // In Fabric's BEFORE event, a false return from this handler cancels the break.
        // TreeFeller.onBlockBreak's result therefore decides whether the normal break goes ahead.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, be) ->
                TreeFeller.onBlockBreak(level, player, pos, state));

        LOGGER.info("Bribelor gotowy - zetnij drzewo od dolu!");
    }
}
