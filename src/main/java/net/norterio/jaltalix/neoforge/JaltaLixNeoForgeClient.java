/*
 * Connects the client side of the mod to NeoForge. The constructor bootstraps once and, only on
 * success, registers key-mapping and reload-listener handlers on the mod bus and tick and stopping
 * handlers on the game bus. Static state is shared by every handler. The playback controller lives
 * for the whole process, while the hotkey bindings and bootstrapped flag are set by bootstrap and
 * cleared when the client stops.
 */
package net.norterio.jaltalix.neoforge;

import jaltalix.DevClientModelSource;
import jaltalix.ProductionClientModelSource;

import net.norterio.jaltalix.JaltaLix;
import net.norterio.jaltalix.client.playback.VmdPlaybackController;
import net.norterio.jaltalix.client.runtime.CsmClientBootstrapCoordinator;
import net.norterio.jaltalix.client.runtime.CsmClientHotkeyBindings;
import net.norterio.jaltalix.client.runtime.CsmClientHotkeyDefaults;
import net.norterio.jaltalix.client.runtime.CsmClientShutdownCoordinator;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.lifecycle.ClientStoppingEvent;
import net.neoforged.neoforge.common.NeoForge;

final class JaltaLixNeoForgeClient {
    private static final Identifier MODEL_LOADER_ID = Identifier.fromNamespaceAndPath("jaltalix", "model_loader");
    /**
     * A single controller is handed to bootstrap, to every tick and to shutdown, so all of them
     * act on the same instance.
     */
    private static final VmdPlaybackController gameplayPlaybackController = new VmdPlaybackController();
    /**
     * Fixed at class load. It selects the dev or production model source and the hotkey defaults.
     */
    private static final boolean DEVELOPMENT_ENVIRONMENT = !FMLEnvironment.isProduction();

    private static boolean bootstrapped;
    private static CsmClientHotkeyBindings hotkeys;

    JaltaLixNeoForgeClient(IEventBus eventBus) {
        // When bootstrap fails, no listener is registered, so none of the handlers below ever run.
        if (!bootstrap()) {
            return;
        }
        eventBus.addListener(JaltaLixNeoForgeClient::onRegisterKeyMappings);
        eventBus.addListener(JaltaLixNeoForgeClient::onAddClientReloadListeners);
        // Ticking and stopping are game events, so they go on the NeoForge game bus rather than
        // the mod bus.
        NeoForge.EVENT_BUS.addListener(JaltaLixNeoForgeClient::onClientTickPost);
        NeoForge.EVENT_BUS.addListener(JaltaLixNeoForgeClient::onClientStopping);
    }

    private static boolean bootstrap() {
        // After a success, repeat calls return early. The coordinator bootstrap and hotkey
        // creation therefore run once until stopping clears the flag.
        if (bootstrapped) {
            return true;
        }
        System.out.println("[JaltaLix] NeoForge client initializing...");
        JaltaLix.logClientPid("NeoForge");

        if (!CsmClientBootstrapCoordinator.bootstrap(
                FMLPaths.CONFIGDIR.get(),
                FMLPaths.GAMEDIR.get(),
                gameplayPlaybackController,
                DEVELOPMENT_ENVIRONMENT,
                DEVELOPMENT_ENVIRONMENT ? DevClientModelSource::new : ProductionClientModelSource::new)) {
            return false;
        }

        hotkeys = CsmClientHotkeyDefaults.createBindings(DEVELOPMENT_ENVIRONMENT);
        // Set only after the coordinator succeeds and hotkeys exist, so a failed attempt leaves
        // the flag false and a later call retries.
        bootstrapped = true;
        return true;
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Recreates the bindings if they are null, so registration never iterates a missing
        // holder.
        if (hotkeys == null) {
            hotkeys = CsmClientHotkeyDefaults.createBindings(DEVELOPMENT_ENVIRONMENT);
        }
        hotkeys.forEach(event::register);
    }

    private static void onAddClientReloadListeners(AddClientReloadListenersEvent event) {
        event.addListener(MODEL_LOADER_ID, new CsmNeoForgeResourceReloadListener());
        System.out.println("[JaltaLix] NeoForge resource reload listener registered");
    }

    private static void onClientTickPost(ClientTickEvent.Post tickEvent) {
        // Runs after every client tick and passes the shared hotkeys and controller to the
        // coordinator.
        CsmClientBootstrapCoordinator.tick(Minecraft.getInstance(), hotkeys, gameplayPlaybackController);
    }

    private static void onClientStopping(ClientStoppingEvent event) {
        System.out.println("[JaltaLix] NeoForge client stopping, cleaning up...");
        CsmClientShutdownCoordinator.shutdown(gameplayPlaybackController);
        // Cleared together with the flag, so a later bootstrap rebuilds the bindings and reruns
        // the coordinator bootstrap.
        hotkeys = null;
        bootstrapped = false;
    }
}
