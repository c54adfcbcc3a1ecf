// Stand-in for the game (Minecraft): the English lines of the game and of every mod on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Language {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static Language instance;
    private final Map<String, String> lines = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    private Language() {
        ClassLoader loader = Language.class.getClassLoader();
        try {
            // The namespaces are the game's own and the mod ids that each mods.toml declares.
            Set<String> namespaces = new LinkedHashSet<>();
            namespaces.add("minecraft");
            for (Enumeration<URL> e = loader.getResources("META-INF/mods.toml"); e.hasMoreElements(); ) {
                Matcher m = MOD_ID.matcher(read(e.nextElement()));
                while (m.find()) namespaces.add(m.group(1));
            }
            for (String namespace : namespaces) {
                for (Enumeration<URL> e = loader.getResources("assets/" + namespace + "/lang/en_us.json"); e.hasMoreElements(); ) {
                    // Unlike the game, which turns %d and %f placeholders into %s on load, this
                    // stub keeps each line as read.
                    JsonParser.parseString(read(e.nextElement())).getAsJsonObject()
                            .entrySet().forEach(entry -> lines.put(entry.getKey(), entry.getValue().getAsString()));
                }
            }
        } catch (IOException e) {
            // The game logs an unreadable file and goes on; this stub fails the whole load.
            throw new UncheckedIOException(e);
        }
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public String getOrDefault(String key) { return lines.getOrDefault(key, key); }

    public boolean has(String key) { return lines.containsKey(key); }
}
