// Stand-in for Forge 43's mod loading (FML), a plain stand-in written for this project.
package standin.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads a mod jar as Forge does: reads META-INF/mods.toml, fills ModList, constructs the @Mod
 * class with its mod bus, registers its @Mod.EventBusSubscriber classes, fires RegisterEvent for
 * each registry, and loads the configs the mod registered (config/&lt;modid&gt;-common.toml),
 * re-reading a config file when it changes (tick()).
 */
public final class ModLoader {
    private static final Logger LOGGER = LogManager.getLogger("ModLoader");
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    /** The mods the stand-in host itself provides. */
    private static final List<String> HOST_MODS = List.of("minecraft", "forge", "sona", "bettercombat");
    /** Game classes whose static initialisers register the game's own objects, before any mod's. */
    private static final List<String> VANILLA_REGISTRATIONS = List.of("net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.entity.EntityType");

    /** A loaded config file and the file stamp it was read at. */
    private static final class LoadedConfig {
        final ModConfig config;
        final IEventBus bus;
        final Path file;
        FileTime modified;
        long size;

        LoadedConfig(ModConfig config, IEventBus bus, Path file) {
            this.config = config;
            this.bus = bus;
            this.file = file;
        }
    }

    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static final List<LoadedConfig> CONFIGS = new ArrayList<>();

    private ModLoader() {}

    /** Loads the mod jar for the given side. */
    public static void load(Path modJar, Dist dist) {
        FMLEnvironment.dist = dist;
        try (JarFile jar = new JarFile(modJar.toFile())) {
            List<String> modIds = readModIds(jar, modJar);
            Map<String, String> modClasses = new LinkedHashMap<>();
            List<ClassNode> subscribers = new ArrayList<>();
            scan(jar, modClasses, subscribers);

            Set<String> loaded = new LinkedHashSet<>(modIds);
            loaded.addAll(HOST_MODS);
            ModList.get().setLoaded(loaded);
            for (String cls : VANILLA_REGISTRATIONS) {
                try {
                    Class.forName(cls, true, ModLoader.class.getClassLoader());
                } catch (ClassNotFoundException absent) {
                    // that part of the game is not there
                }
            }

            for (String modId : modIds) {
                String mainClass = modClasses.get(modId);
                if (mainClass == null) {
                    throw new IllegalStateException("No @Mod(\"" + modId + "\") class in " + modJar);
                }
                IEventBus modBus = new EventBus(modId);
                MOD_BUSES.put(modId, modBus);
                ModLoadingContext.get().setActiveModId(modId);
                FMLJavaModLoadingContext.get().setModEventBus(modBus);
                int configsBefore = ModLoadingContext.get().getConfigs().size();
                LOGGER.info("Loading mod {} ({})", modId, mainClass);
                classFor(mainClass).getConstructor().newInstance();
                registerSubscribers(modId, modBus, subscribers, dist);
                for (IForgeRegistry<?> registry : ForgeRegistries.all()) {
                    modBus.post(new RegisterEvent(registry));
                }
                // Forge posts its setup events (common setup, then the side's own setup) on the
                // mod bus after registration. This stub posts none of them, so a mod's setup
                // listeners never run.
                List<ModConfig> configs = ModLoadingContext.get().getConfigs();
                for (ModConfig config : configs.subList(configsBefore, configs.size())) {
                    // Forge loads SERVER configs from the world's serverconfig folder when a
                    // server starts. Here every config the mod registered, whatever its type, is
                    // read from the config folder right after the mod is constructed.
                    LoadedConfig lc = new LoadedConfig(config, modBus, Path.of("config", config.getFileName()));
                    CONFIGS.add(lc);
                    read(lc);
                    modBus.post(new ModConfigEvent.Loading(config));
                }
            }
            ModLoadingContext.get().setActiveModId("minecraft");
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read mod jar " + modJar, e);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ite ? ite.getCause() : e;
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new IllegalStateException("Cannot construct the mod", cause);
        }
    }

    /** Called each server tick: re-reads a config file whose modification changed and fires Reloading. */
    public static void tick() {
        // Forge watches loaded config files for changes on a background file watcher. This stub
        // has no watcher: a change is noticed only when this method is called, by comparing each
        // file's modification time and size with the ones stamped at the last read.
        for (LoadedConfig lc : CONFIGS) {
            FileTime modified;
            long size;
            try {
                modified = Files.getLastModifiedTime(lc.file);
                size = Files.size(lc.file);
            } catch (IOException e) {
                continue; // being replaced, or removed: keep the loaded values
            }
            if (modified.equals(lc.modified) && size == lc.size) continue;
            LOGGER.info("Config file {} changed, reloading", lc.file);
            try {
                read(lc);
            } catch (RuntimeException e) {
                LOGGER.error("Failed to reload config file {}: {}", lc.file, e.toString());
                stamp(lc);
                continue;
            }
            lc.bus.post(new ModConfigEvent.Reloading(lc.config));
        }
    }

