// Stand-in for Waystones (a waystone style: the id of the block it is placed as), written from this project's calls.
package net.blay09.mods.waystones.api;

import net.minecraft.resources.ResourceLocation;

public record WaystoneStyle(ResourceLocation blockId) {}
