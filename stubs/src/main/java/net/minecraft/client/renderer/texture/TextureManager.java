// Stand-in for the game (Minecraft): the textures registered by name.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TextureManager {
    private final Map<String, Integer> prefixCounts = new ConcurrentHashMap<>();
    private final Map<ResourceLocation, DynamicTexture> textures = new ConcurrentHashMap<>();

    /** Registers the texture under a new dynamic/<name>_<n> location. */
    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        int n = prefixCounts.merge(name, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.withDefaultNamespace(String.format("dynamic/%s_%d", name, n));
        textures.put(location, texture);
        return location;
    }

    public DynamicTexture getTexture(ResourceLocation location) { return textures.get(location); }
}