    /** The mod buses of the loaded mods, in loading order (the client posts its mod-bus events to each). */
    public static java.util.Collection<IEventBus> modBuses() {
        return java.util.List.copyOf(MOD_BUSES.values());
    }

        /** The mod bus of a loaded mod, or null. */
    public static IEventBus modBus(String modId) {
        return MOD_BUSES.get(modId);
    }

    /** Reads a config file (written with defaults and comments when missing), corrects it and loads it into its spec. */
    private static void read(LoadedConfig lc) {
        try {
            Files.createDirectories(lc.file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean existed = Files.exists(lc.file);
        try (CommentedFileConfig file = CommentedFileConfig.builder(lc.file).preserveInsertionOrder()
                .onFileNotFound(FileNotFoundAction.CREATE_EMPTY).sync().build()) {
            file.load();
            int corrected = lc.config.getSpec().correct(file);
            if (!existed) {
                LOGGER.info("Writing default config file {}", lc.file);
                file.save();
            } else if (corrected > 0) {
                LOGGER.warn("Configuration file {} is not correct. Correcting", lc.file);
                file.save();
            }
            lc.config.getSpec().setConfig(file);
        }
        stamp(lc);
        LOGGER.debug("Loaded config file {}", lc.file);
    }

    private static void stamp(LoadedConfig lc) {
        try {
            lc.modified = Files.getLastModifiedTime(lc.file);
            lc.size = Files.size(lc.file);
        } catch (IOException e) {
            lc.modified = null;
        }
    }

    /** The modId of each [[mods]] entry of META-INF/mods.toml. */
    private static List<String> readModIds(JarFile jar, Path modJar) throws IOException {
        JarEntry entry = jar.getJarEntry("META-INF/mods.toml");
        if (entry == null) throw new IllegalStateException(modJar + " is not a Forge mod: it has no META-INF/mods.toml");
        CommentedConfig toml;
        try (Reader reader = new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8)) {
            toml = new TomlParser().parse(reader);
        }
        List<Config> mods = toml.get("mods");
        if (mods == null || mods.isEmpty()) throw new IllegalStateException("mods.toml of " + modJar + " lists no [[mods]]");
        List<String> ids = new ArrayList<>();
        for (Config mod : mods) {
            ids.add(Objects.requireNonNull(mod.<String>get("modId"), "modId missing in mods.toml"));
        }
        return ids;
    }

    /** Reads the jar's class files with ASM (loading none): @Mod classes by id, and @EventBusSubscriber classes. */
    private static void scan(JarFile jar, Map<String, String> modClasses, List<ClassNode> subscribers) throws IOException {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry e = entries.nextElement();
            if (!e.getName().endsWith(".class") || e.getName().endsWith("module-info.class")) continue;
            ClassNode node = new ClassNode();
            try (InputStream in = jar.getInputStream(e)) {
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
            if (node.visibleAnnotations == null) continue;
            for (AnnotationNode a : node.visibleAnnotations) {
                if (MOD_DESC.equals(a.desc)) {
                    modClasses.put((String) value(a, "value"), node.name.replace('/', '.'));
                } else if (SUBSCRIBER_DESC.equals(a.desc)) {
                    subscribers.add(node);
                }
            }
        }
    }

    /** Registers each subscriber class of the mod on its bus (FORGE or MOD) when its sides include dist. */
    private static void registerSubscribers(String modId, IEventBus modBus, List<ClassNode> subscribers, Dist dist)
            throws ClassNotFoundException {
        for (ClassNode node : subscribers) {
            AnnotationNode a = node.visibleAnnotations.stream().filter(x -> SUBSCRIBER_DESC.equals(x.desc))
                    .findFirst().orElseThrow();
            String owner = (String) value(a, "modid");
            if (owner != null && !owner.isEmpty() && !owner.equals(modId)) continue;
            Object sides = value(a, "value");
            if (sides instanceof List<?> list) {
                boolean match = false;
                for (Object side : list) {
                    if (side instanceof String[] en && en[1].equals(dist.name())) match = true;
                }
                if (!match) continue;
            }
            Object bus = value(a, "bus");
            boolean modBusWanted = bus instanceof String[] en && "MOD".equals(en[1]);
            String name = node.name.replace('/', '.');
            LOGGER.debug("Auto-subscribing {} to {} bus", name, modBusWanted ? "MOD" : "FORGE");
            (modBusWanted ? modBus : MinecraftForge.EVENT_BUS).register(classFor(name));
        }
    }

    private static Object value(AnnotationNode a, String name) {
        if (a.values == null) return null;
        for (int i = 0; i + 1 < a.values.size(); i += 2) {
            if (name.equals(a.values.get(i))) return a.values.get(i + 1);
        }
        return null;
    }

    private static Class<?> classFor(String name) throws ClassNotFoundException {
        return Class.forName(name, true, ModLoader.class.getClassLoader());
    }
}
