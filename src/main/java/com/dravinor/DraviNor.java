/*
 * Holds the mod's entry point and its shared configuration for mobs that climb, dig, throw blocks,
 * remember targets, broadcast to each other and keep their distance. A static initializer builds
 * one common ForgeConfigSpec, and the constructor registers it together with the thrown-block
 * entity type, the config listeners, the Forge-bus handlers and a debug packet channel. Load and
 * reload events copy the most-read options into volatile CFG_ fields and clear a per-list cache of
 * ID sets. Other classes then ask the static predicates, such as isDigger or isClimber, which
 * match an entity's or block's ResourceLocation against the configured ID lists. The configured
 * IDs are checked against the live registries at server start and again on every reload.
 */
package com.dravinor;

import com.dravinor.network.DebugDigPacket;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Mod entry class. Everything except refreshConfigCache, onConfigLoad, onConfigReload and the
 * constructor is static, so the instance Forge creates only serves to wire listeners, and the rest
 * of the mod reads config and predicates through the class itself.
 */
@Mod(DraviNor.MODID)
public class DraviNor {
    /**
     * Used as the namespace for the entity register, the packet channel's ResourceLocation and the
     * logger name, so a change here alters the IDs stored in saves and sent over the network.
     */
    public static final String MODID = "embodied_intelligence";

    /** Mirror of ModList.get().isLoaded("sona") cached at class init. */
    public static final boolean SONA_LOADED = ModList.get().isLoaded("sona");

    /** Entity types registered by this mod (thrown blocks). */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    /**
     * The builder lambda runs only when the DeferredRegister fires during registry events, not at
     * class init. It creates ThrowingBlockEntity instances through ThrowingBlockEntity::new in the
     * MISC category and registers them under "thrown_block" within MODID.
     */
    public static final RegistryObject<EntityType<ThrowingBlockEntity>> THROWN_BLOCK =
            ENTITY_TYPES.register("thrown_block", () -> EntityType.Builder
                    .<ThrowingBlockEntity>m_20704_(ThrowingBlockEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f).m_20702_(4).m_20717_(10)
                    .m_20712_("thrown_block"));

    // ===== 攀爬 =====
    public static final ForgeConfigSpec.DoubleValue CLIMB_CHANCE;
    /**
     * Read directly in canClimb, which requires current health strictly above this fraction of
     * maximum health.
     */
    public static final ForgeConfigSpec.DoubleValue CLIMB_MIN_HEALTH_RATIO;
    /**
     * Matched through idInList. Entries may be full IDs such as "minecraft:zombie" or bare paths
     * such as "zombie", and a bare path matches that path in any namespace.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> CLIMB_ENTITIES;
    // ===== 物种仇恨 =====
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> HOSTILITY_RULES;
    // ===== 智能仇恨 =====
    public static final ForgeConfigSpec.BooleanValue SMART_TARGETING;
    public static final ForgeConfigSpec.IntValue TARGET_SWITCH_INTERVAL;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> TARGETING_ENTITIES;
    public static final ForgeConfigSpec.BooleanValue TARGET_CREATIVE_PLAYERS;
    public static final ForgeConfigSpec.BooleanValue DEBUG_TARGETING;
    // ===== 挖掘 =====
    public static final ForgeConfigSpec.BooleanValue DIGGING_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIGGING_ENTITIES;
    public static final ForgeConfigSpec.DoubleValue DIGGING_MAX_HARDNESS;
    public static final ForgeConfigSpec.DoubleValue DIGGING_SPEED;
    /**
     * Declared as a double range, so callers receive a Double even though the value counts ticks.
     * Its comment treats both 0 and -1 as "no cap".
     */
    public static final ForgeConfigSpec.DoubleValue DIGGING_HARD_CAP_TICKS;
    public static final ForgeConfigSpec.DoubleValue DIG_FINISH_COOLDOWN_TICKS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIGGING_BLACKLIST;
    public static final ForgeConfigSpec.IntValue DIGGING_PERSIST_TICKS;
    public static final ForgeConfigSpec.IntValue DIGGING_MEMORY_TICKS;
    public static final ForgeConfigSpec.BooleanValue DIGGING_DROP_ITEMS;
    public static final ForgeConfigSpec.BooleanValue DIGGING_ASSIST;
    public static final ForgeConfigSpec.IntValue WANDER_AFTER_MEMORY_TICKS;
    // ===== 宽恕 =====
    public static final ForgeConfigSpec.DoubleValue FORGIVENESS_CHANCE;
    /**
     * Unlike the other entity lists, an empty list here means every entity qualifies; see
     * isForgivenessEntity.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> FORGIVENESS_ENTITIES;
    // ===== 记忆微调 =====
    public static final ForgeConfigSpec.DoubleValue MEMORY_ARRIVE_RADIUS_XZ;
    public static final ForgeConfigSpec.DoubleValue MEMORY_ARRIVE_RADIUS_Y;
    public static final ForgeConfigSpec.BooleanValue MEMORY_ARRIVE_REQUIRES_SIGHT;
    /**
     * Capped at 8 by its defineInRange, so code sizing a stack from CFG_MEMORY_BACKUP_DEPTH can
     * rely on at most 8 entries.
     */
    public static final ForgeConfigSpec.IntValue MEMORY_BACKUP_DEPTH;
    public static final ForgeConfigSpec.IntValue MEMORY_TARGET_BACKLOG_DEPTH;
    public static final ForgeConfigSpec.DoubleValue MEMORY_TRAIL_SPACING;
    public static final ForgeConfigSpec.IntValue MEMORY_EMPTY_GIVEUP_TICKS;
    public static final ForgeConfigSpec.BooleanValue MEMORY_KEEP_ORIGIN;
    public static final ForgeConfigSpec.IntValue MEMORY_TARGET_LEAD_TICKS;
    // ===== 广播拥堵控制 =====
    public static final ForgeConfigSpec.BooleanValue BROADCAST_ASSIGN_NEAREST;
    public static final ForgeConfigSpec.IntValue BROADCAST_MAX_PER_TICK;
    public static final ForgeConfigSpec.BooleanValue BROADCAST_ZONE_SPLIT;
    public static final ForgeConfigSpec.DoubleValue BROADCAST_ZONE_SIZE;
    // ===== 目标粘性 =====
    public static final ForgeConfigSpec.IntValue TARGET_LOCK_TICKS;
    public static final ForgeConfigSpec.DoubleValue TARGET_SWITCH_MARGIN;
    public static final ForgeConfigSpec.IntValue MELEE_ATTACK_COOLDOWN_TICKS;
    // ===== 攀爬风格 =====
    public static final ForgeConfigSpec.DoubleValue CLIMB_UP_SPEED;
    public static final ForgeConfigSpec.BooleanValue CLIMB_SOUND;
    // ===== 方块建造 =====
    public static final ForgeConfigSpec.BooleanValue PLACE_BLOCKS;
    public static final ForgeConfigSpec.BooleanValue PLACE_WALL_ON_LOW_HP;
    public static final ForgeConfigSpec.DoubleValue PLACE_LOW_HP_RATIO;
    // ===== 骑乘 =====
    public static final ForgeConfigSpec.BooleanValue RIDE_ON_MOB;
    public static final ForgeConfigSpec.DoubleValue RIDE_ON_MOB_RADIUS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> JOCKEY_ENTITIES;
    public static final ForgeConfigSpec.DoubleValue JOCKEY_CHANCE;
    public static final ForgeConfigSpec.DoubleValue JOCKEY_LOW_HP_RATIO;
    // ===== 投掷 =====
    public static final ForgeConfigSpec.DoubleValue THROW_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue THROW_INFECTION;
    public static final ForgeConfigSpec.BooleanValue PICKUP_SOUND;
    public static final ForgeConfigSpec.DoubleValue PICKUP_SOUND_VOLUME;
    public static final ForgeConfigSpec.IntValue THROW_COOLDOWN_TICKS;
    public static final ForgeConfigSpec.IntValue THROW_MEMORY_TICKS;
    public static final ForgeConfigSpec.DoubleValue THROW_BASE_RANGE;
    public static final ForgeConfigSpec.DoubleValue THROW_RANGE_PER_ATTACK;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> MEMORY_ENTITIES;
    public static final ForgeConfigSpec.IntValue TARGET_MEMORY_TICKS;
    // ===== 拉扯/保持距离 =====
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> KEEP_DISTANCE_ENTITIES;
    public static final ForgeConfigSpec.DoubleValue KEEP_DISTANCE_CHANCE;
    public static final ForgeConfigSpec.BooleanValue COMBAT_UTILITY_AI;
    public static final ForgeConfigSpec.DoubleValue COMBAT_AGGRESSION;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DODGE_ENTITIES;
    public static final ForgeConfigSpec.DoubleValue THROW_BREAK_MAX_HARDNESS;
    public static final ForgeConfigSpec.DoubleValue PICKUP_MIN_HARDNESS;
    public static final ForgeConfigSpec.IntValue DIGGING_MAX_TICKS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIGGING_TARGET_BLOCKS;
    public static final ForgeConfigSpec.IntValue DIGGING_TARGET_RADIUS;
    public static final ForgeConfigSpec.BooleanValue THROW_BLOCKS;

