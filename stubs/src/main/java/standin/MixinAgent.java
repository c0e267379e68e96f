// Stand-in for the NeoForge mod loader's Mixin launch (agent), written from this project's calls.
package standin;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

// Weaves the mod's mixins into the host's classes as they load: java -javaagent:stubs-1.0.0.jar.
public class MixinAgent {
    public static void premain(String args, Instrumentation inst) {
        System.setProperty("mixin.service", MixinService.class.getName());
        // Mixin's own log is silent here, so a mixin whose target class is missing must fail, not warn.
        System.setProperty("mixin.debug.strict.targets", "true");
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Mixins.addConfiguration("fenmelor.mixins.json");
        IMixinTransformer mixins = ((MixinService) org.spongepowered.asm.service.MixinService.getService()).transformer();
        inst.addTransformer(new ClassFileTransformer() {
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null) return null;
                try {
                    return mixins.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                } catch (Throwable e) {
                    // The JVM drops a transformer's failure and loads the class unwoven: stop the run instead, telling
                    // Mixin's error on the process's own stderr (a test runner may hold System.err in a buffer).
                    e.printStackTrace(new PrintStream(new FileOutputStream(FileDescriptor.err), true));
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }
}
