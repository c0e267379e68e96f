// Stand-in for NeoForge 21.1's RegisterTicketControllersEvent, written from this project's calls.
package net.neoforged.neoforge.common.world.chunk;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

public class RegisterTicketControllersEvent extends Event {
    public final List<TicketController> controllers = new ArrayList<>();

    public void register(TicketController controller) { controllers.add(controller); }
}
