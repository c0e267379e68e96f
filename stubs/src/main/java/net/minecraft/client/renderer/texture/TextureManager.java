// Stand-in for Minecraft 1.21.1 (TextureManager), written from this project's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, NativeImage> textures = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();

    // Each registration of a name gets the next number: minecraft:dynamic/<name>_1, _2, ...
    public ResourceLocation register(String name, DynamicTexture texture) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", "dynamic/" + name + "_" + counts.merge(name, 1, Integer::sum));
        textures.put(id, texture.getPixels());
        return id;
    }
    public void release(ResourceLocation id) { textures.remove(id); }

    // A registered texture, or the PNG at assets/<namespace>/<path> on the class path, read once; a missing one is an error.
    public NativeImage image(ResourceLocation id) {
        return textures.computeIfAbsent(id, key -> {
            InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("assets/" + key.getNamespace() + "/" + key.getPath());
            if (in == null) throw new IllegalStateException("Missing texture " + key);
            try { return NativeImage.read(in); } catch (IOException e) { throw new UncheckedIOException(e); }
        });
    }
}
