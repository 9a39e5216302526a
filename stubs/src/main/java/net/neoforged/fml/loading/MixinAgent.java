// Stand-in for NeoForge's mod loader: applies mixin configs with the served Mixin library.
package net.neoforged.fml.loading;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

/** Java agent: boots Mixin, adds every mod's mixin configs and transforms the app's classes. */
public final class MixinAgent {
  private static final String[] SKIPPED = {
    "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "com.llamalad7.",
    "org.objectweb.", "com.google.", "org.junit.", "org.opentest4j.", "org.apache.", "net.jodah."
  };

  private MixinAgent() {}

  public static void premain(String args, Instrumentation inst) throws IOException {
    // Named outright: Mixin's service lookup breaks on the launchwrapper service it also ships.
    System.setProperty("mixin.service", MixinAgentService.class.getName());
    // Log4j has no implementation here; its simple logger is chosen up front instead of complaining.
    System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    MixinBootstrap.init();
    // The host is a singleplayer client with an integrated server: client mixins apply too.
    MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
    Enumeration<URL> tomls = ClassLoader.getSystemResources("META-INF/neoforge.mods.toml");
    while (tomls.hasMoreElements()) {
      addConfigs(tomls.nextElement());
    }
    MixinExtrasBootstrap.init();
    MixinAgentService service = (MixinAgentService) MixinService.getService();
    service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
    inst.addTransformer(new Transformer(service));
  }

  /** Adds the config of every {@code [[mixins]]} table of one mods.toml. */
  private static void addConfigs(URL toml) throws IOException {
    try (BufferedReader in = new BufferedReader(
        new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
      boolean inMixins = false;
      // A line scan, not a TOML parser: only a one-line config = "..." entry inside a [[mixins]]
      // table is picked up.
      for (String line; (line = in.readLine()) != null; ) {
        line = line.strip();
        if (line.startsWith("[")) {
          inMixins = line.replace(" ", "").equals("[[mixins]]");
        } else if (inMixins && line.startsWith("config")) {
          int open = line.indexOf('"');
          int close = line.indexOf('"', open + 1);
          if (open >= 0 && close > open && line.substring(6, open).strip().equals("=")) {
            Mixins.addConfiguration(line.substring(open + 1, close));
          }
        }
      }
    }
  }

  private record Transformer(MixinAgentService service) implements ClassFileTransformer {
    @Override
    public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined,
        ProtectionDomain domain, byte[] bytes) {
      if (internalName == null || redefined != null || loader != ClassLoader.getSystemClassLoader()) {
        return null;
      }
      String name = internalName.replace('/', '.');
      for (String prefix : SKIPPED) {
        if (name.startsWith(prefix)) {
          return null;
        }
      }
      try {
        byte[] out = service.transformer().transformClassBytes(name, name, bytes);
        return out == bytes ? null : out;
      } catch (Throwable t) {
        // The JVM drops exceptions thrown here silently; make a failed mixin visible.
        System.err.println("[MixinAgent] transforming " + name + " failed:");
        t.printStackTrace();
        return null;
      }
    }
  }
}
