/*
 * Carries JSON strings both ways over two custom payloads. Actions from the client go to
 * ServerActions.handle, and states from the server go to clientHandler, both queued onto the main
 * thread. Because the registrar is marked optional, peers without the channel are not blocked, and
 * send() skips them.
 */
package dev.fenmelor;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Network {
    private static final Gson WIRE_GSON = new Gson();
    /**
     * Defaults to a no-op; whatever is assigned here receives each incoming State JSON.
     */
    public static Consumer<String> clientHandler = state -> {};

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1").optional();
        // The cast is valid because this handler only runs for client-to-server packets, where the
        // sender is a server player.
        registrar.playToServer(Action.TYPE, Action.CODEC, (payload, context) -> context.enqueueWork(() -> ServerActions.handle((ServerPlayer) context.player(), payload.json())));
        registrar.playToClient(State.TYPE, State.CODEC, (payload, context) -> context.enqueueWork(() -> clientHandler.accept(payload.json())));
    }

    public static void send(ServerPlayer player, Object state) {
        // Skips connections that did not negotiate the state channel.
        if (!player.connection.hasChannel(State.TYPE)) return;

        String json = WIRE_GSON.toJson(state);
        // States whose UTF-8 form is 850,000 bytes or more are silently not sent, which keeps them
        // within the codec limit.
        if (json.getBytes(StandardCharsets.UTF_8).length < 850_000) {
            PacketDistributor.sendToPlayer(player, new State(json));
        }
    }

    private Network() {}

    public record Action(String json) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Action> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(FenmeLor.ID, "action"));
        /**
         * Action text is capped at 16,000 on both write and read.
         */
        public static final StreamCodec<FriendlyByteBuf, Action> CODEC = StreamCodec.of((buffer, packet) -> buffer.writeUtf(packet.json(), 16_000), buffer -> new Action(buffer.readUtf(16_000)));

        public CustomPacketPayload.Type<Action> type() {
            return TYPE;
        }
    }

    public record State(String json) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<State> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(FenmeLor.ID, "state"));
        /**
         * Uses the same 850,000 limit that send() checks before writing.
         */
        public static final StreamCodec<FriendlyByteBuf, State> CODEC = StreamCodec.of((buffer, packet) -> buffer.writeUtf(packet.json(), 850_000), buffer -> new State(buffer.readUtf(850_000)));

        public CustomPacketPayload.Type<State> type() {
            return TYPE;
        }
    }
}
