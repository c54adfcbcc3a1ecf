// Stand-in for Forge's mod loading: finds each mod by its META-INF/mods.toml and loads it as Forge does.
package standin;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * For each mod: constructs its @Mod class, registers its @Mod.EventBusSubscriber classes whose side
 * matches on their bus, then on the client posts the key mapping registration and the client set-up
 * on the mod's bus. Runs once, as the game loads its mods once.
 */
public final class ModLoader {
    private static boolean loaded;

    private ModLoader() {}

    public static synchronized void loadMods(Dist dist) {
        if (loaded) return;
        loaded = true;
        FMLEnvironment.dist = dist;
        ClassLoader loader = ModLoader.class.getClassLoader();
        try {
            for (Enumeration<URL> e = loader.getResources("META-INF/mods.toml"); e.hasMoreElements(); ) {
                List<Class<?>> classes = new ArrayList<>();
                for (String name : classNames(e.nextElement())) classes.add(Class.forName(name, false, loader));
                IEventBus modBus = new EventBus();
                for (Class<?> type : classes) {
                    if (type.isAnnotationPresent(Mod.class)) type.getDeclaredConstructor().newInstance();
                }
                for (Class<?> type : classes) {
                    Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                    // modid is ignored here; Forge registers a subscriber only for the mod whose
                    // id it names, by default the mod in that file.
                    if (subscriber == null || !Arrays.asList(subscriber.value()).contains(dist)) continue;
                    (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                }
                if (dist.isClient()) {
                    modBus.post(new RegisterKeyMappingsEvent(Minecraft.m_91087_().keyMappings));
                    modBus.post(new FMLClientSetupEvent());
                }
            }
        } catch (IOException | ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException("Cannot load the mods", e);
        }
    }

    /** The classes beside the mods.toml, in its folder or jar. */
    private static List<String> classNames(URL modsToml) throws IOException, URISyntaxException {
        List<String> names = new ArrayList<>();
        if (modsToml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) modsToml.openConnection()).getJarFile()) {
                jar.stream().map(j -> j.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root = Path.of(modsToml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class"))
                        .forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
            }
        }
        names.replaceAll(n -> n.substring(0, n.length() - ".class".length()).replace('/', '.'));
        names.removeIf(n -> n.endsWith("module-info") || n.endsWith("package-info"));
        return names;
    }
}
