// Stand-in for the launcher (what Forge's mod launcher does for Mixin), a plain stand-in written for this project.
package standin;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Starts the stand-in game: bootstraps the real Mixin with the stand-in service, adds the mod
 * jar's mixin configs (manifest attribute MixinConfigs), moves Mixin to its DEFAULT phase, then
 * runs standin.server.Main.run(args) inside the game's TransformingClassLoader.
 *
 * Arguments: --mod <mod jar> (required), --seed <n>, --client. The working directory holds
 * config/ and logs/. Mixin can be bootstrapped once per JVM, so main runs once per JVM.
 */
public final class Launcher {
    private static boolean started;

    private Launcher() {}

    public static void main(String[] args) throws Exception {
        Path modJar = null;
        boolean client = false;
        for (int i = 0; i < args.length; i++) {
            if ("--mod".equals(args[i]) && i + 1 < args.length) modJar = Path.of(args[++i]);
            else if ("--client".equals(args[i])) client = true;
        }
        if (modJar == null) {
            System.err.println("Usage: standin.Launcher --mod <mod jar> [--seed <n>] [--client]");
            throw new IllegalArgumentException("--mod <path to the mod jar> is required");
        }
        if (!Files.isRegularFile(modJar)) throw new IllegalArgumentException("No mod jar at " + modJar);

        ClassLoader game = start(modJar, client);
        Thread.currentThread().setContextClassLoader(game);
        Class<?> main = Class.forName("standin.server.Main", true, game);
        Method run = main.getMethod("run", String[].class);
        try {
            run.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception ex) throw ex;
            if (cause instanceof Error err) throw err;
            throw e;
        }
    }

    /** Bootstraps Mixin for the mod jar and returns the game's class loader. */
    static synchronized ClassLoader start(Path modJar, boolean client) throws IOException {
        if (started) throw new IllegalStateException("Mixin can be bootstrapped once per JVM; the launcher already ran");
        started = true;
        TransformingClassLoader loader = new TransformingClassLoader(modJar.toAbsolutePath(),
                Launcher.class.getClassLoader());
        StandinMixinService.loader = loader;
        System.setProperty("mixin.service", StandinMixinService.class.getName());
        System.setProperty("mixin.bootstrapService", StandinMixinBootstrap.class.getName());

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment()
                .setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        String configs = mixinConfigs(modJar);
        if (configs != null) {
            for (String config : configs.split(",")) {
                if (!config.isBlank()) Mixins.addConfiguration(config.trim());
            }
        }
        StandinMixinService.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        return loader;
    }

    /** The MixinConfigs attribute of the jar's manifest, or null. */
    private static String mixinConfigs(Path jar) throws IOException {
        try (JarFile file = new JarFile(jar.toFile())) {
            Manifest manifest = file.getManifest();
            return manifest == null ? null : manifest.getMainAttributes().getValue("MixinConfigs");
        }
    }
}
