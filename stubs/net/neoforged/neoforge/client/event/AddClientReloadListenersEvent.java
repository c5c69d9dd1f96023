// Stand-in for NeoForge's AddClientReloadListenersEvent (mod bus): keeps the added reload listeners
// by id, in order, for the host to run.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class AddClientReloadListenersEvent extends Event {
    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    public void addListener(Identifier id, PreparableReloadListener listener) {
        listeners.put(id, listener);
    }

    public Map<Identifier, PreparableReloadListener> getListeners() {
        return Collections.unmodifiableMap(listeners);
    }
}
