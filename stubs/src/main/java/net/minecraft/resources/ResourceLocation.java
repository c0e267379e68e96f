// Stand-in for Minecraft 1.21.1's ResourceLocation, written from this project's calls.
package net.minecraft.resources;

public record ResourceLocation(String getNamespace, String getPath) implements Comparable<ResourceLocation> {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) throw new IllegalArgumentException("Bad resource location: " + namespace + ":" + path);
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation parse(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? fromNamespaceAndPath("minecraft", text) : fromNamespaceAndPath(text.substring(0, colon), text.substring(colon + 1));
    }

    public static ResourceLocation tryParse(String text) {
        try { return parse(text); } catch (IllegalArgumentException exception) { return null; }
    }

    @Override public String toString() { return getNamespace + ":" + getPath; }
    /**
     * Orders by namespace first, through the joined text; the game's ResourceLocation compares
     * paths first, then namespaces.
     */
    @Override public int compareTo(ResourceLocation other) { return toString().compareTo(other.toString()); }
}