    // ===== Hive-mind / 智能 =====
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BROADCAST_ENTITIES;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BROADCAST_RECEIVERS;
    public static final ForgeConfigSpec.IntValue BROADCAST_RADIUS;
    public static final ForgeConfigSpec.IntValue BROADCAST_INTERVAL;
    public static final ForgeConfigSpec.IntValue BROADCAST_MAX_AGE_TICKS;
    public static final ForgeConfigSpec.BooleanValue BROADCAST_CHECKED_EMPTY;
    public static final ForgeConfigSpec.BooleanValue DIG_SOUND_BROADCAST;
    public static final ForgeConfigSpec.BooleanValue DEBUG_DIGGING;
    public static final ForgeConfigSpec.BooleanValue FLOW_FIELD_ENABLED;
    public static final ForgeConfigSpec.IntValue FLOW_FIELD_MIN_MOBS;
    public static final ForgeConfigSpec.IntValue FLOW_FIELD_RADIUS;
    public static final ForgeConfigSpec.IntValue FLOW_FIELD_INTERVAL;
    public static final ForgeConfigSpec.BooleanValue CLIMB_PATHFINDING;
    public static final ForgeConfigSpec.BooleanValue DIG_PATHFINDING;

    /**
     * Assigned only at the end of the static block, after every option is defined, and handed to
     * Forge in the constructor. Options defined after build() would not belong to it.
     */
    private static final ForgeConfigSpec SPEC;

    /**
     * Created during class initialization. The version supplier and both acceptors use "1", and
     * acceptMissingOr also lets a peer connect when it lacks this channel entirely, so a vanilla
     * or mod-less side is not rejected.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MODID, "debug"), () -> "1",
            NetworkRegistry.acceptMissingOr(a -> "1".equals(a)),
            NetworkRegistry.acceptMissingOr(a -> "1".equals(a)));

    // ===== 热点配置缓存（配置加载/重载时刷新）=====
    public static volatile boolean CFG_DIGGING_ENABLED;
    /**
     * Like CFG_DIGGING_ENABLED above, each CFG_ field mirrors one option and is written only by
     * refreshConfigCache. volatile makes a value written on the config thread visible to game
     * threads without locking. Until the first Loading event they hold Java defaults (false or 0),
     * so code that reads them earlier sees those defaults rather than the configured values.
     */
    public static volatile boolean CFG_CLIMB_PATHFINDING;
    public static volatile boolean CFG_COMBAT_UTILITY_AI;
    public static volatile double CFG_COMBAT_AGGRESSION;
    public static volatile int CFG_DIGGING_MEMORY_TICKS;
    public static volatile boolean CFG_DEBUG_DIGGING;
    public static volatile int CFG_DIGGING_MAX_TICKS;
    public static volatile double CFG_THROW_BREAK_MAX_HARDNESS;
    public static volatile int CFG_THROW_COOLDOWN_TICKS;
    public static volatile double CFG_THROW_BASE_RANGE;
    public static volatile double CFG_THROW_RANGE_PER_ATTACK;
    public static volatile int CFG_TARGET_MEMORY_TICKS;
    public static volatile int CFG_WANDER_AFTER_MEMORY_TICKS;
    public static volatile double CFG_MEMORY_ARRIVE_RADIUS_XZ;
    public static volatile double CFG_MEMORY_ARRIVE_RADIUS_Y;
    public static volatile boolean CFG_MEMORY_ARRIVE_REQUIRES_SIGHT;
    public static volatile double CFG_MEMORY_TRAIL_SPACING;
    public static volatile int CFG_MEMORY_BACKUP_DEPTH;
    public static volatile int CFG_MEMORY_TARGET_BACKLOG_DEPTH;
    public static volatile int CFG_MEMORY_EMPTY_GIVEUP_TICKS;
    public static volatile boolean CFG_MEMORY_KEEP_ORIGIN;
    public static volatile int CFG_MEMORY_TARGET_LEAD_TICKS;
    public static volatile boolean CFG_BROADCAST_ASSIGN_NEAREST;
    public static volatile int CFG_BROADCAST_MAX_PER_TICK;
    public static volatile boolean CFG_BROADCAST_ZONE_SPLIT;
    public static volatile double CFG_BROADCAST_ZONE_SIZE;
    public static volatile boolean CFG_BROADCAST_CHECKED_EMPTY;
    public static volatile int CFG_BROADCAST_MAX_AGE_TICKS;

