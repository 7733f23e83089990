// Stand-in for the launcher (what Forge's mod launcher does for Mixin), a plain stand-in written for this project.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Child-first loader of the game: defines every stand-in game class and every mod class itself,
 * passing the bytes through the Mixin transformer; libraries (Java, Mixin, ASM, log4j, Guava,
 * night-config, Gson) and the launcher's own classes in package standin come from the parent.
 */
public class TransformingClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    /** Packages whose classes this loader defines (when the parent's classpath or the mod jar has them). */
    private static final List<String> OWN = List.of("net.minecraft.", "net.minecraftforge.", "com.mojang.",
            "com.scarasol.", "net.bettercombat.", "standin.");

    private final ClassLoader parent;
    private final URLClassLoader modJar;
    private final Path modJarPath;

    public TransformingClassLoader(Path modJarPath, ClassLoader parent) {
        super("standin-game", parent);
        this.parent = parent;
        this.modJarPath = modJarPath;
        try {
            this.modJar = new URLClassLoader(new URL[] { modJarPath.toUri().toURL() }, null);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** True for the launcher's own classes: directly in package standin, loaded by the parent. */
    private static boolean isLauncherClass(String name) {
        return name.startsWith("standin.") && name.indexOf('.', "standin.".length()) < 0;
    }

    /** Libraries always come from the parent. */
    private static final List<String> DELEGATED = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.", "org.apache.logging.", "com.google.", "com.electronwill.");

    /** True when this loader defines the class itself rather than asking the parent. */
    boolean isOwn(String name) {
        if (isLauncherClass(name)) return false;
        for (String p : DELEGATED) {
            if (name.startsWith(p)) return false;
        }
        for (String p : OWN) {
            if (name.startsWith(p)) return true;
        }
        return modJar.findResource(name.replace('.', '/') + ".class") != null;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isOwn(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = findClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes;
        try {
            bytes = classBytes(name);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        if (bytes == null) throw new ClassNotFoundException(name);
        bytes = StandinMixinService.transform(name, bytes);
        if (bytes == null) throw new ClassNotFoundException(name);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            String pkg = name.substring(0, dot);
            if (getDefinedPackage(pkg) == null) {
                try {
                    definePackage(pkg, null, null, null, null, null, null, null);
                } catch (IllegalArgumentException alreadyDefined) {
                    // another thread defined it
                }
            }
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** The untransformed bytes of a class: the mod jar first, then the parent's classpath; null when absent. */
    byte[] classBytes(String name) throws IOException {
        String path = name.replace('.', '/') + ".class";
        URL url = modJar.findResource(path);
        if (url == null) url = parent.getResource(path);
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    /** True when this loader has defined the class. */
    boolean isLoaded(String name) {
        return findLoadedClass(name.replace('/', '.')) != null;
    }

    /** Resources come from the mod jar first, then the parent. */
    @Override
    public URL getResource(String name) {
        URL url = modJar.findResource(name);
        return url != null ? url : parent.getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        List<URL> urls = new java.util.ArrayList<>(Collections.list(modJar.findResources(name)));
        urls.addAll(Collections.list(parent.getResources(name)));
        return Collections.enumeration(urls);
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        URL url = getResource(name);
        if (url == null) return null;
        try {
            return url.openStream();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
