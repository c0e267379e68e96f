// Stand-in for NeoForge 21.1's PacketDistributor: payloads go through their codec into bytes and out to the registered handler, written from this project's calls.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = transfer(payload);
        // A local connection runs the client's handler inside this call, where NeoForge sends the
        // packet through the connection instead.
        if (player.connection.local) deliver(received, Minecraft.getInstance().player);
        else player.connection.received.add(received);
    }

    public static void sendToServer(CustomPacketPayload payload) { deliver(transfer(payload), Minecraft.getInstance().serverPlayer); }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T transfer(T payload) {
        var channel = (PayloadRegistrar.Channel<T>) PayloadRegistrar.CHANNELS.get(payload.type().id());
        FriendlyByteBuf out = new FriendlyByteBuf();
        channel.codec().encode(out, payload);
        return channel.codec().decode(new FriendlyByteBuf(out.array()));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, Player player) {
        ((PayloadRegistrar.Channel<T>) PayloadRegistrar.CHANNELS.get(payload.type().id())).handler().handle(payload, new IPayloadContext(player));
    }

    private PacketDistributor() {}
}