    /**
     * Copies every cached option in one pass. The fields are written one by one, so a reader on
     * another thread can briefly see a mix of old and new values during a reload. Options without
     * a CFG_ mirror, such as CLIMB_CHANCE, are read live through get() at each call.
     */
    public void refreshConfigCache() {
        CFG_DIGGING_ENABLED = DIGGING_ENABLED.get();
        CFG_CLIMB_PATHFINDING = CLIMB_PATHFINDING.get();
        CFG_COMBAT_UTILITY_AI = COMBAT_UTILITY_AI.get();
        CFG_COMBAT_AGGRESSION = COMBAT_AGGRESSION.get();
        CFG_DIGGING_MEMORY_TICKS = DIGGING_MEMORY_TICKS.get();
        CFG_DEBUG_DIGGING = DEBUG_DIGGING.get();
        CFG_DIGGING_MAX_TICKS = DIGGING_MAX_TICKS.get();
        CFG_THROW_BREAK_MAX_HARDNESS = THROW_BREAK_MAX_HARDNESS.get();
        CFG_THROW_COOLDOWN_TICKS = THROW_COOLDOWN_TICKS.get();
        CFG_THROW_BASE_RANGE = THROW_BASE_RANGE.get();
        CFG_THROW_RANGE_PER_ATTACK = THROW_RANGE_PER_ATTACK.get();
        CFG_TARGET_MEMORY_TICKS = TARGET_MEMORY_TICKS.get();
        CFG_WANDER_AFTER_MEMORY_TICKS = WANDER_AFTER_MEMORY_TICKS.get();
        CFG_MEMORY_ARRIVE_RADIUS_XZ = MEMORY_ARRIVE_RADIUS_XZ.get();
        CFG_MEMORY_ARRIVE_RADIUS_Y = MEMORY_ARRIVE_RADIUS_Y.get();
        CFG_MEMORY_ARRIVE_REQUIRES_SIGHT = MEMORY_ARRIVE_REQUIRES_SIGHT.get();
        CFG_MEMORY_TRAIL_SPACING = MEMORY_TRAIL_SPACING.get();
        CFG_MEMORY_BACKUP_DEPTH = MEMORY_BACKUP_DEPTH.get();
        CFG_MEMORY_TARGET_BACKLOG_DEPTH = MEMORY_TARGET_BACKLOG_DEPTH.get();
        CFG_MEMORY_EMPTY_GIVEUP_TICKS = MEMORY_EMPTY_GIVEUP_TICKS.get();
        CFG_MEMORY_KEEP_ORIGIN = MEMORY_KEEP_ORIGIN.get();
        CFG_MEMORY_TARGET_LEAD_TICKS = MEMORY_TARGET_LEAD_TICKS.get();
        CFG_BROADCAST_ASSIGN_NEAREST = BROADCAST_ASSIGN_NEAREST.get();
        CFG_BROADCAST_MAX_PER_TICK = BROADCAST_MAX_PER_TICK.get();
        CFG_BROADCAST_ZONE_SPLIT = BROADCAST_ZONE_SPLIT.get();
        CFG_BROADCAST_ZONE_SIZE = BROADCAST_ZONE_SIZE.get();
        CFG_BROADCAST_CHECKED_EMPTY = BROADCAST_CHECKED_EMPTY.get();
        CFG_BROADCAST_MAX_AGE_TICKS = BROADCAST_MAX_AGE_TICKS.get();
        // Drops every cached ID set so the next idInList call rebuilds its set from the newly
        // loaded list. Without this, edited entity and block lists would keep matching the old
        // entries.
        ID_LIST_CACHE.clear();
    }

    /**
     * On the first load only the cache is refreshed. ID validation happens later in
     * onServerStarted, when the registries that unknownIds reads have been filled.
     */
    public void onConfigLoad(ModConfigEvent.Loading event) {
        refreshConfigCache();
    }

    public void onConfigReload(ModConfigEvent.Reloading event) {
        refreshConfigCache();
        // Runs after the refresh, so the warnings describe the lists that are now in effect.
        validateConfiguredIds();
    }

    /**
     * Static and annotated, so it is hooked by MinecraftForge.EVENT_BUS.register(DraviNor.class)
     * in the constructor. It reports configured IDs that do not match the registries once the
     * server is up.
     */
    @SubscribeEvent
    public static void onServerStarted(net.minecraftforge.event.server.ServerStartedEvent event) {
        validateConfiguredIds();
    }

    /**
     * Records the most recent projectile hit on a kiting mob in its persistent data, so code
     * elsewhere can react to the shooter. Other damage sources, projectiles with no living owner,
     * non-Mob entities and mobs that fail isKeepDistanceMob leave the data untouched.
     */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onKeepDistProjHit(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        if (!(event.getEntity() instanceof net.minecraft.world.entity.Mob mob)) {
            return;
        }
        // The per-UUID roll in isKeepDistanceMob is deterministic, so the same mob either always
        // records hits or never does.
        if (!isKeepDistanceMob(mob)) {
            return;
        }
        // Both pattern variables must bind. A projectile whose m_37282_ is not a LivingEntity,
        // such as an ownerless one, is skipped.
        if (event.getSource().m_7640_() instanceof net.minecraft.world.entity.projectile.Projectile proj
                && proj.m_37282_() instanceof net.minecraft.world.entity.LivingEntity owner) {
            net.minecraft.nbt.CompoundTag pd = mob.getPersistentData();
            // Each qualifying hit overwrites the same three keys, so only the latest hit and its
            // owner are kept. smProjHit takes the level's m_46467_ value, and the two doubles come
            // from the owner's m_20185_ and m_20189_.
            pd.m_128356_("smProjHit", mob.f_19853_.m_46467_());
            pd.m_128347_("smProjAtkX", owner.m_20185_());
            pd.m_128347_("smProjAtkZ", owner.m_20189_());
        }
    }

    /** A hostility rule "hunter;prey" keeps the prey from taking the hunter as its target. */
    @SubscribeEvent
    public static void onChangeTarget(net.minecraftforge.event.entity.living.LivingChangeTargetEvent event) {
        // A null new target means the entity is dropping its target, and that change is never
        // cancelled.
        LivingEntity target = event.getNewTarget();
        // The changing entity is passed as the attacker and the new target as the target. With the
        // default rule "minecraft:iron_golem;minecraft:zombie", a zombie switching to an iron
        // golem is cancelled, while a golem targeting a zombie passes through.
        if (target != null && suppressesAttack(event.getEntity().m_6095_(), target.m_6095_())) {
            event.setCanceled(true);
        }
    }

