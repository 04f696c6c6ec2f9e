// Stand-in host's -javaagent: boots Mixin with the configs of fabric.mod.json and hands loaded classes to it.
package net.fabricmc.loader.impl.launch;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public final class MixinAgent implements ClassFileTransformer {
    // Never targets: the JDK, libraries, this loader, and the mixin packages themselves (added in premain).
    private final List<String> skip = new ArrayList<>(List.of("java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/", "com/google/", "org/slf4j/", "org/junit/", "org/opentest4j/",
            "org/apiguardian/", "org/apache/", "org/codehaus/", "it/unimi/", "org/joml/", "org/lwjgl/", "net/fabricmc/loader/"));
    private IMixinTransformer transformer;

    public static void premain(String args, Instrumentation inst) {
        MixinBootstrap.init();
        for (var mod : FabricLoaderImpl.INSTANCE.mods())
            if (mod.has("mixins")) for (JsonElement e : mod.getAsJsonArray("mixins"))
                Mixins.addConfiguration(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
        MixinAgent agent = new MixinAgent();
        for (Config c : Mixins.getConfigs()) agent.skip.add(c.getConfig().getMixinPackage().replace('.', '/'));
        // One JVM runs the integrated server and the client, so client mixins apply too.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        StandInMixinService.phases.accept(MixinEnvironment.Phase.DEFAULT);
        agent.transformer = ((StandInMixinService) MixinService.getService()).transformer();
        inst.addTransformer(agent);
    }

    @Override public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
        if (loader == null || redefined != null || name == null || skip.stream().anyMatch(name::startsWith)) return null;
        try {
            String n = name.replace('/', '.');
            byte[] out = transformer.transformClassBytes(n, n, bytes);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            // The JVM drops exceptions thrown here silently, so, as the game does when a mixin of a required config
            // fails, the run stops here with the reason, written to the process's own stderr (a test runner's capture
            // of System.err would be lost with the halt).
            PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
            err.println("Mixin failed on " + name);
            t.printStackTrace(err);
            Runtime.getRuntime().halt(1);
            return null;
        }
    }
}
