// Stand-in for the Mixin runtime: there is none here, so this runs the init TAIL handlers of the mod's mixins.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.jar.Manifest;

/**
 * Reads the mixin configs that the jar manifests name (MixinConfigs) and, when a target screen's
 * init (m_7856_, found through the config's refmap) ends, runs each @Inject(at = @At("TAIL"))
 * handler on a view of that screen: an instance of the mixin class whose state is the target's,
 * so widgets it adds land on the target and its rebuild rebuilds the target.
 */
public final class Mixins {
    private record Handler(Class<?> target, Class<?> mixin, Method method) {}

    private static List<Handler> handlers;
    private static final Map<Object, Map<Class<?>, Object>> VIEWS = Collections.synchronizedMap(new WeakHashMap<>());

    private Mixins() {}

    public static void afterInit(Object target) {
        for (Handler handler : handlers()) {
            // Only an exact class match runs here, whereas Mixin changes the target class itself,
            // so subclasses that call the target's init run the injected code too.
            if (handler.target() != target.getClass()) continue;
            Object view = VIEWS.computeIfAbsent(target, t -> new HashMap<>())
                    .computeIfAbsent(handler.mixin(), Mixins::newView);
            if (view instanceof Screen screen) ((Screen) target).shareStateWith(screen);
            try {
                // The CallbackInfo is never cancellable here, whereas Mixin makes it cancellable
                // when the @Inject sets cancellable = true.
                handler.method().invoke(view, new CallbackInfo(handler.method().getName(), false));
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A concrete subclass of the mixin (which may be abstract), made at run time. */
    private static Object newView(Class<?> mixin) {
        try {
            // The handler runs on a separate generated instance that shares the target's state,
            // whereas Mixin merges the mixin's members into the target class.
            Class<?> concrete = new ByteBuddy().subclass(mixin).make()
                    .load(mixin.getClassLoader(), ClassLoadingStrategy.Default.WRAPPER).getLoaded();
            return Screen.class.isAssignableFrom(mixin)
                    ? concrete.getDeclaredConstructor(Component.class).newInstance(Component.m_237119_())
                    : concrete.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make mixin " + mixin.getName(), e);
        }
    }

    private static synchronized List<Handler> handlers() {
        if (handlers != null) return handlers;
        List<Handler> found = new ArrayList<>();
        ClassLoader loader = Mixins.class.getClassLoader();
        try {
            for (Enumeration<URL> e = loader.getResources("META-INF/MANIFEST.MF"); e.hasMoreElements(); ) {
                String configs;
                try (InputStream in = e.nextElement().openStream()) {
                    configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                }
                if (configs == null) continue;
                for (String config : configs.split(",")) readConfig(loader, config.trim(), found);
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read the mixin configs", e);
        }
        handlers = found;
        return found;
    }

    private static JsonObject readJson(ClassLoader loader, String name) throws IOException {
        URL url = loader.getResource(name);
        if (url == null) throw new IOException("Missing " + name);
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static void readConfig(ClassLoader loader, String config, List<Handler> found) throws IOException, ReflectiveOperationException {
        JsonObject json = readJson(loader, config);
        JsonObject mappings = json.has("refmap") ? readJson(loader, json.get("refmap").getAsString()).getAsJsonObject("mappings") : new JsonObject();
        List<JsonElement> names = new ArrayList<>();
        for (String key : FMLEnvironment.dist.isClient() ? new String[]{"mixins", "client"} : new String[]{"mixins", "server"}) {
            if (json.has(key)) json.getAsJsonArray(key).forEach(names::add);
        }
        for (JsonElement name : names) {
            Class<?> mixin = Class.forName(json.get("package").getAsString() + "." + name.getAsString(), false, loader);
            ClassNode node = new ClassNode();
            try (InputStream in = loader.getResourceAsStream(mixin.getName().replace('.', '/') + ".class")) {
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            }
            List<Class<?>> targets = new ArrayList<>();
            for (Object type : (List<?>) value(annotation(node.visibleAnnotations, node.invisibleAnnotations, Mixin.class), "value")) {
                targets.add(Class.forName(((Type) type).getClassName(), false, loader));
            }
            JsonObject refs = mappings.getAsJsonObject(node.name);
            for (MethodNode method : node.methods) {
                AnnotationNode inject = annotation(method.visibleAnnotations, method.invisibleAnnotations, Inject.class);
                if (inject == null) continue;
                boolean initTail = false;
                for (Object target : (List<?>) value(inject, "method")) {
                    String mapped = refs != null && refs.has((String) target) ? refs.get((String) target).getAsString() : (String) target;
                    initTail |= mapped.replaceAll("\\(.*", "").equals("m_7856_");
                }
                for (Object at : (List<?>) value(inject, "at")) initTail &= "TAIL".equals(value((AnnotationNode) at, "value"));
                // Only TAIL injections into m_7856_ are kept, and every other @Inject and every
                // other mixin feature is ignored here, while Mixin applies them all.
                if (!initTail) continue;
                // The handler must take a CallbackInfo alone, so one that also takes further
                // parameters fails here with NoSuchMethodException.
                Method handler = mixin.getDeclaredMethod(method.name, CallbackInfo.class);
                handler.setAccessible(true);
                for (Class<?> target : targets) found.add(new Handler(target, mixin, handler));
            }
        }
    }

    /** The annotation of that type, kept for run time or in the class file only. */
    private static AnnotationNode annotation(List<AnnotationNode> visible, List<AnnotationNode> invisible, Class<?> type) {
        for (List<AnnotationNode> annotations : Arrays.asList(visible, invisible)) {
            if (annotations == null) continue;
            for (AnnotationNode a : annotations) if (a.desc.equals(Type.getDescriptor(type))) return a;
        }
        return null;
    }

    private static Object value(AnnotationNode annotation, String name) {
        for (int i = 0; annotation != null && annotation.values != null && i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) return annotation.values.get(i + 1);
        }
        return List.of();
    }
}