    /**
     * The config must be registered before the mod bus fires its config events, and the
     * DeferredRegister must be attached to the mod bus before registry events run. Both happen
     * here during mod construction.
     */
    public DraviNor() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC);
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ENTITY_TYPES.register(modBus);
        // Method references on this instance are added to the mod bus, which dispatches
        // ModConfigEvent, rather than to the Forge bus registered below.
        modBus.addListener(this::onConfigLoad);
        modBus.addListener(this::onConfigReload);
        // Registering a Class on the Forge bus hooks only its static @SubscribeEvent methods. For
        // this class that means onServerStarted, onKeepDistProjHit and onChangeTarget.
        MinecraftForge.EVENT_BUS.register(JockeyManager.class);
        MinecraftForge.EVENT_BUS.register(Forgiveness.class);
        MinecraftForge.EVENT_BUS.register(DraviNor.class);
        // Message discriminator 0 identifies DebugDigPacket on CHANNEL. Any further message must
        // use a different index, and both sides must register the same indices.
        CHANNEL.registerMessage(0, DebugDigPacket.class, DebugDigPacket::encode,
                DebugDigPacket::decode, DebugDigPacket::handle);
    }

    /**
     * Only the type list is checked here. isClimber adds the chance roll and canClimb adds the
     * health check.
     */
    private static boolean isConfiguredType(LivingEntity entity) {
        return idInList(EntityType.m_20613_(entity.m_6095_()), CLIMB_ENTITIES);
    }

    /**
     * Exact, case-sensitive comparison with no trimming. cfg "zombie" matches the ID
     * minecraft:zombie through the m_135815_ form, and so does "minecraft:zombie", but
     * "minecraft:Zombie" matches nothing.
     */
    static boolean matchesId(ResourceLocation id, String cfg) {
        return cfg.equals(id.toString()) || cfg.equals(id.m_135815_());
    }

    /**
     * Keyed by ConfigValue identity. This works because each list option is one static instance
     * for the whole run. Entries are stored exactly as written, with no trimming, so only exact
     * full-ID or path strings match. Synchronized, since a config reload clears it from the
     * config watcher's thread.
     */
    private static final java.util.Map<Object, Set<String>> ID_LIST_CACHE =
            java.util.Collections.synchronizedMap(new java.util.IdentityHashMap<>());

    /** O(1) id membership (full or short ID); rebuilt only when config changes. */
    static boolean idInList(ResourceLocation id,
                            ForgeConfigSpec.ConfigValue<List<? extends String>> cfg) {
        // An entity or block whose key lookup returns null is never treated as listed.
        if (id == null) {
            return false;
        }
        // Built the first time a list is queried after start or after refreshConfigCache, under the
        // map's lock, so a reload's clear never lands between reading the list and storing its set.
        // Later calls are plain set lookups.
        Set<String> set = ID_LIST_CACHE.computeIfAbsent(cfg, k -> {
            // Entries are copied as written. The lookup below checks both the full ID string and
            // the m_135815_ string, so an entry "husk" and an entry "minecraft:husk" both match
            // minecraft:husk.
            Set<String> built = new java.util.HashSet<>();
            for (Object o : cfg.get()) {
                built.add(String.valueOf(o));
            }
            return built;
        });
        // A bare entry matches that path in every namespace, so "zombie" would also match a modded
        // type ending in ":zombie".
        return set.contains(id.toString()) || set.contains(id.m_135815_());
    }

    /** Config entries that resolve to nothing in the loaded registries (typos,
     *  mistyped or mod-not-installed). Empty = all good. Never modifies config. */
    static java.util.List<String> unknownIds(
            ForgeConfigSpec.ConfigValue<List<? extends String>> cfg, boolean blocks) {
        // blocks picks the registry, so the same routine checks block lists and entity lists. Both
        // sets are rebuilt on every call, which is acceptable because this runs only at startup,
        // on reload and for listReport.
        var keys = blocks ? ForgeRegistries.BLOCKS.getKeys() : ForgeRegistries.ENTITY_TYPES.getKeys();
        java.util.Set<String> paths = new java.util.HashSet<>();
        for (ResourceLocation k : keys) {
            paths.add(k.m_135815_());
        }
        java.util.List<String> bad = new java.util.ArrayList<>();
        for (Object o : cfg.get()) {
            // Unlike idInList, entries are trimmed here and blank ones are skipped, so a blank
            // entry is never reported.
            String s = String.valueOf(o).trim();
            if (s.isEmpty()) {
                continue;
            }
            boolean ok;
            // A colon marks a full ID, which must parse and be present in the registry key set.
            // Without a colon the entry is compared against the m_135815_ forms of all keys. For
            // example, "minecraft:zombie" and "zombie" pass, while "zombei" is reported.
            if (s.indexOf(':') >= 0) {
                ResourceLocation id = ResourceLocation.m_135820_(s);
                // A null parse result counts as unknown rather than raising a null pointer error
                // on contains.
                ok = id != null && keys.contains(id);
            } else {
                ok = paths.contains(s);
            }
            if (!ok) {
                bad.add(s);
            }
        }
        // Entries come back in list order, and a duplicate bad entry appears once per occurrence.
        return bad;
    }

    /** Logs a warning listing the entries of one config list that match no registered ID. */
    private static void checkIds(String name,
            ForgeConfigSpec.ConfigValue<List<? extends String>> cfg, boolean blocks) {
        // Nothing is logged when every entry resolves, so a clean config produces no output.
        java.util.List<String> bad = unknownIds(cfg, blocks);
        if (!bad.isEmpty()) {
            LOGGER.warn("[具身智能] 配置 {} 含不存在的 ID（这些条目不会生效，可能是拼写错误或相关模组未安装）: {}",
                    name, bad);
        }
    }

    /**
     * Called at server start and on each reload. It checks eleven ID lists and then the hostility
     * rules, and only ever logs warnings, so a bad entry never stops loading.
     */
    public static void validateConfiguredIds() {
        // One try covers every check, so an exception in one list skips the lists after it. The
        // catch turns the exception into a single warning instead of letting it escape into the
        // event handler.
        try {
            checkIds("climbEntities", CLIMB_ENTITIES, false);
            checkIds("targetingEntities", TARGETING_ENTITIES, false);
            checkIds("diggingEntities", DIGGING_ENTITIES, false);
            checkIds("diggingBlacklist", DIGGING_BLACKLIST, true);
            checkIds("diggingTargetBlocks", DIGGING_TARGET_BLOCKS, true);
            checkIds("broadcastEntities", BROADCAST_ENTITIES, false);
            checkIds("broadcastReceiverEntities", BROADCAST_RECEIVERS, false);
            checkIds("jockeyEntities", JOCKEY_ENTITIES, false);
            checkIds("memoryEntities", MEMORY_ENTITIES, false);
            checkIds("keepDistanceEntities", KEEP_DISTANCE_ENTITIES, false);
            checkIds("dodgeEntities", DODGE_ENTITIES, false);
            // hostilityRules 条目形如 "hunter;prey"，拆开逐个校验
            var entKeys = ForgeRegistries.ENTITY_TYPES.getKeys();
            java.util.Set<String> entPaths = new java.util.HashSet<>();
            for (ResourceLocation k : entKeys) {
                entPaths.add(k.m_135815_());
            }
            java.util.List<String> badRules = new java.util.ArrayList<>();
            for (Object o : HOSTILITY_RULES.get()) {
                String rule = String.valueOf(o);
                // The limit of 2 splits at the first ';' only. "minecraft:iron_golem;zombie" gives
                // two parts that are both checked, and "a;b;c" leaves "b;c" as the second part,
                // which then fails the path lookup.
                String[] parts = rule.split(";", 2);
                // A rule with no ';' cannot be a hunter/prey pair and is reported as a whole.
                if (parts.length != 2) {
                    badRules.add(rule);
                    continue;
                }
                for (String part : parts) {
                    String s = part.trim();
                    // Parts use the same rule as unknownIds: a colon means a full ID from the
                    // registry key set, otherwise a path lookup.
                    boolean ok = s.indexOf(':') >= 0
                            ? entKeys.contains(ResourceLocation.m_135820_(s))
                            : entPaths.contains(s);
                    if (!ok) {
                        badRules.add(rule);
                        // The first failing part reports the rule and stops, so each rule appears
                        // at most once in the warning.
                        break;
                    }
                }
            }
            if (!badRules.isEmpty()) {
                LOGGER.warn("[具身智能] 配置 hostilityRules 含不存在的生物 ID: {}", badRules);
            }
        } catch (Exception e) {
            // Only the exception's toString is logged, without a stack trace.
            LOGGER.warn("[具身智能] 配置 ID 校验异常（不影响游戏）: {}", e.toString());
        }
    }

    /** 把所有 ID 列表 + 校验结果拼成文本。 */
    public static String listReport() {
        // Covers the same eleven lists as validateConfiguredIds, one line each, but leaves out
        // hostilityRules and forgivenessEntities.
        StringBuilder sb = new StringBuilder();
        appendList(sb, "climbEntities", CLIMB_ENTITIES, false);
        appendList(sb, "targetingEntities", TARGETING_ENTITIES, false);
        appendList(sb, "diggingEntities", DIGGING_ENTITIES, false);
        appendList(sb, "diggingTargetBlocks", DIGGING_TARGET_BLOCKS, true);
        appendList(sb, "diggingBlacklist", DIGGING_BLACKLIST, true);
        appendList(sb, "broadcastEntities", BROADCAST_ENTITIES, false);
        appendList(sb, "broadcastReceiverEntities", BROADCAST_RECEIVERS, false);
        appendList(sb, "jockeyEntities", JOCKEY_ENTITIES, false);
        appendList(sb, "memoryEntities", MEMORY_ENTITIES, false);
        appendList(sb, "keepDistanceEntities", KEEP_DISTANCE_ENTITIES, false);
        appendList(sb, "dodgeEntities", DODGE_ENTITIES, false);
        return sb.toString();
    }

    private static void appendList(StringBuilder sb, String name,
            ForgeConfigSpec.ConfigValue<List<? extends String>> cfg, boolean blocks) {
        java.util.List<String> bad = unknownIds(cfg, blocks);
        // "§7" and "§c" are Minecraft formatting codes, so the name and value print grey and any
        // unknown entries print red. The list prints as written, before trimming, for example
        // "§7climbEntities = [minecraft:zombie, minecraft:husk]".
        sb.append("§7").append(name).append(" = ").append(cfg.get());
        if (!bad.isEmpty()) {
            sb.append(" §c✗未知=").append(bad);
        }
        sb.append('\n');
    }

    /** True when {@code attackerType} is configured to never attack {@code targetType}. */
    public static boolean suppressesAttack(EntityType<?> attackerType, EntityType<?> targetType) {
        // Either type without an ID disables every rule and returns false.
        ResourceLocation attacker = EntityType.m_20613_(attackerType);
        ResourceLocation target = EntityType.m_20613_(targetType);
        if (attacker == null || target == null) {
            return false;
        }
        // Rules are parsed again on every call instead of cached, so edits take effect at once, at
        // a cost proportional to the number of rules per target change.
        for (Object o : HOSTILITY_RULES.get()) {
            String rule = String.valueOf(o);
            int semi = rule.indexOf(';');
            // The first ';' is the split point. An entry with no ';', with nothing before it, or
            // with it as the last character is ignored here. validateConfiguredIds reports the
            // first case, but it splits on the same character and gives the same pairs.
            if (semi <= 0 || semi >= rule.length() - 1) {
                continue;
            }
            // Sides are trimmed, unlike idInList entries, so "minecraft:iron_golem ;
            // minecraft:zombie" still applies.
            String hunter = rule.substring(0, semi).trim();
            String prey = rule.substring(semi + 1).trim();
            // The rule is one-sided. The attacker must match the prey side and the target the
            // hunter side, so the prey is restrained and the hunter is not.
            if (matchesId(attacker, prey) && matchesId(target, hunter)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSmartTargeter(LivingEntity entity) {
        // The master switch is checked first, so turning smartTargeting off disables every listed
        // type without touching the list.
        if (!SMART_TARGETING.get()) return false;
        return idInList(EntityType.m_20613_(entity.m_6095_()), TARGETING_ENTITIES);
    }

    /**
     * The answer depends only on the mob's persistent data: the "Hatred" tag is queried with the
     * target's UUID string. Whatever code writes that tag decides which targets count.
     */
    public static boolean isAggroFixTarget(LivingEntity mob, LivingEntity target) {
        return mob.getPersistentData().m_128469_("Hatred")
                .m_128441_(target.m_20148_().toString());
    }

    /** Deterministic per-UUID decision: climb only if floorMod(hash, 100) < percent. */
    public static boolean isClimber(LivingEntity entity) {
        if (!isConfiguredType(entity)) {
            return false;
        }
        // The chance becomes a whole percentage. For example, 0.3 becomes 30 and 1.0 becomes 100.
        // A threshold of 100 admits every mob, because floorMod never returns more than 99.
        int threshold = (int) Math.floor(CLIMB_CHANCE.get() * 100);
        if (threshold <= 0) {
            return false;
        }
        // floorMod keeps negative hashes within 0..99. A hash of -7 maps to 93, which fails a
        // threshold of 30. Because the UUID does not change, a mob keeps the same answer across
        // reloads unless climbChance changes.
        return Math.floorMod(entity.m_20148_().hashCode(), 100) < threshold;
    }

    /**
     * The block state is not consulted, so every block gets the same diggingSpeed multiplier.
     */
    public static float digSpeedFor(BlockState state) {
        return DIGGING_SPEED.get().floatValue();
    }

    public static boolean canClimb(LivingEntity entity) {
        // The comparison is strict. With m_21223_ at 10, m_21233_ at 20 and the default ratio of
        // 0.5, 10 is not above 10 and the mob may not climb. The check is repeated on each call,
        // so a mob that loses health stops qualifying.
        return isClimber(entity)
                && entity.m_21223_() > entity.m_21233_() * CLIMB_MIN_HEALTH_RATIO.get();
    }

    public static boolean isDigger(LivingEntity entity) {
        // Like isSmartTargeter, the master switch overrides the list.
        if (!DIGGING_ENABLED.get()) return false;
        return idInList(EntityType.m_20613_(entity.m_6095_()), DIGGING_ENTITIES);
    }

    public static boolean isBroadcaster(LivingEntity entity) {
        return idInList(EntityType.m_20613_(entity.m_6095_()), BROADCAST_ENTITIES);
    }

    public static boolean isMemoryMob(LivingEntity entity) {
        // Diggers are excluded here even when listed in memoryEntities, so callers treat diggers
        // as a separate group rather than as memory mobs.
        return idInList(EntityType.m_20613_(entity.m_6095_()), MEMORY_ENTITIES) && !isDigger(entity);
    }

    /** Deterministic per-UUID roll against keepDistanceChance: does this entity actually kite? */
    public static boolean isKeepDistanceMob(LivingEntity entity) {
        // Same deterministic UUID roll as isClimber, but read from keepDistanceChance. 0.5 gives a
        // threshold of 50, so roughly half of the listed mobs kite, and the same ones always do.
        if (!idInList(EntityType.m_20613_(entity.m_6095_()), KEEP_DISTANCE_ENTITIES)) return false;
        int threshold = (int) Math.floor(KEEP_DISTANCE_CHANCE.get() * 100);
        if (threshold <= 0) return false;
        // This shortcut gives the same result the floorMod comparison would give, and skips it.
        if (threshold >= 100) return true;
        return Math.floorMod(entity.m_20148_().hashCode(), 100) < threshold;
    }

    public static boolean isDodgeMob(LivingEntity entity) {
        return idInList(EntityType.m_20613_(entity.m_6095_()), DODGE_ENTITIES);
    }

    public static boolean isForgivenessEntity(LivingEntity entity) {
        var list = FORGIVENESS_ENTITIES.get();
        // An empty or null list opts every entity in, the reverse of the other lists, where empty
        // means no entity qualifies.
        if (list == null || list.isEmpty()) return true;
        return idInList(EntityType.m_20613_(entity.m_6095_()), FORGIVENESS_ENTITIES);
    }

    public static boolean isBroadcastReceiver(LivingEntity entity) {
        return idInList(EntityType.m_20613_(entity.m_6095_()), BROADCAST_RECEIVERS);
    }

    public static boolean isDiggingBlacklisted(BlockState state) {
        // Blocks are keyed through ForgeRegistries.BLOCKS.getKey. A null key makes idInList return
        // false, so that block is never blacklisted.
        return idInList(ForgeRegistries.BLOCKS.getKey(state.m_60734_()), DIGGING_BLACKLIST);
    }

    /** No path, or the current path is done: the mob is ready to wander. */
    public static boolean hasNoActivePath(Mob mob) {
        Path path = mob.m_21573_().m_26570_();
        return path == null || path.m_77392_();
    }

    /**
     * Static fields are initialized in source order, so this logger exists before the static block
     * below runs. It is used only by the validation methods, which run after class init.
     */
    private static final org.apache.logging.log4j.Logger LOGGER = org.apache.logging.log4j.LogManager.getLogger(MODID);

    static {
        // Every option is defined at the top level with no push/pop sections, so the config file
        // lists them flat in the order of these define calls. Reordering the calls reorders the
        // file, but keys stay the same.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // The spec validates loaded values against these bounds, so callers can treat climbChance
        // as lying within 0..1 when computing the percentage threshold.
        CLIMB_CHANCE = builder
                .comment("Chance (0-1) that a climbable mob actually climbs. 0 = off.")
                .defineInRange("climbChance", 0.3, 0.0, 1.0);
        CLIMB_MIN_HEALTH_RATIO = builder
                .comment("Climb only while health ratio is above this (0.5 = 50%).")
                .defineInRange("climbMinHealthRatio", 0.5, 0.0, 1.0);
        CLIMB_UP_SPEED = builder.comment("Vertical climb speed (0.32 = ~4.7 blocks/s).")
                .defineInRange("climbUpSpeed", 0.32, 0.05, 1.0);
        CLIMB_SOUND = builder.comment("Step sound while wall-climbing.").define("climbSound", true);
        PLACE_BLOCKS = builder.comment("Place blocks to escape geometry traps.").define("placeBlocks", true);
        PLACE_WALL_ON_LOW_HP = builder.comment("Build a defensive 2-block wall when low on health.").define("placeWallOnLowHp", true);
        PLACE_LOW_HP_RATIO = builder.comment("Health ratio that triggers the defensive wall.").defineInRange("placeLowHpRatio", 0.3, 0.05, 1.0);
        RIDE_ON_MOB = builder.comment("Baby mobs ride nearby mobs (jockey style).").define("rideOnMob", true);
        RIDE_ON_MOB_RADIUS = builder.comment("Max distance to a mount before hopping on.").defineInRange("rideOnMobRadius", 1.0, 0.5, 8.0);
        // Each list validator accepts only String elements, which is why the predicates above can
        // treat entries as text through String.valueOf.
        JOCKEY_ENTITIES = builder.comment("Entity types whose babies can ride (isBaby required).")
                .defineList("jockeyEntities",
                        java.util.List.of("minecraft:zombie", "minecraft:zombie_villager", "minecraft:husk",
                                "minecraft:drowned", "minecraft:zombified_piglin", "crimson_steves_mobs:creesteve"),
                        o -> o instanceof String);
        JOCKEY_CHANCE = builder.comment("Chance that a listed baby spawns with a mount.").defineInRange("jockeyChance", 1.0, 0.0, 1.0);
        JOCKEY_LOW_HP_RATIO = builder.comment("Jockey dismounts below this health ratio.").defineInRange("jockeyLowHpRatio", 0.5, 0.05, 1.0);
        THROW_DAMAGE = builder.comment("Fallback damage for thrown blocks (mobs with ATTACK_DAMAGE use their own).")
                .defineInRange("throwDamage", 4.0, 0.5, 40.0);
        THROW_BLOCKS = builder.comment("Throw blocks at out-of-reach targets.").define("throwBlocks", true);
        THROW_INFECTION = builder.comment("Thrown hits spread Sona infection (needs Sona).")
                .define("throwInfection", true);
        PICKUP_SOUND = builder.comment("Pickup pop sound for mobs.")
                .define("pickupSound", true);
        PICKUP_SOUND_VOLUME = builder.comment("Pickup sound volume.")
                .defineInRange("pickupSoundVolume", 0.35, 0.0, 1.0);
        THROW_COOLDOWN_TICKS = builder.comment("Ticks between throws (30 = 1.5s).")
                .defineInRange("throwCooldownTicks", 30, 4, 1200);
        THROW_MEMORY_TICKS = builder.comment("Keep blind-throwing at the last seen position for this long.")
                .defineInRange("throwMemoryTicks", 100, 0, 1200);
        THROW_BASE_RANGE = builder.comment("Base throw range; actual = base + attack damage * per-attack.")
                .defineInRange("throwBaseRange", 8.0, 4.0, 64.0);
        THROW_RANGE_PER_ATTACK = builder.comment("Extra throw range per point of attack damage.")
                .defineInRange("throwRangePerAttack", 8.0, 0.0, 64.0);
        // The default is empty, so by default no entity is a memory mob through this list.
        MEMORY_ENTITIES = builder
                .comment("Entity types with last-seen memory + blind throwing (diggers always have it).")
                .defineList("memoryEntities", java.util.List.of(), o -> o instanceof String);
        TARGET_MEMORY_TICKS = builder.comment("Max ticks to investigate the last seen position.")
                .defineInRange("targetMemoryTicks", 600, 0, 12000);
        KEEP_DISTANCE_ENTITIES = builder
                .comment("Entity types that never approach (keep weapon reach + orbit). Empty = off.")
                .defineList("keepDistanceEntities", java.util.List.of(), o -> o instanceof String);
        KEEP_DISTANCE_CHANCE = builder.comment("Chance (per UUID) that a listed mob actually kites.")
                .defineInRange("keepDistanceChance", 0.5, 0.0, 1.0);
        DODGE_ENTITIES = builder.comment("Entity types that dodge all projectiles (arc prediction, 16 blocks). Empty = off.")
                .defineList("dodgeEntities", java.util.List.of(), o -> o instanceof String);
        COMBAT_UTILITY_AI = builder.comment("Utility-score combat decisions (rush/orbit/dart/retreat) instead of coin flips. false = legacy logic.")
                .define("combatUtilityAi", true);
        COMBAT_AGGRESSION = builder.comment("Combat aggression multiplier for the utility AI: >1 rushes/faces more, <1 kites more.")
                .defineInRange("combatAggression", 1.0, 0.2, 3.0);
        // The range starts at -1 so that the documented "off" value is accepted. Consumers must
        // test for it rather than compare hardness directly.
        THROW_BREAK_MAX_HARDNESS = builder.comment("Thrown blocks directly break blocks at or below this hardness. -1 = off.")
                .defineInRange("throwBreakMaxHardness", 1.0, -1.0, 50.0);
        PICKUP_MIN_HARDNESS = builder.comment("Min block hardness for pick-up/throw/place. -1 = any BlockItem.")
                .defineInRange("pickupMinHardness", 1.25, -1.0, 50.0);
        // -1 means unlimited, so consumers reading CFG_DIGGING_MAX_TICKS must check for a negative
        // value before comparing tick counts.
        DIGGING_MAX_TICKS = builder.comment("Max ticks per block before skipping it. -1 = unlimited.")
                .defineInRange("diggingMaxTicks", 2000, -1, 100000);
        DIGGING_TARGET_BLOCKS = builder.comment("Blocks idle diggers seek and dig. Empty = off.")
                .defineList("diggingTargetBlocks", java.util.List.of("minecraft:chest", "minecraft:trapped_chest",
                        "minecraft:barrel", "minecraft:spawner", "minecraft:beacon"), o -> o instanceof String);
        DIGGING_TARGET_RADIUS = builder.comment("Scan radius for target blocks (0 = off).")
                .defineInRange("diggingTargetRadius", 16, 0, 64);
        BROADCAST_ENTITIES = builder
                .comment("Hive-mind senders: share target position with nearby receivers.")
                .defineList("broadcastEntities", java.util.List.of("minecraft:zombie", "minecraft:husk", "minecraft:drowned", "minecraft:zombie_villager", "minecraft:zombified_piglin"), o -> o instanceof String);
        BROADCAST_RECEIVERS = builder.comment("Hive-mind receivers: update memory from senders. Empty = off.")
                .defineList("broadcastReceiverEntities", java.util.List.of("minecraft:zombie", "minecraft:husk", "minecraft:drowned", "minecraft:zombie_villager", "minecraft:zombified_piglin"), o -> o instanceof String);
        BROADCAST_RADIUS = builder.comment("Broadcast radius in blocks.")
                .defineInRange("broadcastRadius", 32, 4, 128);
        BROADCAST_INTERVAL = builder.comment("Ticks between broadcasts.")
                .defineInRange("broadcastInterval", 20, 5, 200);
        BROADCAST_MAX_AGE_TICKS = builder.comment("Do not broadcast memories older than this many ticks (stale intel). 0 = unlimited.")
                .defineInRange("broadcastMaxAgeTicks", 6000, 0, 72000);
        BROADCAST_CHECKED_EMPTY = builder.comment("When a mob reaches a remembered spot and finds nothing there, it tells nearby hive members to drop that spot (checked-empty intel).")
                .define("broadcastCheckedEmpty", true);
        DIG_SOUND_BROADCAST = builder.comment("Digging noise broadcasts target position (auto-off with Attract to Sound).")
                .define("digSoundBroadcast", true);
        FLOW_FIELD_ENABLED = builder.comment("Shared flow-field pathfinding fallback for groups.")
                .define("flowFieldEnabled", true);
        FLOW_FIELD_MIN_MOBS = builder.comment("Min diggers on one target before a flow field is built.")
                .defineInRange("flowFieldMinMobs", 3, 2, 32);
        FLOW_FIELD_RADIUS = builder.comment("Flow-field radius in blocks.")
                .defineInRange("flowFieldRadius", 20, 8, 48);
        CLIMB_PATHFINDING = builder.comment("Conservative A* climb edges (only when no path exists and the target is clearly above/below). Off by default.")
                .define("climbPathfinding", false);
        FLOW_FIELD_INTERVAL = builder.comment("Ticks between flow-field rebuilds.")
                .defineInRange("flowFieldInterval", 20, 5, 200);
        DIG_PATHFINDING = builder.comment("A* treats diggable blocks as expensive instead of blocked (diggers only).")
                .define("digPathfinding", true);
        CLIMB_ENTITIES = builder
                .comment("Entity types that can climb walls (full or short IDs). Empty = off.")
                .defineList("climbEntities",
                        java.util.List.of("minecraft:zombie", "minecraft:husk", "minecraft:drowned",
                                "minecraft:zombie_villager", "minecraft:zombified_piglin"),
                        o -> o instanceof String);
        // Entries are "hunter;prey" pairs and are parsed by suppressesAttack. The default lets
        // iron golems be hunted by zombies without zombies targeting them back.
        HOSTILITY_RULES = builder
                .comment("One-sided hate rules: hunter;prey -> prey stops attacking hunter.")
                .defineList("hostilityRules", java.util.List.of("minecraft:iron_golem;minecraft:zombie"),
                        o -> o instanceof String);
        SMART_TARGETING = builder
                .comment("Smart targeting: health-priority acquisition, switch to closer targets.")
                .define("smartTargeting", true);
        TARGET_SWITCH_INTERVAL = builder
                .comment("Ticks between closer-target re-checks while pursuing (20 = 1s).")
                .defineInRange("targetSwitchInterval", 8, 1, 1200);
        TARGETING_ENTITIES = builder
                .comment("Entity types using smart targeting.")
                .defineList("targetingEntities",
                        java.util.List.of("minecraft:zombie", "minecraft:husk", "minecraft:drowned",
                                "minecraft:zombie_villager", "minecraft:zombified_piglin"),
                        o -> o instanceof String);
        TARGET_CREATIVE_PLAYERS = builder
                .comment("Treat creative (invulnerable) players as valid targets.")
                .define("targetCreativePlayers", true);
        DEBUG_TARGETING = builder
                .comment("Log targeting decisions (diagnostic only).")
                .define("debugTargeting", false);
        DIGGING_ENABLED = builder
                .comment("Master switch for digging.")
                .define("diggingEnabled", true);
        DIGGING_ENTITIES = builder
                .comment("Entity types that can dig.")
                .defineList("diggingEntities",
                        java.util.List.of("minecraft:zombie", "minecraft:husk", "minecraft:drowned",
                                "minecraft:zombie_villager", "minecraft:zombified_piglin"),
                        o -> o instanceof String);
        // The default of -1 sits at the lower bound and means no hardness limit.
        DIGGING_MAX_HARDNESS = builder
                .comment("Blocks harder than this are never dug. -1 = no limit.")
                .defineInRange("diggingMaxHardness", -1.0, -1.0, 10000.0);
        DIGGING_SPEED = builder
                .comment("Dig speed multiplier (1.0 = vanilla bare hand).")
                .defineInRange("diggingSpeed", 1.0, 0.05, 100.0);
        // The -1 to 20000 range admits both documented "no cap" values, 0 and -1.
        DIGGING_HARD_CAP_TICKS = builder
                .comment("Per-block dig time cap. 0 or -1 = no cap.")
                .defineInRange("diggingHardCapTicks", 400.0, -1.0, 20000.0);
        DIG_FINISH_COOLDOWN_TICKS = builder.comment("Cooldown after breaking a block (0 = continuous).")
                .defineInRange("digFinishCooldownTicks", 0.0, 0.0, 200.0);
        DIGGING_BLACKLIST = builder
                .comment("Blocks that are never dug.")
                .defineList("diggingBlacklist", java.util.List.of(), o -> o instanceof String);
        DIGGING_PERSIST_TICKS = builder.comment("Keep finishing the current block after losing the target (0 = stop).")
                .defineInRange("diggingPersistTicks", 60, 0, 1200);
        DIGGING_MEMORY_TICKS = builder.comment("Keep digging toward the last seen target position for this long.")
                .defineInRange("diggingMemoryTicks", 600, 0, 12000);
        DIGGING_DROP_ITEMS = builder
                .comment("Dug blocks drop items.")
                .define("diggingDropItems", false);
        DIGGING_ASSIST = builder
                .comment("Idle diggers help the nearest digging mob.")
                .define("diggingAssist", true);
        WANDER_AFTER_MEMORY_TICKS = builder.comment("After reaching/giving up the last-seen position, pause searching (no idle target-block digging, no assisting) for this many ticks (60 = 3s). 0 = off.")
                .defineInRange("wanderAfterMemoryTicks", 0, 0, 1200);
        // forgivenessEntities below selects which mobs this chance applies to, with an empty list
        // meaning every mob.
        FORGIVENESS_CHANCE = builder.comment("Chance (0-1) that a mob forgives a same-species attacker instead of retaliating. 0 = off.")
                .defineInRange("forgivenessChance", 0.5, 0.0, 1.0);
        FORGIVENESS_ENTITIES = builder
                .comment("Mobs taking part in same-species forgiveness (empty = all mobs).")
                .defineList("forgivenessEntities",
                        java.util.List.of(), o -> o instanceof String);
        MEMORY_ARRIVE_RADIUS_XZ = builder.comment("Memory arrival check: horizontal square radius (blocks). Mob must be within +/- this on X and Z.")
                .defineInRange("memoryArriveRadiusXZ", 2.0, 0.5, 8.0);
        MEMORY_ARRIVE_RADIUS_Y = builder.comment("Memory arrival check: vertical tolerance (blocks up/down).")
                .defineInRange("memoryArriveRadiusY", 1.5, 0.5, 8.0);
        MEMORY_ARRIVE_REQUIRES_SIGHT = builder.comment("Memory arrival also requires clear line of sight (a wall between mob and the spot does NOT count as arrived).")
                .define("memoryArriveRequiresSight", true);
        // Its comment describes what each depth keeps, and 0 turns the stack off entirely.
        MEMORY_BACKUP_DEPTH = builder.comment("How many previous last-seen positions to keep on the memory stack (1 = previous target, 3 = previous/prev-prev/prev-prev-prev, 0 = off).")
                .defineInRange("memoryBackupDepth", 6, 0, 8);
        MEMORY_TARGET_BACKLOG_DEPTH = builder.comment("Queue size for unvisited previous-target positions (FIFO). When a target is switched, its last spot is queued; arriving anywhere removes nearby queue entries. 0 = off.")
                .defineInRange("memoryTargetBacklogDepth", 8, 0, 32);
        MEMORY_TRAIL_SPACING = builder.comment("When the SAME target moves farther than this (blocks), push the old last-seen point onto the memory stack (a trail of recent sightings). 0 = only target switches / broadcasts create backups.")
                .defineInRange("memoryTrailSpacing", 8.0, 0.0, 64.0);
        MEMORY_EMPTY_GIVEUP_TICKS = builder.comment("After losing the target, if this many ticks pass (default 1200 = 60s) and the mob has clear line of sight to the remembered spot (it is empty now), give up that memory and try the previous one. 0 = off.")
                .defineInRange("memoryEmptyGiveUpTicks", 1200, 0, 12000);
        MEMORY_KEEP_ORIGIN = builder.comment("Remember the position where the current hunt started (first sighting) and use it as the last fallback after the memory stack is exhausted.")
                .define("memoryKeepOrigin", true);
        MEMORY_TARGET_LEAD_TICKS = builder.comment("Lead ticks for fast-moving targets: memory point is shifted along the target's velocity (max 4 blocks). 0 = raw last-seen position.")
                .defineInRange("memoryTargetLeadTicks", 10, 0, 40);
        BROADCAST_ASSIGN_NEAREST = builder.comment("Only the nearest receiver reacts to a broadcast memory point (prevents many mobs crowding the same spot).")
                .define("broadcastAssignNearest", true);
        BROADCAST_MAX_PER_TICK = builder.comment("Global budget: max broadcasts per tick across all mobs (0 = unlimited).")
                .defineInRange("broadcastMaxPerTick", 8, 0, 256);
        BROADCAST_ZONE_SPLIT = builder.comment("Zone split: only one mob per grid cell handles a broadcast target, so large groups spread out instead of piling onto one area.")
                .define("broadcastZoneSplit", true);
        BROADCAST_ZONE_SIZE = builder.comment("Grid cell size (blocks) for broadcast zone split.")
                .defineInRange("broadcastZoneSize", 16.0, 4.0, 64.0);
        TARGET_LOCK_TICKS = builder.comment("After switching targets, keep the new one this many ticks before allowing another switch (anti-flap).")
                .defineInRange("targetLockTicks", 20, 0, 200);
        TARGET_SWITCH_MARGIN = builder.comment("A new target must be this many blocks closer to justify a switch.")
                .defineInRange("targetSwitchMargin", 1.5, 0.0, 16.0);
        MELEE_ATTACK_COOLDOWN_TICKS = builder
                .comment("Cooldown (ticks) between custom rush/dart melee attacks; 20 = about one hit per second like vanilla zombies. 0 = no cooldown.")
                .defineInRange("meleeAttackCooldownTicks", 20, 0, 200);
        DEBUG_DIGGING = builder.comment("Log digging decisions (diagnostic only).").define("debugDigging", false);

        // Built once, after every define call, and kept in the private SPEC field that the
        // constructor registers.
        SPEC = builder.build();
    }
}
