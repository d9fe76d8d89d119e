// Stand-in for Fabric Loader's start (not served here): reads fabric.mod.json from the classpath,
// weaves the mixin configs it names with the real Mixin library, creates the entrypoints and calls
// every "client" one. It must run before any mixin target class is loaded.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.fabricmc.api.ClientModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class StandInLoader {
    private static final Map<String, List<Object>> ENTRYPOINTS = new LinkedHashMap<>();
    private static final ThreadLocal<Boolean> WEAVING = ThreadLocal.withInitial(() -> false);
    private static boolean booted;

    private StandInLoader() {
    }

    public static synchronized void boot() throws Exception {
        if (booted) return;
        booted = true;
        ClassLoader loader = StandInLoader.class.getClassLoader();
        JsonObject mod;
        try (var in = new InputStreamReader(loader.getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(in).getAsJsonObject();
        }

        MixinBootstrap.init();
        // Each mixins entry is read as a plain string; Fabric Loader also accepts an object naming
        // a config and its environment, which this stub cannot read.
        for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
        MixinEnvironment env = MixinEnvironment.getDefaultEnvironment();
        env.setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = StandInMixinService.factory.createTransformer();
        MixinExtrasBootstrap.init();
        transformer.couldTransformClass(env, "java.lang.Object");
        ByteBuddyAgent.install().addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader classLoader, String name, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (classLoader == null || redefined != null || name == null || WEAVING.get()) return null;
                WEAVING.set(true);
                try {
                    String dotted = name.replace('/', '.');
                    byte[] woven = transformer.transformClassBytes(dotted, dotted, bytes);
                    return woven == bytes ? null : woven;
                } catch (Throwable t) {
                    StandInMixinService.ERRORS.add("weaving " + name + ": " + t);
                    return null;
                } finally {
                    WEAVING.set(false);
                }
            }
        });
        env.audit();
        if (!StandInMixinService.ERRORS.isEmpty()) {
            throw new IllegalStateException("Mixin errors: " + StandInMixinService.ERRORS);
        }

        for (Map.Entry<String, JsonElement> kind : mod.getAsJsonObject("entrypoints").entrySet()) {
            List<Object> instances = new ArrayList<>();
            for (JsonElement name : kind.getValue().getAsJsonArray()) {
                // Each entrypoint is a class name built with its no-argument constructor; Fabric
                // Loader also accepts objects naming a language adapter, and method or field
                // references.
                instances.add(Class.forName(name.getAsString(), true, loader).getDeclaredConstructor().newInstance());
            }
            ENTRYPOINTS.put(kind.getKey(), instances);
        }
        // Only the "client" entrypoints are run; Fabric Loader runs the "main" ones first, which
        // this stub creates but never calls.
        for (ClientModInitializer client : entrypoints("client", ClientModInitializer.class)) {
            client.onInitializeClient();
        }
    }

    public static <T> List<T> entrypoints(String kind, Class<T> type) {
        return ENTRYPOINTS.getOrDefault(kind, List.of()).stream().map(type::cast).toList();
    }
}
