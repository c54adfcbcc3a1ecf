// Stand-in for the game (Minecraft): a key binding, pressed here with press().
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new ConcurrentHashMap<>();
    private final String name;
    private final String category;
    private int clickCount;

    /**
     * Unlike the game, type and key code are dropped.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        ALL.put(name, this);
    }

    public static KeyMapping byName(String name) { return ALL.get(name); }

    public String getName() { return name; }

    public String getCategory() { return category; }

    public synchronized void press() { clickCount++; }

    /** True once for each press not yet consumed. */
    public synchronized boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
