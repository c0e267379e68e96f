// Stand-in for NeoForge 21.1's RegisterGuiLayersEvent, written from this project's calls.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    public final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) { layers.put(id, layer); }
}
