/*
 * Mod entry point that wires the mod into NeoForge at construction: it registers the server config
 * spec, hooks payload registration and the chunk ticket controller onto the mod bus, and puts a
 * ServerEvents listener on the game bus. It also holds shared statics: the logger, the
 * pretty-printing Gson that RufusData uses to persist its state, and the ticket controller.
 */
package dev.fenmelor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;

import org.slf4j.Logger;

@Mod(FenmeLor.ID)
public final class FenmeLor {
    public static final String ID = "fenmelor";
    public static final Logger LOG = LogUtils.getLogger();
    /**
     * Used by RufusData to write and read saved state; Network keeps its own compact Gson for wire
     * traffic.
     */
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    // Tickets are not kept across restarts; every stored entity ticket is dropped on load.
    public static final TicketController TICKETS = new TicketController(ResourceLocation.fromNamespaceAndPath(ID, "claims"), (level, helper) -> new ArrayList<>(helper.getEntityTickets().keySet()).forEach(helper::removeAllTickets));

    /**
     * NeoForge passes in the mod's own event bus and container; both are needed because config and
     * the listeners below are registered per mod.
     */
    public FenmeLor(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, ServerSettings.SPEC);
        modBus.addListener(Network::register);
        // A TicketController has to be registered through this event before it can add or remove
        // chunk tickets.
        modBus.addListener((RegisterTicketControllersEvent event) -> event.register(TICKETS));
        NeoForge.EVENT_BUS.register(new ServerEvents());
    }
}
