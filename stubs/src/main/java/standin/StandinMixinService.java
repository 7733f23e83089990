// Stand-in for the launcher (what Forge's mod launcher does for Mixin), a plain stand-in written for this project.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.service.mojang.LoggerAdapterLog4j2;
import org.spongepowered.asm.util.IConsumer;

/**
 * The Mixin service of the stand-in launcher: gives Mixin the classes and their bytes through the
 * game's TransformingClassLoader, receives the transformer factory, and keeps the phase switch
 * that moves the environment to DEFAULT.
 */
public class StandinMixinService extends MixinServiceAbstract
        implements IClassProvider, IClassBytecodeProvider, IClassTracker {

    /** Set by the Launcher before Mixin starts. */
    static volatile TransformingClassLoader loader;
    // Static: Mixin may construct the service more than once; the running one hands these over.
    private static IMixinTransformer transformer;
    private static volatile IMixinTransformerFactory transformerFactory;
    private static volatile IConsumer<MixinEnvironment.Phase> phaseConsumer;

    @Override
    public String getName() { return "Standin"; }

    @Override
    public boolean isValid() { return true; }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) {
            transformerFactory = factory;
        }
        super.offer(internal);
    }

    @Override
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
        super.wire(phase, phaseConsumer);
        StandinMixinService.phaseConsumer = phaseConsumer;
    }

    /** Moves Mixin to the given phase (DEFAULT before the first target class loads). */
    static void gotoPhase(MixinEnvironment.Phase phase) {
        if (phaseConsumer == null) throw new IllegalStateException("Mixin did not wire the phase switch");
        phaseConsumer.accept(phase);
    }

    /** Runs the Mixin transformer over a class's bytes; untouched bytes when Mixin is not up yet. */
    static synchronized byte[] transform(String name, byte[] bytes) {
        if (transformer == null) {
            if (transformerFactory == null) return bytes;
            transformer = transformerFactory.createTransformer();
        }
        return transformer.transformClassBytes(name, name, bytes);
    }

    @Override
    protected ILogger createLogger(String name) { return new LoggerAdapterLog4j2(name); }

    @Override
    public IClassProvider getClassProvider() { return this; }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() { return this; }

    @Override
    public ITransformerProvider getTransformerProvider() { return null; }

    @Override
    public IClassTracker getClassTracker() { return this; }

    @Override
    public IMixinAuditTrail getAuditTrail() { return null; }

    @Override
    public Collection<String> getPlatformAgents() { return List.of(); }

    @Override
    public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual("standin"); }

    @Override
    public InputStream getResourceAsStream(String name) { return loader.getResourceAsStream(name); }

    // IClassProvider

    @Override
    public URL[] getClassPath() { return new URL[0]; }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, loader);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, StandinMixinService.class.getClassLoader());
    }

    // IClassBytecodeProvider

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        String binaryName = name.replace('/', '.');
        // runTransformers is ignored: the node is always parsed from the untransformed class
        // bytes, whereas Mixin's bytecode-provider contract runs the platform's transformers over
        // them when it is true.
        byte[] bytes = loader.classBytes(binaryName);
        if (bytes == null) throw new ClassNotFoundException(binaryName);
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    // IClassTracker

    @Override
    public void registerInvalidClass(String className) {}

    @Override
    public boolean isClassLoaded(String className) { return loader.isLoaded(className); }

    @Override
    public String getClassRestrictions(String className) { return ""; }
}
