// Stand-in for NeoForge 21.1's PayloadRegistrar: one table of channels for the integrated server and client, written from this project's calls.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public static final Map<ResourceLocation, Channel<?>> CHANNELS = new HashMap<>();

    public record Channel<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    /**
     * Returns this unchanged, while NeoForge's optional() returns a registrar whose channels the
     * other side may lack without the connection being refused.
     */
    public PayloadRegistrar optional() { return this; }

    public <T extends CustomPacketPayload> void playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) { CHANNELS.put(type.id(), new Channel<>(codec, handler)); }
    public <T extends CustomPacketPayload> void playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) { CHANNELS.put(type.id(), new Channel<>(codec, handler)); }
}
