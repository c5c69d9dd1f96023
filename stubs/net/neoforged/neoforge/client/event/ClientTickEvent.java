// Stand-in for NeoForge's ClientTickEvent (game bus): the host posts Post after each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    public static class Post extends ClientTickEvent {
    }
}
