// Stand-in for NeoForge 21.1's TextureAtlasStitchedEvent, written from this project's calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class TextureAtlasStitchedEvent extends Event {}
